package com.ct108.usersdk.listener;

/**
 * 解绑手机的结果回调。
 */
public interface OnUnBindPhoneListener {
	public void onUnBindPhoneCompleted(boolean success, String msg);
}
