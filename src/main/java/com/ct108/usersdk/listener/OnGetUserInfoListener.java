package com.ct108.usersdk.listener;

import java.util.HashMap;

/**
 * 按用户名查询用户信息的结果回调。成功时data含IsBindMobile、IsOneKeyRegHardInfo（Boolean）和
 * MobilePhone（String）。
 */
public interface OnGetUserInfoListener {
	public void OnGetUserInfoCompleted(boolean successed, String msg, HashMap<String, Object> data);
}
