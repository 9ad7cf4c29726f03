/*
 * Holds the handlers that build and show each user dialog, each tagged with @InjectHandlerEvent
 * under a key string; several of these keys are the ones Ct108UserSdk passes to
 * DialogHelper.showUserDialog. Most handlers treat their Context as an Activity and read the
 * dialog string and other inputs from its intent extras. Handlers that change an account call
 * checkUserLogined first, and the name change also calls checkUsernameCanBeModified. A failed
 * check has already shown a toast and closed the user dialog, so the handler returns without
 * building anything. Login, registration, activation and password-recovery handlers skip the login
 * check.
 */
package com.ct108.sdk.usercenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;
import com.ct108.usersdk.ui.AccountManagerDialog;
import com.ct108.usersdk.ui.AccountToActive;
import com.ct108.usersdk.ui.FindPasswordByCustomerService;
import com.ct108.usersdk.ui.FindPasswordByHIDialog;
import com.ct108.usersdk.ui.FindPasswordByPhoneDialog;
import com.ct108.usersdk.ui.FindPasswordInputUsernameDialog;
import com.ct108.usersdk.ui.LoginDialog;
import com.ct108.usersdk.ui.ModifyNameAndPasswordDialog;
import com.ct108.usersdk.ui.ModifyPasswordByPasswordDialog;
import com.ct108.usersdk.ui.ModifyPasswordByPhoneDialog;
import com.ct108.usersdk.ui.ModifyUserNameDialog;
import com.ct108.usersdk.ui.ModifyUserSexDialog;
import com.ct108.usersdk.ui.PhoneBindDialog;
import com.ct108.usersdk.ui.PhoneBindedDialog;
import com.ct108.usersdk.ui.PhoneUnbindDialog;
import com.ct108.usersdk.ui.RegisterDialog;
import com.ct108.usersdk.ui.RegisterOnekeyDialog;

public class UserCenter {
	/**
	 * Returns false after closing the dialog and showing a toast, so the caller must skip building
	 * its dialog.
	 */
	private static boolean checkUserLogined(Context context){
		// Login is judged only by UserData's user name, not by its isLogined flag, so a name set
		// through setUserData is enough to pass.
		String userName=UserData.getInstance().getUserName();
		if (userName==null||TextUtils.isEmpty(userName)) {
			Ct108Toast.makeText(context, "用户未登录", Toast.LENGTH_SHORT).show();
			DialogHelper.closeUserDialog(context);
			return false;
		}
		return true;
	}
	private static boolean checkUsernameCanBeModified(Context context){
		// Utility.isNameCanBeModify decides the answer. On failure it shows a toast and closes the
		// dialog, the same way checkUserLogined does.
		String username = UserData.getInstance().getUserName();
		if (!Utility.isNameCanBeModify(username)) {
			Ct108Toast.makeText(context, "该用户名不可被修改", Toast.LENGTH_LONG).show();
			DialogHelper.closeUserDialog(context);
			return false;
		}
		return true;
	}
	
	/**
	 * The context must be an Activity, otherwise the cast throws ClassCastException. Returns null
	 * when the intent has no DialogString extra, and that null is then passed to the dialog
	 * constructor.
	 */
	private static String getDialogString(Context context){
		Activity act=(Activity) context;
		return act.getIntent().getStringExtra("DialogString");
	}
	@InjectHandlerEvent(name="DIALOG_USER_CENTER")
	public static void enterUserCenterModifyBasicInfo(Context context){
		if(!checkUserLogined(context)) return;
		AccountManagerDialog dialog=new AccountManagerDialog(context, getDialogString(context));
		dialog.show();
	}
	
	/**
	 * Only constructs the LoginDialog, passing false as its last argument. autoLogin builds the
	 * same dialog with true, and that flag is the only difference between the two handlers.
	 */
	@InjectHandlerEvent(name = "DIALOG_USER_SWITCHACCOUNT")
	public static void switchAccount(Context context){
		// 用户登录
		LoginDialog login_dialog=new LoginDialog(context, getDialogString(context),false);
	}
	
