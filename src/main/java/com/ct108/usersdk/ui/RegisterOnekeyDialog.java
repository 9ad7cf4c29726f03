/*
 * Runs one-key registration: showOneKeyRegister starts a Register built from the context alone,
 * and this object receives its result. On success, if the config supports
 * showonekeyregisterdialog, it shows a dialog with the generated name and password; otherwise it
 * logs in and closes the user dialog. In that dialog the modify button logs in and then opens the
 * modify dialog, while the continue and close buttons and the back key log in and close. isload
 * marks a pending login started by the modify button, so the other paths do not start a second
 * one. On failure it shows a toast and returns to the login dialog.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.logic.Register;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

public class RegisterOnekeyDialog implements View.OnClickListener,
				Register.RegisterCompleted {

	private LinearLayout layout;
	private Dialog oneKeyRegisterDialog;
	/**
	 * True only while a login started by the modify button is pending; its callback sets it back
	 * to false.
	 */
	private boolean isload=false;
	private Context context;

	public RegisterOnekeyDialog(Context context) {
		this.context = context;
	};

	/**
	 * Called only from OnRegSuccessed, with the generated credentials to display.
	 */
	private void InitUI(String userName, String password) {

		layout = (LinearLayout) LayoutInflater.from(context).inflate(
						PackageUtils.getIdByName(context, "layout", "ct108_register_onekey"),
						null);
		layout.findViewById(PackageUtils.getIdByName(context, "id", "alter_now"))
						.setOnClickListener(this);
		layout.findViewById(
						PackageUtils.getIdByName(context, "id", "playgame_now"))
						.setOnClickListener(this);

		layout.findViewById(
						PackageUtils.getIdByName(context, "id", "shutdown_dialog"))
						.setOnClickListener(this);

		oneKeyRegisterDialog = Utility.createAlertDialog(context,layout);
		// The dialog is shown before the name and password texts are filled in; both go into the
		// same layout, so they still appear.
		oneKeyRegisterDialog.show();

		((TextView) layout.findViewById(PackageUtils.getIdByName(context, "id",
						"one_key_name"))).setText(userName);
		((TextView) layout.findViewById(PackageUtils.getIdByName(context, "id",
						"one_key_password"))).setText(password);

		oneKeyRegisterDialog.setOnKeyListener(new OnAndroidBackKeyClickedListener(){

			@Override
			public boolean onBackKeyClicked() {
				// Back starts a login only when no modify login is pending, and that login closes
				// the dialog when it finishes, whatever its result.
				if(!isload){
					UserData.onLogin(context,new MCallBack() {
	
						@Override
						public void onCompleted(int resultCode, String message,
										HashMap<String, Object> data) {
							close();
						}
					});
				}
				return false;
			}
		});
	}

	public void showOneKeyRegister() {
		Register register = new Register(context);
		register.setRegisterCompleted(this);
		register.Reg();
	}

	@Override
	public void onClick(View view) {
		int clickedId = view.getId();
		// Ids are looked up by name on each click rather than stored.
		if (PackageUtils.getIdByName(context, "id", "alter_now") == clickedId) {
			isload=true;
			UserData.onLogin(context, new MCallBack() {

				@Override
				public void onCompleted(int resultCode, String message,
								HashMap<String, Object> data) {
					// The modify dialog opens and this one closes only when the login succeeds. On
					// failure the dialog stays open, and its buttons work again.
					isload = false;
					if (resultCode == 0) {
						DialogHelper
										.showUserDialog("DIALOG_MODIFY_USERNAME_AND_PASSWORD");
						close();
					}
				}
			});
		} else if ((PackageUtils.getIdByName(context, "id", "playgame_now") == clickedId)
						|| PackageUtils.getIdByName(context, "id", "shutdown_dialog") == clickedId) {
			// While a modify login is pending, these buttons do nothing.
			if (!isload) {
				UserData.onLogin(context, new MCallBack() {

					@Override
					public void onCompleted(int resultCode, String message,
									HashMap<String, Object> data) {
						close();
					}
				});
			}		
		}
	}

	public void close() {

		// Setting the field to null makes a second call skip the dismiss; closeUserDialog runs
		// every time.
		if (oneKeyRegisterDialog != null) {
			oneKeyRegisterDialog.dismiss();
			oneKeyRegisterDialog = null;
		}

		DialogHelper.closeUserDialog(context);
	}

	@Override
	public void OnRegSuccessed(String userName, String password) {
		Ct108Toast.makeText(context, "恭喜您，注册成功", Toast.LENGTH_LONG).show();
		// With the option off, no one-key dialog is created, so after login only the user dialog
		// is closed.
		if (ConfigReader.getInstance().isSupoort("showonekeyregisterdialog")) {
			InitUI(userName, password);
		} else {
			UserData.onLogin(context, new MCallBack() {

				@Override
				public void onCompleted(int resultCode, String message,
								HashMap<String, Object> data) {
					DialogHelper.closeUserDialog(context);
				}
			});
		}
	}

	@Override
	public void OnRegFaild(String msg) {
		// After the failure toast the user dialog is closed and the login dialog is shown again.
		Ct108Toast.makeText(context, "注册失败:" + msg, Toast.LENGTH_LONG).show();
		DialogHelper.closeUserDialog(context);
		Ct108UserSdk.ShowLoginDialog();
	}
}
