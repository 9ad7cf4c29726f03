package com.ct108.usersdk.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 空实现的TextWatcher，对话框只需重写关心的方法（通常是afterTextChanged）。
 */
public class Ct108TextChangedListener implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
