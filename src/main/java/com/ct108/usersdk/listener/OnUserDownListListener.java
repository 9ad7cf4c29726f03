package com.ct108.usersdk.listener;

/**
 * UserDownList回调给宿主对话框的事件。
 */
public interface OnUserDownListListener {
	/**
	 * 下拉列表初始化完成，宿主可填入当前账号
	 */
	public void OnInitDownList();

	public void OnSelectedItem(String username, String password);
}
