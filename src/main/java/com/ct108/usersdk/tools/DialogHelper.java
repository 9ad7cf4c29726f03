/*
 * Opens the user-center screen, an activity that shows one of many dialogs chosen by a mode
 * string. showUserDialog builds an explicit Intent for com.ct108.sdk.usercenter.UserActivity, puts
 * the mode under DIALOG_MODE and copies any extra parameters.
 * ReflectionHelper.OnExecuteUserActivity later matches that mode against annotated UserCenter
 * methods. closeUserDialog finishes the screen again, and Utility dialogs call it when they are
 * dismissed.
 */
package com.ct108.usersdk.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ct108.sdk.Ct108Sdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DialogHelper {

	// 传递参数
	public final static String DIALOG_MODE = "DIALOG_MODE";
	// 自动登录窗口
	public final static String DIALOG_USER_AUTOLOGIN = "DIALOG_USER_AUTOLOGIN";
	// 手机号码一键注册窗口
	public final static String DIALOG_USER_REGISTER_ONEKEY = "DIALOG_USER_REGISTER_ONEKEY";
	// 用户激活窗口
	public final static String DIALOG_USER_ACTIVITY = "DIALOG_USER_ACTIVITY";
	// 修改用户名和密码
	public final static String DIALOG_MODIFY_USERNAME_AND_PASSWORD = "DIALOG_MODIFY_USERNAME_AND_PASSWORD";

	// 普通注册窗口
	public final static String DIALOG_USER_REGISTER_NORMAL = "DIALOG_USER_REGISTER_NORMAL";

	public final static String DIALOG_USER_MOBILEBIND = "DIALOG_USER_MOBILEBIND";

	// 解除原有手机号码并绑定
	public final static String DIALOG_USER_MOBILEUNBINDANDBIND = "DIALOG_USER_MOBILEUNBINDANDBIND";

	// 使用已绑定的手机号码
	public final static String DIALOG_USER_MOBILEBINDED = "DIALOG_USER_MOBILEBINDED";

	// 绑定新手机号码
	public final static String DIALOG_USER_MOBILEUNBIND = "DIALOG_USER_MOBILEUNBIND";

	// 个人中心窗口
	public final static String DIALOG_USER_CENTER = "DIALOG_USER_CENTER";
	
	//账号切换
	public final static String DIALOG_USER_SWITCHACCOUNT = "DIALOG_USER_SWITCHACCOUNT";

	// 修改用户名
	public final static String DIALOG_USER_MODIFYNAME = "DIALOG_USER_MODIFYNAME";

	// 修改用户密码
	public final static String DIALOG_USER_MODIFYPWDBYPASSWORD = "DIALOG_USER_MODIFYPWDBYPASSWORD";

	// 修改用户密码：通过手机验证
	public final static String DIALOG_USER_MODIFYPWDBYPHONE = "DIALOG_USER_MODIFYPWDBYPHONE";

	// 修改用户密码：通过硬件信息验证
	public final static String DIALOG_USER_MODIFYPWDBYHARDINFO = "DIALOG_USER_MODIFYPWDBYHARDINFO";

	public final static String DIALOG_USER_MODIFYSEX = "DIALOG_USER_MODIFYSEX";

	public final static String DIALOG_FIND_PASSWORD_BY_PHONE = "DIALOG_FIND_PASSWORD_BY_PHONE";

	public final static String DIALOG_FIND_PASSWORD_BY_CUSTOMERSERVICE = "DIALOG_FIND_PASSWORD_BY_CUSTOMERSERVICE";

	public final static String DIALOG_INPUT_USERNAME = "DIALOG_INPUT_USERNAME";

	public final static String DIALOG_USER_LOGINBYUSERINFO = "DIALOG_USER_LOGINBYUSERINFO";

	/***
	 * 显示对画框界面
	 * 
	 * @param show_mode
	 *            需要显示的界面
	 */
	public static void showUserDialog(final String show_mode) {
		// Passes no extra parameters.
		showUserDialog(show_mode, null);
	}

	/***
	 * 显示对画框界面
	 * 
	 * @param hashMap
	 *            传递的参数
	 * @param show_mode
	 *            需要显示的界面
	 */
	public static void showUserDialog(final String show_mode,
			final HashMap<String, Object> hashMap) {
		Context context = Ct108Sdk.getContext();
		// Without an SDK context nothing is shown; the call only logs and returns.
		if (context == null) {
			Log.d("Ct108UserSDK", "未初始化SDK");
			return;
		}
		try {
			Intent intent = new Intent();
			ComponentName mCn = new ComponentName(context.getPackageName(),
					"com.ct108.sdk.usercenter.UserActivity");
			intent.setComponent(mCn);
			// The context comes from the SDK and may not be an Activity, and Android needs this
			// flag to start an activity from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(DIALOG_MODE, show_mode);
			if (hashMap != null) {
				Iterator<Map.Entry<String, Object>> iter = hashMap.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Object> entry = iter.next();
					String key = entry.getKey();
					Object val = entry.getValue();
					// Entries with a null key or value are skipped. Any other value is cast to
					// String, so a non-String value throws, is caught below, and no activity is
					// started.
					if (key != null && val != null) {
						intent.putExtra(key, (String) val);
					}
				}
			}
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 关闭显示页面
	 * 
	 * @param context
	 */
	public static void closeUserDialog(Context context) {
		if (context == null)
			return;
		try {
			// The cast throws for a non-Activity context, and the empty catch then ignores the
			// call.
			Activity activity = (Activity) context;
			String className = activity.getComponentName().getClassName();
			// Only the user-center activity is finished; any other activity is left open.
			if (className.equalsIgnoreCase("com.ct108.sdk.usercenter.UserActivity")) {
				activity.finish();
			}
		} catch (Exception ex) {
		}
	}
}
