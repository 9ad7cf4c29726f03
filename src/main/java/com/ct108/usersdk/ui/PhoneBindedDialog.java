/*
 * Shows the already-bound phone number in the form returned by UserData.getHidePhone and offers
 * back, close, change-number and customer-service actions. init inflates the layout and wires all
 * four controls, and show wraps the view in an alert dialog. onClick closes this dialog before
 * acting, so each action either opens another user dialog through DialogHelper or raises the
 * customer-service action callback.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.ActionCallback;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

public class PhoneBindedDialog extends BaseDialog implements
		View.OnClickListener {
	private Dialog dialog;
	private View view;

	private int backButtonId; // 返回
	private int shutdownButtonId; // 关闭
	private int alterPhoneButtonId; // 更换手机号
	private int customerServiceButtonId; // 客服

	public PhoneBindedDialog(Context context, String dialogstring) {
		super(context, dialogstring);

		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);

		view = inflater.inflate(
				PackageUtils.getIdByName(context, "layout",
						"ct108_phone_binded"), null);

		TextView tv = (TextView) view.findViewById(PackageUtils.getIdByName(
				context, "id", "phoneNumber"));

		tv.setText(UserData.getHidePhone(UserData.getInstance().getMobile()));

		alterPhoneButtonId = PackageUtils.getIdByName(context, "id",
				"alterPhone");

		backButtonId = PackageUtils.getIdByName(context, "id", "back");
		customerServiceButtonId = PackageUtils.getIdByName(context, "id",
				"tcy_customer_service");
		shutdownButtonId = PackageUtils.getIdByName(context, "id",
				"shutdown_button");

		view.findViewById(alterPhoneButtonId).setOnClickListener(this);
		view.findViewById(customerServiceButtonId).setOnClickListener(this);
		view.findViewById(shutdownButtonId).setOnClickListener(this);
		view.findViewById(backButtonId).setOnClickListener(this);

		// needBackButton only hides the back control; the back key still returns to the user
		// center.
		if (!needBackButton()) {
			findViewByName(view, "back").setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The back key always closes this dialog, reopens the user center and reports the key as
	 * handled, whether or not the back control is visible.
	 */
	public void show() {
		dialog = Utility.createAlertDialog(context, view);
		dialog.show();
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {

			public boolean onBackKeyClicked() {
				close();
				DialogHelper.showUserDialog("DIALOG_USER_CENTER");

				return true;
			}
		});
	}

	public void close() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		DialogHelper.closeUserDialog(context);
	}

	public void onClick(View v) {
		int id = v.getId();

		// Closing comes first for every click, so the shutdown button needs no branch of its own.
		close();

		if (backButtonId == id) {
			DialogHelper.showUserDialog("DIALOG_USER_CENTER");
		}
		else if (alterPhoneButtonId == id) {
			// The map passes DIALOG_USER_MOBILEBINDED under the DialogString key along with the
			// request for the unbind-and-bind dialog.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("DialogString", "DIALOG_USER_MOBILEBINDED");

			DialogHelper.showUserDialog("DIALOG_USER_MOBILEUNBINDANDBIND", map);
		}
		else if (customerServiceButtonId == id) {
			// Customer service is raised as ActionCallback.Click_CustomerService, with 0 and null
			// as its other arguments.
			Ct108UserSdk.onActionCallback(ActionCallback.Click_CustomerService, 0,
					null);
		}
	}
}
