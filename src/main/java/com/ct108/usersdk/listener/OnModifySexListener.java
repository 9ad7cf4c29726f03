package com.ct108.usersdk.listener;

/**
 * 修改性别的结果回调。
 */
public interface OnModifySexListener {
	public void onModifySexCompleted(boolean issucceed, String msg);
}
