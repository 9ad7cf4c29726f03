package com.ct108.usersdk.listener;

import java.util.HashMap;

/**
 * 登录结果回调：status 0成功，-1失败；data可能为null。
 */
public interface OnLoginCompletedListener {
	public void onLoginCompleted(int status, String msg, HashMap<String, Object> data);
}
