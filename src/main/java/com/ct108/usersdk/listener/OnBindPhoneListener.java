package com.ct108.usersdk.listener;

/**
 * 绑定手机的结果回调；msg可能为null或空串。
 */
public interface OnBindPhoneListener {
	public void OnBindPhoneCompleted(boolean success, String msg);
}
