package com.ct108.usersdk.listener;

/**
 * 账号下拉列表中每一行的事件，由UserDownListAdapter回调给UserDownList。
 */
public interface OnUserDownListAdapterListener {
	/**
	 * 选中一个账号
	 * @param name 用户名
	 * @param password 保存的密码
	 */
	public void onSelected(String name, String password);

	/**
	 * 删除一个账号，position为列表中的位置（在从列表移除之前回调）
	 */
	public void onDeleteitem(int position);

	/**
	 * 选择结束，关闭下拉框
	 */
	public void onCompletedSelect();
}
