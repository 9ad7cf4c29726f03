package com.ct108.usersdk.listener;

/**
 * 设置（修改/找回）密码的进度和结果回调。
 */
public interface OnSetPasswordListener {
	public void onSavePwdCompleted(boolean successed, String msg);

	/**
	 * 请求发出之前回调，对话框在此显示加载框
	 */
	public void onRequestStartSavePwd();
}
