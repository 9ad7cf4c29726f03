package com.ct108.usersdk.listener;

/**
 * 短信验证码倒计时回调，每秒一次。
 */
public interface OnCountdownListener {
	/**
	 * @param seconds 剩余秒数
	 * @param msg 按钮上显示的文字，例如"N秒后可获取"，结束时为"获取验证码"
	 */
	public void onCount(int seconds, String msg);

	public void onCountDownFinished();
}
