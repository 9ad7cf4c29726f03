/*
 * Builds the username-and-password registration page from a layout found by resource name, and
 * sends taps on its register button, terms link, checkbox label, password-visibility icon and
 * clear button to this object's onClick. A register tap checks, in order, that the agreement box
 * is ticked, that both trimmed fields are non-empty, that name and password pass the Utility rules
 * and the UTF-8 check, and that the name is not a phone number. Only then does it start a Register
 * request with this object as its callback. Results arrive in OnRegSuccessed or OnRegFaild, which
 * update the page and pass the result on to the listener given at construction.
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
import com.ct108.usersdk.logic.Register;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.Utility;

public class RegisterByUsernameTabView implements
				View.OnClickListener,
				Register.RegisterCompleted,
				View.OnFocusChangeListener {

	private Context context;
	private LinearLayout registerbyusernameLayout;

	/**
	 * These ids are looked up by name during init, so onClick compares v.getId() with these fields
	 * and not with generated R constants.
	 */
	private int id_tv_protocol;
	private EditText eTxt_User, eTxt_Pwd;
	private TextView txtView_ErrMsg, user_protocol;
	private CheckBox readed;
	private int readed_text;
	private int id_btn_register;
	private int id_showpassword;
	private ImageView showpasswordimg;
	private int id_clearusername;
	private ImageButton username_clear;

	/**
	 * Outer listener that receives each registration result after this page has handled it; when
	 * it is null the result is only shown here.
	 */
	private Register.RegisterCompleted registerlistener;

	public RegisterByUsernameTabView(Context context,Register.RegisterCompleted registerlistener) {
		this.context = context;
		this.registerlistener = registerlistener;
		init();
	}

	private void init() {

		// Inflated with no parent, so the caller attaches the view returned by getLinearLayout
		// wherever it shows the page.
		registerbyusernameLayout = (LinearLayout) LayoutInflater.from(context)
						.inflate(PackageUtils.getIdByName(context, "layout", "ct108_register_by_user"), null);

		id_btn_register = PackageUtils.getIdByName(context, "id", "register");
		id_tv_protocol = PackageUtils.getIdByName(context, "id", "user_protocol");
		id_clearusername = PackageUtils.getIdByName(context, "id","register_username_clear");
		

		int id_text_user = PackageUtils.getIdByName(context, "id", "user");
		int id_text_pwd = PackageUtils.getIdByName(context, "id", "password");
		int id_txtView_err = PackageUtils.getIdByName(context, "id","errorRegisterText");
		int id_checkbox_readed = PackageUtils.getIdByName(context, "id","register_checkbox");

		eTxt_User = (EditText) registerbyusernameLayout
						.findViewById(id_text_user);
		eTxt_Pwd = (EditText) registerbyusernameLayout
						.findViewById(id_text_pwd);
		txtView_ErrMsg = (TextView) registerbyusernameLayout
						.findViewById(id_txtView_err);
		readed = (CheckBox) registerbyusernameLayout.findViewById(id_checkbox_readed);

		user_protocol = (TextView) registerbyusernameLayout
						.findViewById(id_tv_protocol);

		user_protocol.setOnClickListener(this);
		// setFlags replaces the paint's flags with the underline flag alone, so the terms text is
		// drawn underlined like a link.
		user_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		registerbyusernameLayout.findViewById(id_btn_register)
						.setOnClickListener(this);

		readed_text= PackageUtils.getIdByName(context, "id", "readedtext");
		// Tapping the label text toggles the checkbox as well (see onClick), so the user does not
		// have to hit the small box.
		registerbyusernameLayout.findViewById(readed_text).setOnClickListener(this);

		id_showpassword = PackageUtils.getIdByName(context, "id", "show_password");
		showpasswordimg = (ImageView) registerbyusernameLayout
						.findViewById(id_showpassword);
		showpasswordimg.setOnClickListener(this);
		username_clear = (ImageButton) registerbyusernameLayout
						.findViewById(id_clearusername);
		username_clear.setOnClickListener(this);
		// The focus listener hides the clear button when focus leaves; the text watcher shows it
		// whenever the text is non-empty, even without focus.
		eTxt_User.setOnFocusChangeListener(this);
		eTxt_User.addTextChangedListener(textWatcher);
	}
	public LinearLayout getLinearLayout() {
		return registerbyusernameLayout;
	}
	private void hideErrMsg() {
		txtView_ErrMsg.setText("");
	}
	private Ct108TextChangedListener textWatcher=new Ct108TextChangedListener() {
		@Override
		public void afterTextChanged(Editable s) {
			if (eTxt_User.getText().toString().equals("")) {
				username_clear.setVisibility(View.GONE);
			}else {
				username_clear.setVisibility(View.VISIBLE);
			}
		}
	};
	@Override
	public void onFocusChange(View v, boolean hasfocus) {
		// Example: focus enters a field holding "abc", so the button shows; focus leaves, or the
		// field is empty, so it hides.
		if ((hasfocus == false)||eTxt_User.getText().toString().equals("")) {
			username_clear.setVisibility(View.GONE);
		}else {
			username_clear.setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	public void onClick(View v) {
		// Every click clears the previous error first, so the message on screen always belongs to
		// the latest action.
		hideErrMsg();

		if (v.getId() == id_btn_register) {
			// The checks run in a fixed order and the first one that fails sets the error and ends
			// the click.
			if(readed.isChecked()) {
				String name = eTxt_User.getText().toString().trim();
				String password = eTxt_Pwd.getText().toString().trim();
				if (name.equals("")) {
					txtView_ErrMsg.setText("请输入用户名");
				} else if (password.equals("")) {
					txtView_ErrMsg.setText("请输入密码");
				} else {
					if (Utility.isVaildName(name)
									&& UnicodeHelper.isUTF8(name.getBytes())) {
						if (Utility.isVaildPassword(password)
										&& UnicodeHelper.isUTF8(password.getBytes())) {
							// A name that passes the phone-number check is refused here even when
							// it is also a valid username, and the user is sent to phone
							// registration.
							if (Utility.isVaildPhonenumber(name)) {
								txtView_ErrMsg.setText("用户名为手机号，请使用手机注册");
							} else {
								// Each tap builds a new Register; setting this object as its
								// callback sends the result to OnRegSuccessed or OnRegFaild below.
								Register reg = new Register(context, name, password);
								reg.setRegisterCompleted(this);
								reg.Reg();

							}
						} else {
							txtView_ErrMsg.setText("密码不符合规范");
						}
					} else {
						txtView_ErrMsg.setText("用户名不符合规范");
					}
				}
			}else {
				txtView_ErrMsg.setText("请阅读并接受《同城游服务条款》");
			}
		} else if (id_tv_protocol == v.getId()) {
			Uri uri = Uri.parse("http://user.usercenter.example/serviceitem.html");
			// ACTION_VIEW lets the system choose an app to open the terms page.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} else if (readed_text == v.getId()) {
			if (readed.isChecked() == true) {
				readed.setChecked(false);
			}else {
				readed.setChecked(true);
			}
		} else if (id_showpassword == v.getId()) {

			// Only the exact TEXT plus PASSWORD type counts as hidden; any other type, including
			// the visible one set here, goes to the else branch and becomes hidden.
			if (eTxt_Pwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
				eTxt_Pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				int drawableid = PackageUtils.getIdByName(context,"drawable", "ct108_password_show");
				showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
				// Keeps the cursor at the end of the text after the input type changes.
				eTxt_Pwd.setSelection(eTxt_Pwd.length());
			} else {
				eTxt_Pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				int drawableid = PackageUtils.getIdByName(context,"drawable", "ct108_password_hide");
				showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
				eTxt_Pwd.setSelection(eTxt_Pwd.length());
			}
		}else if (id_clearusername == v.getId()) {
			// Clearing the text fires the text watcher, which then hides the clear button.
			eTxt_User.setText("");
		}

	}

	@Override
	public void OnRegSuccessed(final String userName, final String password) {
		if (registerlistener != null) {
			// The outer listener is told first; the success toast follows.
			registerlistener.OnRegSuccessed(userName, password);
		}
		Ct108Toast.makeText(context, "恭喜你，注册成功", Toast.LENGTH_LONG).show();
	}

	@Override
	public void OnRegFaild(String msg) {
		// A null or empty message becomes a generic unknown-error text, so the error view and the
		// listener always get something to show.
		if (msg != null && !TextUtils.isEmpty(msg)) {

		} else {
			msg = "未知错误";
		}

		txtView_ErrMsg.setText(msg);
		if (registerlistener != null) {
			registerlistener.OnRegFaild(msg);
		}
	}

}
