/*
 * Shows a dialog that unbinds the current user's mobile number once an SMS code is entered. init
 * builds the layout and wires the clicks, and onClick hands the clicked view id to onExcuteClick;
 * the handler methods are tagged with the same view names used in init. Sending a code starts a
 * countdown that restyles the send button. Commit shows loading and calls UserMobileHelper, and
 * onUnBindPhoneCompleted hides the loading and either shows an error or, for UNBIND_AND_BIND,
 * opens the mobile-bind dialog.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.listener.OnUnBindPhoneListener;
import com.ct108.usersdk.logic.SmsCodeSender;
import com.ct108.usersdk.logic.UserMobileHelper;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

public class PhoneUnbindDialog extends BaseDialog implements View.OnClickListener, OnSendSmsCodeListener, OnUnBindPhoneListener
{
	/**
	 * Created anew on each show and cancelled by close; it stays null until show runs, which is
	 * why close checks it.
	 */
	private Dialog dialog;
	private LinearLayout layout;
	private EditText verify_code;
	private TextView get_verify_code;
	private TextView phone_num;
	private TextView errortext;
	/**
	 * Tracks the send button's current look, so the countdown restyles it only on the first tick
	 * after it was clickable.
	 */
	private boolean isbuttonclickable = true;
	private int unbindtype; //该参数标识在解绑成功后跳转的位置
	
	/**
	 * Values for unbindtype; any other value makes a successful unbind do nothing further, the
	 * same as ONLY_UNBIND.
	 */
	public final static int ONLY_UNBIND = 0;
	public final static int UNBIND_AND_BIND = 1;
	
	public PhoneUnbindDialog(Context context, String dialogstring, int unbindtype)
	{
		super(context, dialogstring);
		this.unbindtype = unbindtype;
		// Runs after unbindtype is stored; show later wraps the layout built here.
		init();
	}
	
	public void close()
	{
		if(dialog != null)
		{
			dialog.cancel();
		}
		
		// Runs even when show was never called, so the user dialog is closed through the helper in
		// both cases.
		DialogHelper.closeUserDialog(context);
	}
	
	private void init()
	{
		layout = (LinearLayout)this.findLayoutByName("ct108_phone_unbind");
		this.setOnClickListener(layout, "commit", this);
		this.setOnClickListener(layout, "shutdown_button", this);
		this.setOnClickListener(layout, "back", this);
		// setOnClickListener returns the view it wired, so the send-code button is kept for the
		// countdown to restyle.
		get_verify_code = (TextView)this.setOnClickListener(layout, "acquire_verify", this);
		verify_code = (EditText)this.findViewByName(layout, "verifyCode");
		phone_num = (TextView)this.findViewByName(layout, "alterPhone");
		// The number appears in the form returned by UserData.getHidePhone, not as stored.
		phone_num.setText(UserData.getHidePhone(UserData.getInstance().getMobile()));
		errortext = (TextView)this.findViewByName(layout, "text");
		
		if(!this.needBackButton())
		{
			this.findViewByName(layout, "back").setVisibility(View.INVISIBLE);
		}
	}
	
	private void showErrorText(String msg)
	{
		errortext.setText(msg);
		errortext.setVisibility(View.VISIBLE);
	}
	
	private void hideErrorText()
	{
		errortext.setText("");
		errortext.setVisibility(View.INVISIBLE);
	}
	
	
	public void show()
	{
		dialog = Utility.createAlertDialog(context, layout);
		dialog.show();
		
		// Attached after show; returning true consumes the back key, while false leaves it to the
		// default handling.
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener(){

			@Override
			public boolean onBackKeyClicked() 
			{
				if(PhoneUnbindDialog.this.needBackButton())
				{
					PhoneUnbindDialog.this.onBack();
					return true;
				}
				
				return false;
			}
		});
	}
	
	@InjectHandlerEvent(name="acquire_verify")
	private void onSendSmsCode()
	{
		SmsCodeSender csm = new SmsCodeSender(new OnCountDownEvent());
		csm.setOnSendSmsCodeListener(this);
		// The code is sent to the stored mobile of the current user, with the user id passed as
		// text.
		csm.sendSmsCode(true, 4, UserData.getInstance().getMobile(), UserData.getInstance().getUserId() + "");
	}
	
	/**
	 * Each tick writes the countdown text onto the send button; finishing restores its clickable
	 * look.
	 */
	private class OnCountDownEvent implements OnCountdownListener
	{
		@Override
		public void onCount(int Seconds, String msg) {
			get_verify_code.setText(msg);
			if(isbuttonclickable)
				setButtonClickable(false);
		}
		@Override
		public void onCountDownFinished() {
			setButtonClickable(true);
		}
	}
	
	private void setButtonClickable(boolean clickable)
	{
		String background = clickable ? "ct108_register_button" : "ct108_button3_back_press";
		// Example: with clickable false, the pressed background and 0xFFB9B9B9 text are used, and
		// true restores the register background and 0xFF4E4E4E, both ARGB colours with full alpha.
		int textColor = clickable ? 0xFF4E4E4E : 0xFFB9B9B9;
		int drawableid = PackageUtils.getIdByName(context,"drawable", background);
		get_verify_code.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
		get_verify_code.setTextColor(textColor);
		isbuttonclickable = clickable;
	}
	
	@InjectHandlerEvent(name="commit")
	private void onCommit()
	{
		String verifyCode = verify_code.getText().toString();
		// An empty code stops here, before showLoading, so no loading indicator is left waiting
		// for a hideLoading.
		if(TextUtils.isEmpty(verifyCode))
		{
			this.showErrorText("验证码不能为空");
			return;
		}
		
		this.hideErrorText();
		//解绑
		showLoading();
		// The showLoading above is paired with hideLoading in onUnBindPhoneCompleted; the number
		// sent is the stored mobile, not the masked text on screen.
		UserMobileHelper unbindphone = new UserMobileHelper(context, dialog);
		unbindphone.setOnUnBindPhoneListener(this);
		unbindphone.unBindPhone(UserData.getInstance().getMobile(), verifyCode);
	}
	
	@InjectHandlerEvent(name="shutdown_button")
	private void onShutDown()
	{
		this.close();
	}
	
	@InjectHandlerEvent(name="back")
	private void onBack()
	{
		// Closes this dialog, then reopens the one named by dialogstring, passing
		// DIALOG_USER_CENTER under the DialogString key.
		close();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DialogString", "DIALOG_USER_CENTER");
		DialogHelper.showUserDialog(dialogstring, map);
	}

	@Override
	public void onClick(View v) 
	{
		this.onExcuteClick(this, v.getId());
	}

	@Override
	public void onSendSmsCodeCompleted(boolean successed, String msg) {
		hideLoading();
		
		if(!successed)
		{
			// A null or empty failure message is replaced by a fixed fallback; success shows
			// nothing.
			msg = (msg == null || msg.equals("")) ? "未知错误" : msg;
			this.showErrorText(msg);
		}
	}
	
	@Override
	public void onRequestStartSendSms() {
		// onRequestStartSendSms shows loading, and both onBerforSendSms and onSendSmsCodeCompleted
		// hide it.
		showLoading();
	}
	
	@Override
	public void onBerforSendSms() {
		hideLoading();
	}

	@Override
	public void onUnBindPhoneCompleted(boolean successed, String msg) 
	{
		hideLoading();
		if(!successed)
		{
			msg = (msg == null || msg.equals("")) ? "未知错误" : msg;
			this.showErrorText(msg);
		}
		else
		{
			// ONLY_UNBIND leaves the screen as it is; UNBIND_AND_BIND opens the mobile-bind
			// dialog, adding DIALOG_USER_CENTER as its DialogString only when a back button is
			// shown.
			if(unbindtype == ONLY_UNBIND)
			{
				//仅仅解绑完成后，无操作
			}
			else if(unbindtype == UNBIND_AND_BIND)
			{
				//解绑完成后则弹出绑定手机界面
				if(this.needBackButton())
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("DialogString", "DIALOG_USER_CENTER");
					DialogHelper.showUserDialog("DIALOG_USER_MOBILEBIND", map);
				}
				else
				{
					DialogHelper.showUserDialog("DIALOG_USER_MOBILEBIND");
				}
			}
		}
	}

}
