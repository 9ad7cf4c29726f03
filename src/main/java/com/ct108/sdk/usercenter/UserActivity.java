package com.ct108.sdk.usercenter;

import android.app.Activity;
import android.os.Bundle;

import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.ReflectionHelper;

/**
 * 用户中心各对话框的宿主Activity。
 * DialogHelper.showUserDialog starts it with the DIALOG_MODE extra; the UserCenter handler of that
 * mode builds the dialog. An unknown or missing mode finishes the activity.
 */
public class UserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReflectionHelper.OnExecuteUserActivity(this,
				getIntent().getStringExtra(DialogHelper.DIALOG_MODE));
	}
}
