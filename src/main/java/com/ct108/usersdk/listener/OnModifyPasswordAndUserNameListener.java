package com.ct108.usersdk.listener;

import java.util.HashMap;

/**
 * 同时修改用户名和密码的结果回调。
 */
public interface OnModifyPasswordAndUserNameListener {
	public void OnModifyPasswordAndUserNameCompleted(boolean successed, String msg, HashMap<String, Object> data);
}
