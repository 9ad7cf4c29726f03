/*
 * Lets the user change their user name, with a toast warning that there is only one chance. init
 * inflates the layout, shows the current name from UserData and wires the click and text
 * listeners. show wraps the view in an alert dialog and hooks the back key. Save validates the
 * typed name and sends it to UserInfoHelper.updateUsername with this dialog as listener.
 * onModifyUsernameCompleted later hides the loading state and either returns to the parent dialog
 * or shows the error text.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.UnicodeHelper;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.Ct108TextChangedListener;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnModifyUsernameListener;
import com.ct108.usersdk.logic.UserInfoHelper;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.Utility;

public class ModifyUserNameDialog extends BaseDialog implements
		View.OnClickListener, OnModifyUsernameListener {

	/**
	 * Built in show and reset to null in close, so the field is null both before show and after
	 * close; the null check in close relies on this.
	 */
	private Dialog dialog;
	private View view;

	private TextView errorName;
	private EditText inputname;
	private ImageButton buttonClear;

	private int saveButtonId; // 保存
	private int backButtonId; // 返回
	private int clearButtonId; // 清除
	private int shutdownButtonId; // 关闭

	/**
	 * Layout inflation and wiring happen in the constructor, so every view field is set before
	 * show is called; dialogstring is the inherited value later passed to
	 * DialogHelper.showUserDialog.
	 */
	public ModifyUserNameDialog(Context context, String dialogstring) {
		super(context, dialogstring);
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Resource ids are resolved by name at run time, and the results are dereferenced without
		// null checks, so the layout must contain every name looked up below.
		view = inflater.inflate(PackageUtils.getIdByName(context, "layout",
				"ct108_modify_username"), null);

		saveButtonId = PackageUtils.getIdByName(context, "id", "save");
		view.findViewById(saveButtonId).setOnClickListener(this);

		backButtonId = PackageUtils.getIdByName(context, "id", "back");
		view.findViewById(backButtonId).setOnClickListener(this);

		clearButtonId = PackageUtils.getIdByName(context, "id",
				"username_clear");

		buttonClear = (ImageButton) view.findViewById(clearButtonId);
		buttonClear.setOnClickListener(this);

		// INVISIBLE hides the back control but keeps its space, so the header does not shift.
		if (!needBackButton()) {
			findViewByName(view, "back").setVisibility(View.INVISIBLE);
		}

		TextView tv = (TextView) view.findViewById(PackageUtils.getIdByName(
				context, "id", "username"));
		// The current name goes into the username view for display only; the new name is typed
		// into the separate user field.
		tv.setText(UserData.getInstance().getUserName());

		inputname = (EditText) view.findViewById(PackageUtils.getIdByName(
				context, "id", "user"));
		errorName = (TextView) view.findViewById(PackageUtils.getIdByName(
				context, "id", "errorName"));

		shutdownButtonId = PackageUtils.getIdByName(context, "id",
				"shutdown_button");

		view.findViewById(shutdownButtonId).setOnClickListener(this);

		// Keeps the clear button shown only while the field has text: typing "a" shows it, and
		// deleting back to empty hides it with GONE.
		inputname.addTextChangedListener(new Ct108TextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);

				if (inputname.getText().toString().equals("")) {
					buttonClear.setVisibility(View.GONE);

				}
				else {
					buttonClear.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void show() {
		dialog = Utility.createAlertDialog(context, view);

		dialog.show();

		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {

			@Override
			public boolean onBackKeyClicked() {
				if (needBackButton()) {
					close();
					DialogHelper.showUserDialog(dialogstring);

					return true;
				}

				return false;
			}
		});
		// The warning toast fires on every show, after the dialog is already visible.
		Ct108Toast.makeText(context, "只有一次修改用户名的机会",
				Toast.LENGTH_LONG).show();
	}

	public void close() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		DialogHelper.closeUserDialog(context);
	}

	/**
	 * Ids are compared with those resolved in init; the clear check sits outside the else-if
	 * chain, but it can match only the clear button, so at most one branch acts per click.
	 */
	public void onClick(View v) {
		int id = v.getId();

		if (id == shutdownButtonId) {
			close();
		}
		else if (backButtonId == id) {
			close();
			DialogHelper.showUserDialog(dialogstring);
		}
		else if (saveButtonId == id) {
			String name = inputname.getText().toString();
			String mUserName = UserData.getInstance().getUserName();

			// When Utility.isNameCanBeModify rejects the current name, the save click makes no
			// request and shows no error.
			if (Utility.isNameCanBeModify(mUserName)) {
				// Both the name check and the UTF-8 check must pass; if either fails, only the
				// error line is shown.
				if (Utility.isVaildName(name)
						&& UnicodeHelper.isUTF8(name.getBytes())) {
					errorName.setVisibility(View.INVISIBLE);
					// The result comes back through onModifyUsernameCompleted, which hides the
					// loading state shown on the next line.
					new UserInfoHelper().updateUsername(name, this);
					showLoading();
				}
				else {
					errorName.setVisibility(View.VISIBLE);
				}
			}
		}

		if (clearButtonId == id) {
			inputname.setText("");
		}
	}

	public void showBackDialog() {
		if (needBackButton()) {
			DialogHelper.showUserDialog(dialogstring);
		}
	}

	public void showError(String msg) {
		errorName.setVisibility(View.VISIBLE);
		errorName.setText(msg);
	}

	@Override
	public void onModifyUsernameCompleted(boolean issucceed, String msg) {
		hideLoading();

		if (issucceed) {
			Ct108Toast.makeText(context, "用户名修改成功", Toast.LENGTH_LONG)
					.show();
			showBackDialog();
			close();
		}
		else {
			if (msg == null || msg.equals("")) {
				msg = "未知错误";
			}
			
			showError(msg);
		}
	}
}