	@InjectHandlerEvent(name="DIALOG_USER_AUTOLOGIN")
	public static void autoLogin(Context context){
		// 用户登录
		LoginDialog login_dialog=new LoginDialog(context, getDialogString(context),true);
	}

	@InjectHandlerEvent(name="DIALOG_USER_REGISTER_NORMAL")
	public static void registerNormal(Context context){
		RegisterDialog register_dialog=new RegisterDialog(context, getDialogString(context));
		register_dialog.show();
	}
	
	/**
	 * Takes only the context: there is no Activity cast and no DialogString. It opens one-key
	 * registration through showOneKeyRegister instead of show.
	 */
	@InjectHandlerEvent(name="DIALOG_USER_REGISTER_ONEKEY")
	public static void registeroneKey(Context context){
		RegisterOnekeyDialog one_dialog=new RegisterOnekeyDialog(context);
		one_dialog.showOneKeyRegister();
	}
	
	/**
	 * The two unbind handlers build the same PhoneUnbindDialog and differ only in the mode
	 * constant: ONLY_UNBIND here, UNBIND_AND_BIND below. Ct108UserSdk.ShowUnbindPhoneDialog opens
	 * the second key.
	 */
	@InjectHandlerEvent(name="DIALOG_USER_MOBILEUNBIND")
	public static void unbindmobile(Context context){
		if(!checkUserLogined(context)) return;
		PhoneUnbindDialog dialog=new PhoneUnbindDialog(context, getDialogString(context),PhoneUnbindDialog.ONLY_UNBIND);
		dialog.show();
	}
	@InjectHandlerEvent(name="DIALOG_USER_MOBILEUNBINDANDBIND")
	public static void unbindandbindmobile(Context context){
		if(!checkUserLogined(context)) return;
		PhoneUnbindDialog dialog=new PhoneUnbindDialog(context, getDialogString(context),PhoneUnbindDialog.UNBIND_AND_BIND);
		dialog.show();
	}
	/**
	 * Ct108UserSdk.ShowBindUnbindPhoneDialog opens this key for users without a bound mobile and
	 * DIALOG_USER_MOBILEBINDED for everyone else.
	 */
	@InjectHandlerEvent(name="DIALOG_USER_MOBILEBIND")
	public static void bindmobile(Context context){
		if(!checkUserLogined(context)) return;
		PhoneBindDialog dialog=new PhoneBindDialog(context, getDialogString(context));
		dialog.show();
	}
	/**
	 * Runs two checks in order, login first and then whether the name can be changed. If either
	 * fails, a toast is shown and no dialog is built.
	 */
	@InjectHandlerEvent(name="DIALOG_USER_MODIFYNAME")
	public static void modifyname(Context context){
		if(!checkUserLogined(context)) return;
		if(checkUsernameCanBeModified(context)){
			ModifyUserNameDialog dialog=new ModifyUserNameDialog(context, getDialogString(context));
			dialog.show();
		}
		
	}
	@InjectHandlerEvent(name="DIALOG_USER_MODIFYSEX")
	public static void modifysex(Context context){
		if(!checkUserLogined(context)) return;
		ModifyUserSexDialog dialog=new ModifyUserSexDialog(context, getDialogString(context));
		dialog.show();
		
	}
	@InjectHandlerEvent(name="DIALOG_USER_MOBILEBINDED")
	public static void phonebinded(Context context){
		if(!checkUserLogined(context)) return;
		PhoneBindedDialog dialog=new PhoneBindedDialog(context, getDialogString(context));
		dialog.show();
	}
	/**
	 * Reached from Ct108UserSdk.ShowModifyPasswordDialog when UserData reports a bound mobile.
	 */
	@InjectHandlerEvent(name="DIALOG_USER_MODIFYPWDBYPHONE")
	public static void modifypasswordbyphone(Context context){
		if(!checkUserLogined(context)) return;
		ModifyPasswordByPhoneDialog dialog=new ModifyPasswordByPhoneDialog(context, getDialogString(context));
		dialog.show();
	}
	
