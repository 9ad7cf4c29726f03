/*
 * Builds the phone-registration tab: the phone, password and SMS-code fields, the terms checkbox
 * and the send-code button. Views are found through resource ids looked up by name, and a single
 * onClick routes every click by comparing ids. A send-code click validates the phone and starts a
 * SmsCodeSender whose countdown restyles the button. A register click validates all fields and
 * starts Register. The results of sending and registering come back through this object's
 * callbacks, which show errors locally and forward to the listeners given to the constructor, when
 * those listeners are not null.
 */
package com.ct108.usersdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.UnicodeHelper;
import com.ct108.usersdk.listener.Ct108TextChangedListener;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.logic.Register;
import com.ct108.usersdk.logic.SmsCodeSender;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.Utility;

/**
 * The caller places the layout from getLinearLayout in its own view tree; this object keeps the
 * field state and the callbacks.
 */
public class RegisterByPhoneTabView implements View.OnClickListener, Register.RegisterCompleted, OnSendSmsCodeListener, View.OnFocusChangeListener
{
	private LinearLayout registerbyphoneLayout;
	
	/**
	 * Filled in init by looking up resource names at runtime; onClick matches the clicked view's
	 * id against these fields.
	 */
	private int id_btn_register;
	private int id_tv_protocol;
	private int readed_text;
	private int id_text_acquireverifycode;
	private int id_showpassword;
	private int id_phone_clear;
	
	private Ct108TextChangedListener textWatcher;
	
	private EditText eTxt_Phoneno;
	private EditText eTxt_Pwd;
	private EditText eTxt_Verifycode;
	private TextView txtView_ErrMsg;
	private ImageButton phone_clear;
	private CheckBox readed;
	private TextView acquireVerifyCode;
	private TextView user_protocol;
	private ImageView showpasswordimg;
	
	private Context context;	
	private Register.RegisterCompleted registerlistener;
	private OnSendSmsCodeListener sendsmslistener;
	
	
	/**
	 * isSending blocks a second code request until onSendSmsCodeCompleted clears it; smsFlag turns
	 * true after a successful send and is not reset in this class.
	 */
	boolean isSending = false;
	boolean smsFlag = false;
	
	/**
	 * Records the send button's current look, so a countdown tick restyles it only once.
	 */
	private boolean isbuttonclickable = true;
	
	public RegisterByPhoneTabView(Context context, Register.RegisterCompleted regCompletedListener, OnSendSmsCodeListener smsListener)
	{
		// Built before init runs, because init registers it on the phone field; it reads fields
		// only when text changes, after init has set them.
		this.textWatcher = new Ct108TextChangedListener(){
			@Override
			public void afterTextChanged(Editable s) 
			{
				//当手机号为空时，清除按钮消失，反之则出现
				if(eTxt_Phoneno.getText().toString().equals(""))
					phone_clear.setVisibility(View.GONE);
				else 
					phone_clear.setVisibility(View.VISIBLE);
			}
		};
		
		this.context = context;
		this.registerlistener = regCompletedListener;
		this.sendsmslistener = smsListener;
		this.init();
	}
	
