/*
 * Gives helpers for user-center dialogs and for checking names, passwords and phone numbers.
 * Dialogs use the Ct108DialogTheme style looked up by resource name. Non-loading dialogs close the
 * user activity through DialogHelper when dismissed.
 */
package com.ct108.usersdk.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.ct108.sdk.common.PackageUtils;

public class Utility {
	public static ContextThemeWrapper getContextThemeWrapper(Context context){
		int style_theme=PackageUtils.getIdByName(context, "style", "Ct108DialogTheme");
		return new ContextThemeWrapper(context,style_theme);
	}

	public static Dialog createAlertDialog(final Context context,
			final View alertDialogView) {
		return createAlertDialog(context, alertDialogView, false);
	}

	/**
	 * 构建一个alertDialog创建方法，设置主题和点击外部是否取消
	 * 
	 * @param context
	 * @param alertDialogView
	 * @param isloadingdialog
	 * @return
	 */
	public static Dialog createAlertDialog(final Context context,
			final View alertDialogView, final boolean isloadingdialog) {
		int style_theme = PackageUtils.getIdByName(context, "style",
				"Ct108DialogTheme");

		Dialog myAlertDialog = new Dialog(context, style_theme);
		myAlertDialog.setContentView(alertDialogView);
		if (isloadingdialog) {
			// Loading dialogs cannot be cancelled with back; no dialog closes on an outside touch.
			myAlertDialog.setCancelable(false);
		}
		myAlertDialog.setCanceledOnTouchOutside(false);
		myAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissing a normal dialog finishes the user activity if the context is that
				// activity; loading dialogs leave it open.
				if(!isloadingdialog){
					DialogHelper.closeUserDialog(context);
				}
			}});
				
		return myAlertDialog;
	}

	/**
	 * 用户名的验证, 长度在4-16个字符（中文按2个字符计）
	 * 
	 * @param name
	 *            注册用户名
	 * @return
	 */
	public static boolean isVaildName(String name) {
		if (name != null) { 
			boolean bValidName = false;
			// Length counts CJK characters double, for example "张三ab" gives 2 + 2 + 1 + 1 = 6, so
			// it is valid.
			int nameLength = getTextLength(name);
			if (nameLength >= 4 && nameLength <= 16) {
					bValidName = true;
				}
		

			return bValidName;
		} else {
			return false;
		}
	}

	/**
	 * 根据当前字符串中包含的中英文，算出按字节算的长度（中文2个字节）
	 * 
	 * @param value
	 *            输入的字符串
	 * @return 长度值
	 */
	public static int getTextLength(String value) {
		int valueLength = 0;
		// Each UTF-16 unit is tested alone, so a surrogate pair counts as 2 through the else
		// branch.
		String chinese = "[\u4e00-\u9fa5]";
		for (int i = 0; i < value.length(); i++) {
			String temp = value.substring(i, i + 1);
			if (temp.matches(chinese)) {
				valueLength += 2;
			} else {
				valueLength += 1;
			}
		}
		return valueLength;

	}

	/**
	 * 判断名字中的@和～符号，以确定能否修改或删除
	 * 
	 * @param name
	 *            需要判断的用户名
	 * @return
	 */
	public static boolean isNameCanBeModify(String name) {
		if (name != null) {
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				// Returns true as soon as a '~' or '@' appears; null, or a name with neither,
				// gives false.
				if (c == '~' || c == '@') {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 密码的判定条件: 6-16个字符,只允许数字(0-9)及A-z范围内的ASCII字符
	 */
	public static boolean isVaildPassword(String password) {
		if (password != null && password.length() >= 6
				&& password.length() <= 16) {
			for (int i = 0; i < password.length(); i++) {
				int p = password.charAt(i);
				// Accepts only character codes 48–57 or 65–122; any other character rejects the
				// whole password.
				if ((p < 48 || p > 57) && (p < 97 || p > 122)
						&& (p < 65 || p > 122)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 判断是否为手机号码
	 */
	public static boolean isVaildPhonenumber(String phonenum) {
		boolean bValidPhoneFormat = false;
		// Only the length of exactly 11 and the first two characters are checked.
		if (phonenum != null && phonenum.length() == 11) {
			String prefixPhone = phonenum.substring(0, 2);
			if (prefixPhone.equals("13") || prefixPhone.equals("15")
					|| prefixPhone.equals("18") || prefixPhone.equals("14")
					|| prefixPhone.equals("17")) {
				bValidPhoneFormat = true;
			}

		}
		return bValidPhoneFormat;
	}

}
