package com.ct108.usersdk.listener;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 响应android返回键的对话框按键监听。
 * onBackKeyClicked fires once per press, when the back key is released. Its result is returned
 * from onKey: true consumes the key (the dialog stays), false lets the dialog handle it as usual
 * (a cancelable dialog is then cancelled). The press itself (ACTION_DOWN) is never consumed, so the
 * dialog can track it and act on the release when the callback returns false.
 */
public abstract class OnAndroidBackKeyClickedListener implements DialogInterface.OnKeyListener {

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK || event == null) {
			return false;
		}
		// 只在抬起时回调一次，被取消的按键不回调
		if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
			return onBackKeyClicked();
		}
		return false;
	}

	/**
	 * @return true 已处理返回键；false 交给系统默认处理
	 */
	public abstract boolean onBackKeyClicked();
}