	private void init()
	{
		// Inflated with no parent, so its layout params come into play only once the caller
		// attaches it.
		registerbyphoneLayout = (LinearLayout)	LayoutInflater.from(context).inflate(	PackageUtils.getIdByName(context, "layout", "ct108_register_by_phone"), null);

		id_btn_register = 		PackageUtils.getIdByName(context,"id","register");
		id_tv_protocol = 		PackageUtils.getIdByName(context,"id","user_protocol");
		int id_text_phoneno = 		PackageUtils.getIdByName(context,"id","phonenum");
		int id_text_pwd = 			PackageUtils.getIdByName(context,"id","password");
		int id_text_verifycode = 	PackageUtils.getIdByName(context,"id","verifycode");
		int id_txtView_err = 		PackageUtils.getIdByName(context,"id","errorRegisterText");
		int id_checkbox_readed = 	PackageUtils.getIdByName(context,"id","register_checkbox");
		id_phone_clear = 		PackageUtils.getIdByName(context,"id","register_phone_clear");
		id_text_acquireverifycode = PackageUtils.getIdByName(context,"id","acuqire_verify_again");
		
		eTxt_Phoneno = (EditText) registerbyphoneLayout.findViewById(id_text_phoneno);
		eTxt_Pwd = (EditText) registerbyphoneLayout.findViewById(id_text_pwd);
		eTxt_Verifycode = (EditText) registerbyphoneLayout.findViewById(id_text_verifycode);
		txtView_ErrMsg = (TextView) registerbyphoneLayout.findViewById(id_txtView_err);
		readed = (CheckBox) registerbyphoneLayout.findViewById(id_checkbox_readed);
		user_protocol = (TextView) registerbyphoneLayout.findViewById(id_tv_protocol);
		user_protocol.setOnClickListener(this);
		// Paint.setFlags replaces all existing paint flags with the underline flag alone.
		user_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		
		registerbyphoneLayout.findViewById(id_btn_register).setOnClickListener(this);
		acquireVerifyCode = (TextView)registerbyphoneLayout.findViewById(id_text_acquireverifycode);
		acquireVerifyCode.setOnClickListener(this);
		
		readed_text = 					PackageUtils.getIdByName(context,"id","readedtext");
		registerbyphoneLayout.findViewById(readed_text).setOnClickListener(this);
		
		id_showpassword =				PackageUtils.getIdByName(context,"id","show_password");
		showpasswordimg = (ImageView) registerbyphoneLayout.findViewById(id_showpassword);
		showpasswordimg.setOnClickListener(this);
		
		phone_clear = (ImageButton) registerbyphoneLayout.findViewById(id_phone_clear);
		phone_clear.setOnClickListener(this);
		// Both the focus listener and the text watcher drive the clear button's visibility.
		eTxt_Phoneno.setOnFocusChangeListener(this);
		eTxt_Phoneno.addTextChangedListener(textWatcher);
		
	}
	
	public LinearLayout getLinearLayout() 
	{
		return registerbyphoneLayout;
	}
	
	private void hideErrMsg()
	{
		txtView_ErrMsg.setText("");
	}
	
	private void showErrorMsg(String msg)
	{
		txtView_ErrMsg.setText(msg);
	}
	
	private final class OnCountDownEvent implements OnCountdownListener
	{
		@Override
		public void onCount(int Seconds, String msg) {
			acquireVerifyCode.setText(msg);
			if(isbuttonclickable)
				setButtonClickable(false);
		}
		@Override
		public void onCountDownFinished() {
			setButtonClickable(true);
		}
	}

	@Override
	 public void onFocusChange(View v, boolean isFocused) {
		// The button shows only while the field has focus and holds text. For example, leaving a
		// filled field hides it, and focusing the field again shows it.
		if(isFocused && !eTxt_Phoneno.getText().toString().equals("")) {
			phone_clear.setVisibility(View.VISIBLE);
		} else {
			phone_clear.setVisibility(View.GONE);
		}
	}
	/**
	 * The synchronized check of isSending turns a repeat tap during a pending send into an error
	 * message instead of a second SmsCodeSender.
	 */
	private synchronized void sendRegisterVerifyCode(String phonenum) {
		if (isSending) {
			this.showErrorMsg("请稍后再获取");
			return;
		}
		
		isSending = true;
		SmsCodeSender csm = new SmsCodeSender(new OnCountDownEvent());
		csm.setOnSendSmsCodeListener(this);
		csm.SendRegisterSmsCode(phonenum);
	}
	
