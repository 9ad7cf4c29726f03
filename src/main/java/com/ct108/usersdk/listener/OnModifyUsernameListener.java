package com.ct108.usersdk.listener;

/**
 * 修改用户名的结果回调。
 */
public interface OnModifyUsernameListener {
	public void onModifyUsernameCompleted(boolean issucceed, String msg);
}