	/**
	 * Has no login check, unlike the other password-change handlers. It takes the user name from
	 * the UserName intent extra, which is null if the extra is missing.
	 */
	@InjectHandlerEvent(name="DIALOG_USER_MODIFYPWDBYHARDINFO")
	public static void modifypasswordbyhardinfo(Context context){
		// 设备信息找回密码
		Activity act=(Activity) context;
		String username=act.getIntent().getStringExtra("UserName");
		FindPasswordByHIDialog dialog=new FindPasswordByHIDialog(context, getDialogString(context),username);
		dialog.show();
	}
	/**
	 * The fallback of ShowModifyPasswordDialog for users with neither a bound mobile nor a device
	 * registration; it requires login.
	 */
	@InjectHandlerEvent(name="DIALOG_USER_MODIFYPWDBYPASSWORD")
	public static void modifypasswordbypassword(Context context){
		// 修改密码
		if(!checkUserLogined(context)) return;
		ModifyPasswordByPasswordDialog dialog=new ModifyPasswordByPasswordDialog(context, getDialogString(context));
		dialog.show();
	}
	
	/**
	 * Passes the ActiveUrl intent extra to AccountToActive and displays it through that class's
	 * own Show method; no DialogString is used.
	 */
	@InjectHandlerEvent(name="DIALOG_USER_ACTIVITY")
	public static void userActivity(Context context){
		Activity act=(Activity) context;
		String url=act.getIntent().getStringExtra("ActiveUrl");
		 AccountToActive ata=new AccountToActive(context, url);
		 ata.Show();
	}
	/**
	 * Reads UserName and Password from the intent extras, the same keys that
	 * Ct108UserSdk.LoginByUserinfo puts in its map. It only constructs the LoginDialog and makes
	 * no show call here.
	 */
	@InjectHandlerEvent(name="DIALOG_USER_LOGINBYUSERINFO")
	public static void loginByUserInfo(Context context){
		// 用户登录
		Activity act=(Activity) context;
		String username=act.getIntent().getStringExtra("UserName");
		String password=act.getIntent().getStringExtra("Password");
		LoginDialog login_dialog=new LoginDialog(context, getDialogString(context), username, password);
	}
	/**
	 * Needs no login. It forwards the UserName extra, which may be null, to the dialog where the
	 * name is entered.
	 */
	@InjectHandlerEvent(name="DIALOG_INPUT_USERNAME")
	public static void switchToInputUsernameDialog(Context context){
			Activity act=(Activity) context;
			String name=act.getIntent().getStringExtra("UserName");
			FindPasswordInputUsernameDialog dialog=new FindPasswordInputUsernameDialog(context, getDialogString(context),name);
			dialog.show();
	}
	/**
	 * Reads both the UserName and MobilePhone extras; either one that is missing is passed on as
	 * null.
	 */
	@InjectHandlerEvent(name="DIALOG_FIND_PASSWORD_BY_PHONE")
	public static void switchToFindPasswordByPhoneDialog(Context context){
		Activity act=(Activity) context;
		String username=act.getIntent().getStringExtra("UserName");
		String mobile=act.getIntent().getStringExtra("MobilePhone");
		FindPasswordByPhoneDialog dialog=new FindPasswordByPhoneDialog(context, getDialogString(context),username,mobile);
		dialog.show();
	}
	/**
	 * Forwards only the DialogString; it reads no user or phone data.
	 */
	@InjectHandlerEvent(name="DIALOG_FIND_PASSWORD_BY_CUSTOMERSERVICE")
	public static void switchToFindPasswordByCustomerServiceDialog(Context context){
		FindPasswordByCustomerService dialog= new FindPasswordByCustomerService(context,getDialogString(context));
		dialog.show();
	}
	/**
	 * Requires login before the combined name-and-password dialog is built.
	 */
	@InjectHandlerEvent(name="DIALOG_MODIFY_USERNAME_AND_PASSWORD")
	public static void switchToModifyUserNameAndPasswordDialog(Context context){
		if(!checkUserLogined(context)) return;
		ModifyNameAndPasswordDialog dialog=new ModifyNameAndPasswordDialog(context, getDialogString(context));
		dialog.show();
	}
}
