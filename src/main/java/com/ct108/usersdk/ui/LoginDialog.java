/*
 * Logs a user in, either straight from given or stored credentials or through a login form, and
 * then handles the outcome: a success toast and close, an error message, or a captcha step. The
 * three-argument constructor shows the form or logs in as the stored current user, and opens
 * one-key registration when no user is stored. login hands the credentials to UserLoginHelper,
 * which reports back through onLoginCompleted. On failure that method inflates the form if it is
 * not yet shown, unless AppProtocol asks for the dialog to close. needverifyuserset remembers
 * names the server asked a captcha for. The name field's text watcher shows or hides the captcha
 * row as the typed name enters or leaves that set.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.plugin.AppProtocol;
import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.plugin.callback.TcySDKListener;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.UnicodeHelper;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.MemberInfo;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.usersdk.listener.Ct108TextChangedListener;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnLoginCompletedListener;
import com.ct108.usersdk.listener.OnUserDownListListener;
import com.ct108.usersdk.logic.UserLoginHelper;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.UserDownList;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;
import java.util.HashSet;

public class LoginDialog extends BaseDialog implements View.OnClickListener, OnLoginCompletedListener, OnUserDownListListener, View.OnFocusChangeListener {

	private LinearLayout layout, verifyLayout;
	private TextView errorname;
	private ImageButton username_clear;
	private ImageButton password_clear;
	private EditText edit_user, edit_pwd;
	/**
	 * View ids resolved by name at runtime in getRId; onClick and onFocusChange compare against
	 * them, so they are unset until showLoginAlertDialog runs.
	 */
	private int id_btn_shutdown, id_btn_login, id_btn_onekeyreg, id_btn_p_reg;
	private int id_btn_forgetpwd, id_username_clear, id_password_clear;
	private int id_edit_user, id_edit_pwd, id_imgview_verifycode;

	private ImageView verifyImage;
	private Dialog loginDialog;
	private boolean isAutoLogin; // Auto login
	private String codeid;
	private EditText verify_code;
	/**
	 * Names for which a captcha was required; a name is removed again after a successful login.
	 */
	private HashSet<String> needverifyuserset = new HashSet<String>();
	/**
	 * Chooses which UserLoginHelper.login overload is used; showVerifyCodeLayout sets it and
	 * hideVerifyCodeLayout clears it.
	 */
	private boolean needverify = false;

	/**
	 * Set by OnSelectedItem so that filling both fields from the list skips the clear-button
	 * updates once; the password watcher resets it.
	 */
	private boolean isfromusernamechanges = false;

	public LoginDialog(Context context_, String dialogstring_, String username_, String password_) {
        super(context_, dialogstring_);
        isAutoLogin = true;
        // needverify is still false here, so the plain login overload runs and the uninflated
        // captcha field is never read.
        this.login(username_, password_);
	}
	
	public LoginDialog(Context context_, String dialogstring_, boolean isAutoLogin_) {
		super(context_, dialogstring_);
		this.isAutoLogin = isAutoLogin_;
		if(!isAutoLogin)
			showLoginAlertDialog();
		else{
			UserContext userContext = new UserContext(context);
			MemberInfo currentUser = userContext.getCurrentuser();
			if(currentUser == null){
				DialogHelper.showUserDialog("DIALOG_USER_REGISTER_ONEKEY");
				// No login dialog exists yet, so close only notifies DialogHelper.
				close(context);
			}else{
				login(currentUser.getName(), currentUser.getPassword());
			}
		}
	}
	
	public void showLoginAlertDialog() {
		layout = (LinearLayout)LayoutInflater.from(context).inflate(PackageUtils.getIdByName(context,"layout", "ct108_login_alert_dialog"), null);
		// Ids must be resolved before the findViewById calls below that use them.
		getRId();
		edit_user = (EditText) layout.findViewById(id_edit_user);
		edit_pwd = (EditText) layout.findViewById(id_edit_pwd);
		username_clear = (ImageButton) layout.findViewById(id_username_clear);
		password_clear = (ImageButton) layout.findViewById(id_password_clear);
		errorname = (TextView) findViewByName(layout,"errorhint");
		verifyLayout = (LinearLayout) findViewByName(layout,"verifycode_layout");

		verifyImage = (ImageView) layout.findViewById(PackageUtils.getIdByName(context, "id", "acquire_verify_image"));
		verifyImage.setOnClickListener(this);
		verify_code = (EditText) layout.findViewById(PackageUtils.getIdByName(context, "id", "verify_code"));
		// Runs before InitClick attaches the watchers, so text the list sets during onInit does
		// not pass through them.
		displayName();
		InitClick(layout);
		Show();
	}

	private void Show(){
		// Dismisses a login dialog that is already shown, so reshowing the form after a failed
		// login does not stack two.
		close(null);
		loginDialog = Utility.createAlertDialog(context, layout);
		loginDialog.show();
		loginDialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
			@Override
			public boolean onBackKeyClicked() {
				onLoginCancelled();
				// Returning false leaves the key event unconsumed after the cancellation is
				// reported.
				return false;
			}
		});
	}

	private void getRId(){
		id_btn_shutdown = PackageUtils.getIdByName(context,"id", "shutdown_dialog");
		id_btn_login = PackageUtils.getIdByName(context,"id", "login");
		id_btn_onekeyreg = PackageUtils.getIdByName(context,"id", "one_key_register");
		id_btn_p_reg = PackageUtils.getIdByName(context,"id", "personality_register");
		id_btn_forgetpwd = PackageUtils.getIdByName(context,"id", "forget_password");
		id_edit_user = PackageUtils.getIdByName(context,"id", "user");
		id_edit_pwd = PackageUtils.getIdByName(context,"id", "password");
		id_imgview_verifycode = PackageUtils.getIdByName(context, "id", "acquire_verify_image");

		id_username_clear = PackageUtils.getIdByName(context,"id", "username_clear");
		id_password_clear = PackageUtils.getIdByName(context,"id", "password_clear");
	}

	private void InitClick(LinearLayout layout){
		layout.findViewById(id_btn_shutdown).setOnClickListener(this);
		layout.findViewById(id_btn_login).setOnClickListener(this);
		layout.findViewById(id_btn_onekeyreg).setOnClickListener(this);
		layout.findViewById(id_btn_p_reg).setOnClickListener(this);
		layout.findViewById(id_btn_forgetpwd).setOnClickListener(this);
		layout.findViewById(id_username_clear).setOnClickListener(this);
		layout.findViewById(id_password_clear).setOnClickListener(this);

		edit_user.setOnFocusChangeListener(this);
		edit_pwd.setOnFocusChangeListener(this);

		edit_user.addTextChangedListener(new Ct108TextChangedListener(){
			@Override
			public void afterTextChanged(Editable arg0) {
				super.afterTextChanged(arg0);

				//verify
				if (!needverifyuserset.isEmpty() ) {
					// Acts only once some name has been flagged. For example, with "alice"
					// flagged, typing "alic" hides the captcha row, and completing "alice" shows
					// it again and fetches a fresh image.
					if (needverifyuserset.contains(edit_user.getText().toString()))
						showVerifyCodeLayout();
					else
						hideVerifyCodeLayout();
				}

				//logic to not duplicate
				if (!isfromusernamechanges) {
					if (edit_user.getText().toString().equals(""))
						username_clear.setVisibility(View.INVISIBLE);
					else
						username_clear.setVisibility(View.VISIBLE);
				}
			}

		});

		edit_pwd.addTextChangedListener(new Ct108TextChangedListener(){
			@Override
			public void afterTextChanged(Editable arg0) {
				super.afterTextChanged(arg0);

				//logic to not duplicate

				if (isfromusernamechanges) {
					isfromusernamechanges = false;
				} else {
					if (edit_pwd.getText().toString().equals(""))
						password_clear.setVisibility(View.INVISIBLE);
					else
						password_clear.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void displayName()
	{
		UserDownList display_username = new UserDownList(context,layout,null);
		display_username.setUserDownListCallback(this);
		display_username.onInit();
	}

	public void close(Context ctx){
		if(loginDialog != null){
            loginDialog.dismiss();
            loginDialog = null;
		}
		DialogHelper.closeUserDialog(ctx);
	}

	@Override
	public void onFocusChange(View view, boolean isFocused) {
		// A clear button is visible only while its field has focus and holds text.
		if (view.getId() == id_edit_user) {
			if (isFocused) {
				if (!edit_user.getText().toString().equals(""))
					username_clear.setVisibility(View.VISIBLE);
				else username_clear.setVisibility(View.INVISIBLE);
			} else username_clear.setVisibility(View.INVISIBLE);
		}

		if (view.getId() == id_edit_pwd) {
			if (isFocused) {
				if (!edit_pwd.getText().toString().equals(""))
					password_clear.setVisibility(View.VISIBLE);
				else
					password_clear.setVisibility(View.INVISIBLE);
			} else
				password_clear.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		// The first buttons are exclusive else-if branches; the ids in the last branch are tested
		// as independent ifs.
		if(id_btn_shutdown == viewId) {
			close(context);
			onLoginCancelled();
		}else if(id_btn_login == viewId) {
			hideErrorText();
			String userName = edit_user.getText().toString();
			String password = edit_pwd.getText().toString();
			// Name and password must each encode to valid UTF-8 under the default charset before a
			// login is attempted.
			if(!UnicodeHelper.isUTF8(userName.getBytes())){
				showErrorText("用户名不合法，请重新输入！");
			}else if(!UnicodeHelper.isUTF8(password.getBytes())){
				showErrorText("密码不合法，请重新输入！");
			}else{
				login(userName, password);
			}
		}else if(id_btn_onekeyreg == viewId) {
			close(context);
			DialogHelper.showUserDialog("DIALOG_USER_REGISTER_ONEKEY");
		}else if(id_btn_p_reg == viewId){
			close(context);
			DialogHelper.showUserDialog("DIALOG_USER_REGISTER_NORMAL");
		}else {
			// Hands the typed name on under UserName and reports the login as cancelled.
			if(id_btn_forgetpwd == viewId){
				close(context);
				String username = edit_user.getText().toString();
				HashMap<String, Object> map = new HashMap<String,Object>();
				map.put("UserName", username);
				DialogHelper.showUserDialog("DIALOG_INPUT_USERNAME", map);
				onLoginCancelled();
			}
			if(id_imgview_verifycode == viewId){
				this.doGetVerifyImage(verifyImage);
			}
			if (id_username_clear == viewId) {
				edit_user.setText("");
			}
			if (id_password_clear == viewId) {
				edit_pwd.setText("");
			}
		}
	}

	private void login(String userName, String password) {
		UserLoginHelper loginMethod = new UserLoginHelper(context);
		loginMethod.setLoginCompleted(this);
		// With a captcha required, an empty code only shows an error and sends nothing; otherwise
		// the code goes with the id from the last image fetch.
		if(needverify){
			String verifycodeString = verify_code.getText().toString();
			if(verifycodeString.equals("")){
				showErrorText("验证码不能为空");
			}else{
				loginMethod.login(userName, password, verifycodeString, this.getVerifyCodeID());
			}
		}else
			loginMethod.login(userName, password);
	}
	
	@Override
	public void onLoginCompleted(int status, String msg, HashMap<String, Object> data) {
		int statuscode = status;
		// A StatusCode entry in data overrides the status argument.
		if(data != null && data.containsKey("StatusCode"))
			statuscode = (Integer) data.get("StatusCode");
		
		if(statuscode == 0){
			// Unflags the name so a later login with it skips the captcha.
			if(loginDialog != null || !needverifyuserset.isEmpty())
				needverifyuserset.remove(edit_user.getText().toString());
			Ct108Toast.makeText(context, "恭喜您，登录成功", Toast.LENGTH_LONG).show();
			close(context);
		}else{
			// When failures keep the dialog open, the form is created if this was a direct login.
			// Three specific status codes, or a flagged name, bring up the captcha row before the
			// error is shown.
			if(!AppProtocol.getInstance().getLoginFailedCloseDialog()){
				if(loginDialog == null)showLoginAlertDialog();
				if(statuscode == 20120 || statuscode == 20121 || statuscode == 20122 || needverifyuserset.contains(edit_user.getText().toString()))
					showVerifyCodeLayout();
				showErrorText(msg);
			}else{
				close(context);
			}
		}
	}

	private void showErrorText(String msg){
		errorname.setText(msg);
		errorname.setVisibility(View.VISIBLE);
	}

	private void hideErrorText(){
		errorname.setText("");
		errorname.setVisibility(View.GONE);
	}
	
	private void showVerifyCodeLayout(){
		verifyLayout.setVisibility(View.VISIBLE);
		// Each call fetches a new image and flags the current name, so later logins with that name
		// use the captcha overload.
		this.doGetVerifyImage(verifyImage);
		needverify = true;
		needverifyuserset.add(edit_user.getText().toString());
	}
	
	private void hideVerifyCodeLayout(){
		verifyLayout.setVisibility(View.GONE);
		needverify = false;
		// Hiding the captcha row also clears any error text.
		hideErrorText();
	}
	
	@Override
	public void OnInitDownList() {
		UserContext userinfo = new UserContext(context);
		MemberInfo info = userinfo.getCurrentuser();
        if (info != null) {
            edit_user.setText(info.getName());
            edit_pwd.setText(info.getPassword());
        }
	}

	@Override
	public void OnSelectedItem(String username, String password) {
		// Trace: the flag is set, the name watcher skips its clear-button update, and the password
		// watcher resets the flag instead of updating its own.
		isfromusernamechanges = true;
		edit_user.setText(username);
		edit_pwd.setText(password);
	}

	/**
	 * Asynchronous. On code 0 it clears the typed code, stores the new code id and shows the
	 * bitmap; a null data map raises a NullPointerException that is reported as the same fetch
	 * failure.
	 */
	private void doGetVerifyImage(final ImageView imageView) {
		showLoading();
		UserTask.getLoginVerifyImage(new MCallBack() {
			
			@Override
			public void onCompleted(int code, String result, HashMap<String, Object> data) {
				hideLoading();
				if (code == 0) {
					try {
						verify_code.setText("");
						setVerifyCodeID((String) data.get("CodeID"));
						Bitmap bmp = (Bitmap) data.get("VerifyImage");
						imageView.setImageBitmap(bmp);
					} catch (NullPointerException e) {
						showErrorText("获取验证码失败");
					}
				} else {
					showErrorText("获取验证码失败");
				}
			}
		});
	}

	public String getVerifyCodeID() {
		// Id of the captcha image last fetched; login pairs it with the typed code.
		return codeid;
	}

	public void setVerifyCodeID(String verifyCodeID) {
		this.codeid = verifyCodeID;
	}

	private void onLoginCancelled(){
		// The cancellation is reported through the shared listener wrapper. It fires on close,
		// on forgot-password and on the back key.
		TcyListenerWrapper.getInstance().onCallback(TcySDKListener.LOGIN_CANCALED, "登录取消", null);
	}
}