	@Override
	public void onClick(View v)
	{
		// Every click first clears the previous error, so only the result of this click is shown.
		hideErrMsg();
		if(v.getId() == id_btn_register)
		{
			// Checks run in order: terms accepted, phone format, non-empty code, then password.
			// Only the first failure is reported.
			if(readed.isChecked())
			{
				String phonenum = eTxt_Phoneno.getText().toString().trim();
				String verifycode = eTxt_Verifycode.getText().toString().trim();
				String password = eTxt_Pwd.getText().toString().trim();
				
				if(!Utility.isVaildPhonenumber(phonenum))
				{
					showErrorMsg("手机号不符合规范");
				}
				else if(verifycode.equals(""))
				{
					showErrorMsg("验证码不符合规范");
				}
				else if (!Utility.isVaildPassword(password) || !UnicodeHelper.isUTF8(password.getBytes())) 
				{
					this.showErrorMsg("密码不符合规范");
				}
				else
				{
					Register register = new Register(context, phonenum, password);
					// The outcome arrives later through OnRegSuccessed or OnRegFaild on this
					// object.
					register.HandlerMobileReg(verifycode, this);
				}
			}
			else
			{
				this.showErrorMsg("请阅读并接受《示例平台服务条款》");
			}
			
		}
		else if(id_tv_protocol == v.getId())
		{
			Uri uri = Uri.parse("http://user.vendor.example/serviceitem.html");
			Intent it = new Intent (Intent.ACTION_VIEW,uri);
			context.startActivity(it);
		}
		else if(id_text_acquireverifycode == v.getId()) 
		{
			String phonenum = eTxt_Phoneno.getText().toString().trim();
			// An empty number gets its own prompt before the format check runs.
			if(phonenum.equals(""))
			{
				showErrorMsg("请输入手机号");
			} 
			else if(!Utility.isVaildPhonenumber(phonenum))
			{
				showErrorMsg("手机号不符合规范");
			}
			else
			{
				sendRegisterVerifyCode(phonenum);
			}
		}
		else if(readed_text == v.getId())
		{
			// Tapping the label text toggles the checkbox, just as tapping the box does.
			if(readed.isChecked())
			{
				readed.setChecked(false);
			}
			else
			{
				readed.setChecked(true);
			}
		}
		else if(id_showpassword == v.getId())
		{
			// Exact match: only TEXT|PASSWORD switches to visible and shows the "show" icon; any
			// other input type falls to the else branch and becomes a masked password.
			if(eTxt_Pwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))
			{
				eTxt_Pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				int drawableid = PackageUtils.getIdByName(context,"drawable","ct108_password_show");
				showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
				// Puts the cursor back at the end of the text after the input type change.
				eTxt_Pwd.setSelection(eTxt_Pwd.length());
			}
			else
			{
				eTxt_Pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				int drawableid = PackageUtils.getIdByName(context,"drawable","ct108_password_hide");
				showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
				eTxt_Pwd.setSelection(eTxt_Pwd.length());
			}
		}
		else if(id_phone_clear == v.getId()){
			// Emptying the field fires the text watcher, which hides this button.
			eTxt_Phoneno.setText("");
		}
	}
	
	@Override
	public void OnRegSuccessed(String userName, String password) {
		// The outer listener is told first, then a success toast is shown whether a listener is
		// present or not.
		if(registerlistener != null){
			registerlistener.OnRegSuccessed(userName, password);
		}
		
		Ct108Toast.makeText(context, "恭喜您，注册成功", Toast.LENGTH_LONG).show();
	}

	@Override
	public void OnRegFaild(String msg) {
		// The fallback message, when used, is both shown and forwarded to the outer listener.
		if (msg == null || TextUtils.isEmpty(msg))
			msg = "未知错误";
		this.showErrorMsg(msg);
		
		if (registerlistener != null) {
			registerlistener.OnRegFaild(msg);
		}
	}

	@Override
	public void onSendSmsCodeCompleted(boolean successed, String msg) 
	{
		// Cleared first, so the user can request a code again after both success and failure; on
		// failure the forwarded message is the fallback when the original was empty.
		isSending = false;
		if (successed) {
			smsFlag = true;
		} else {
			msg = (msg == null || TextUtils.isEmpty(msg)) ? "未知错误" : msg;
			this.showErrorMsg(msg);
		}
		
		if (sendsmslistener != null) {
			sendsmslistener.onSendSmsCodeCompleted(successed, msg);
		}
	}
	
	@Override
	public void onRequestStartSendSms() {
		// Pure pass-through; this view does nothing else for these sending stages.
		if (sendsmslistener != null) {
			sendsmslistener.onRequestStartSendSms();
		}
	}
	
	@Override
	public void onBerforSendSms() {
		if (sendsmslistener != null) {
			sendsmslistener.onBerforSendSms();
		}
	}
	
	private void setButtonClickable(boolean clickable)
	{
		// Changes only the background and text colour; the click listener stays attached whichever
		// look is shown.
		String background = clickable ? "ct108_register_button" : "ct108_button3_back_press";
		int textColor = clickable ? 0xFF4E4E4E : 0xFFB9B9B9;
		int drawableid = PackageUtils.getIdByName(context,"drawable", background);
		acquireVerifyCode.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
		acquireVerifyCode.setTextColor(textColor);
		isbuttonclickable = clickable;
	}
}
