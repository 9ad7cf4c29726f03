/*
 * Binds a phone number to the current account using an SMS code. The user enters a number and
 * requests a code through SmsCodeSender, whose countdown relabels and restyles the request button.
 * The user then commits the number and code to UserMobileHelper.bindPhone. Clicks on every wired
 * view reach onClick, which hands the id to the inherited onExcuteClick; the private methods
 * tagged with InjectHandlerEvent carry the names of the views they serve. Results come back
 * through the SMS and bind listener callbacks, which call hideLoading to pair with the showLoading
 * made before each request.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.Ct108TextChangedListener;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnBindPhoneListener;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.logic.SmsCodeSender;
import com.ct108.usersdk.logic.UserMobileHelper;
import com.ct108.usersdk.tools.Countdown;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

public class PhoneBindDialog extends BaseDialog implements View.OnClickListener,
		OnSendSmsCodeListener, OnBindPhoneListener, View.OnFocusChangeListener {

	private TextView get_verify_code;
	private EditText phone_num;
	private EditText verify_code;
	private TextView errorinputtext;
	private ImageButton phoneClear;

	private View view;
	private Dialog dialog;

	/**
	 * Records the request button's last applied style. onCount checks it so the style changes once
	 * per countdown, not on every tick.
	 */
	private boolean isbuttonclickable = true;

	/**
	 * On the keyboard's done action, a valid number triggers the same countdown check as typing.
	 * Returning false leaves the default done handling in place.
	 */
	private TextView.OnEditorActionListener etListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// 软键盘“完成”键
			if (actionId == EditorInfo.IME_ACTION_DONE) {

				if (Utility.isVaildPhonenumber(phone_num.getText().toString())) {
					onPhoneNumChanged(phone_num.getText().toString());
				}
			}
			return false;
		}
	};

	/**
	 * Runs after every edit: toggles the clear button and, once the text is a valid number, calls
	 * onPhoneNumChanged so that a countdown started for another number is ended.
	 */
	private Ct108TextChangedListener textWatcher = new Ct108TextChangedListener() {

		@Override
		public void afterTextChanged(Editable s) {
			if (phone_num.getText().toString().equals("")) {
				phoneClear.setVisibility(View.GONE);

			}
			else {
				phoneClear.setVisibility(View.VISIBLE);
			}

			if (Utility.isVaildPhonenumber(phone_num.getText().toString())) {
				onPhoneNumChanged(phone_num.getText().toString());
			}
		}
	};

	public PhoneBindDialog(Context context, String dialogstring) {
		super(context, dialogstring);
		init();
	}

	/** 初始化控件 */
	private void init() {
		// Views are found by resource name through the inherited helpers. setOnClickListener
		// returns the view it wired, which is why its result can be cast for the request button.
		view = findLayoutByName("ct108_phone_bind");

		setOnClickListener(view, "commit", this); // 立即绑定点击事件绑定

		get_verify_code = (TextView) setOnClickListener(view,
				"acquire_verify_bind", this);

		phone_num = (EditText) findViewByName(view, "phone");
		phone_num.setOnEditorActionListener(etListener);
		phone_num.addTextChangedListener(textWatcher);
		verify_code = (EditText) findViewByName(view, "phone_find_verify_code");
		errorinputtext = (TextView) findViewByName(view, "errortext");

		this.phoneClear = (ImageButton) findViewByName(view, "phone_clear");

		phoneClear.setOnClickListener(this);
		setOnClickListener(view, "shutdown_button", this);
		setOnClickListener(view, "back", this);

		// Focus changes also drive the clear button, which shows only while the field has focus
		// and is non-empty, alongside the text watcher.
		phone_num.setOnFocusChangeListener(this);

		if (!this.needBackButton()) {
			findViewByName(view, "back").setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && !phone_num.getText().toString().equals("")) {
			phoneClear.setVisibility(View.VISIBLE);

		}
		else {
			phoneClear.setVisibility(View.GONE);
		}
	}

	/** 提供给外部的显示方法 */
	public void show() {
		this.dialog = Utility.createAlertDialog(context, view);
		this.dialog.show();

		this.dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {

			@Override
			public boolean onBackKeyClicked() {
				if (needBackButton()) {
					onBack();
					return true;
				}

				return false;
			}
		});
	}

	/** 提供给外部的关闭方法 */
	public void close() {
		// DialogHelper.closeUserDialog runs even when show was never called and dialog is still
		// null.
		if (dialog != null) dialog.cancel();
		DialogHelper.closeUserDialog(context);
	}

	/** 获取界面View对象的方法 */
	public View getview() {
		return view;
	}

	/**
	 * With bshow false, sHint is ignored and the message is blanked, so no stale text remains.
	 */
	private void SetErrorHint(boolean bshow, String sHint) {
		if (bshow) {
			errorinputtext.setText(sHint);
			errorinputtext.setVisibility(View.VISIBLE);
		}
		else {
			errorinputtext.setText("");
			errorinputtext.setVisibility(View.INVISIBLE);
		}
	}

	public void onPhoneNumChanged(String newPhoneNum) {
		// The bind countdown is shared. If it was started for a different number, it is ended so a
		// code can be requested for the new number at once.
		Countdown mCountdown = Countdown.get(SmsCodeSender.TYPE_BINDPHONE);

		if (mCountdown != null
				&& !newPhoneNum.equals(mCountdown.getLastOperationInfo())) {
			mCountdown.setCount(Countdown.COUNT_FINISH);
		}
	}

	/**
	 * Tagged with the same view name that init wires to this listener, as are the other handlers
	 * below.
	 */
	@InjectHandlerEvent(name = "shutdown_button")
	private void shutdown() {
		close();
	}

	@InjectHandlerEvent(name = "back")
	private void onBack() {
		close();
		DialogHelper.showUserDialog(dialogstring);
	}

	@InjectHandlerEvent(name = "phone_clear")
	private void onClear() {
		phone_num.setText("");
	}

	/** 立即绑定的事件 */
	@InjectHandlerEvent(name = "commit")
	private void onCommit() {
		String mobile = phone_num.getText().toString();
		String verifyCode = verify_code.getText().toString();

		// Only the phone format and a non-empty code are checked locally; the code's actual value
		// is not checked here.
		if (!Utility.isVaildPhonenumber(mobile)) {
			this.SetErrorHint(true, "手机号不符合规范");

		}
		else if (verifyCode.equals("")) {
			this.SetErrorHint(true, "验证码错误");

		}
		else {
			this.SetErrorHint(false, null);

			showLoading();
			// The helper gets this dialog's context and Dialog, and its result returns to
			// OnBindPhoneCompleted.
			UserMobileHelper bindphone = new UserMobileHelper(context, dialog);
			bindphone.setOnBindPhoneListener(this);
			bindphone.bindPhone(mobile, verifyCode);
		}
	}

	/** 获取验证码 */
	@InjectHandlerEvent(name = "acquire_verify_bind")
	private void onSendSmsCode() {
		String mobile = phone_num.getText().toString();

		// An invalid number shows the format error and no code is requested.
		if (!Utility.isVaildPhonenumber(mobile)) {
			this.SetErrorHint(true, "手机号不符合规范");

			return;
		}

		// A new sender is built for each request. Its listener receives a label message on each
		// tick and a finish call that restores the button style.
		SmsCodeSender csm = new SmsCodeSender(new OnCountdownListener() {

			@Override
			public void onCount(int Seconds, String msg) {
				get_verify_code.setText(msg);

				// On the first tick isbuttonclickable is true, so the greyed style is applied and
				// the flag set false. Later ticks only change the label, until onCountDownFinished
				// restores the style.
				if (isbuttonclickable) {
					setButtonClickable(false);
				}
			}

			@Override
			public void onCountDownFinished() {
				setButtonClickable(true);
			}
		});

		csm.setOnSendSmsCodeListener(this);
		// The user id is concatenated with an empty string to pass it as text.
		csm.sendSmsCode(true, 7, mobile, UserData
				.getInstance().getUserId() + "");
	}

	/**
	 * Switches between the two named background drawables and their opaque ARGB text colors, and
	 * records the state. The click listener stays attached either way.
	 */
	private void setButtonClickable(boolean bclickable) {
		String backgroundname = bclickable
				? "ct108_register_button"
				: "ct108_button3_back_press";

		int textcolor = bclickable ? 0xFF4E4E4E : 0xFFB9B9B9;
		int drawableid = PackageUtils.getIdByName(context, "drawable",
				backgroundname);

		get_verify_code.setBackgroundDrawable(context.getResources()
				.getDrawable(drawableid));

		get_verify_code.setTextColor(textcolor);

		isbuttonclickable = bclickable;
	}

	@Override
	public void onClick(View view) {
		onExcuteClick(this, view.getId());
	}

	@Override
	public void onSendSmsCodeCompleted(boolean issuccess, String msg) {
		hideLoading();
		// Only failures are reported here. A null or empty message becomes the generic
		// unknown-error text.
		if (!issuccess) {
			if (msg == null || msg.equals("")) {
				msg = "未知错误";
			}
			
			SetErrorHint(true, msg);
		}
	}

	@Override
	public void onRequestStartSendSms() {
		showLoading();
	}

	@Override
	public void onBerforSendSms() {
		hideLoading();
	}

	@Override
	public void OnBindPhoneCompleted(boolean issuccess, String msg) {
		hideLoading();
		if (issuccess) {
			this.close();
			if (this.needBackButton()) {
				DialogHelper.showUserDialog(dialogstring);
			}

			Ct108Toast.makeText(context, "绑定成功", Toast.LENGTH_LONG).show();
		}
		else {
			this.SetErrorHint(true, msg);
		}
	}
}
