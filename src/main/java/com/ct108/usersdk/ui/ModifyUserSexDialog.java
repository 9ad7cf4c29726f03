/*
 * Lets the user switch the recorded sex between male and female. init inflates the layout and
 * makes the inner radio buttons and buttons non-clickable, so taps land on the two row layouts. It
 * also preselects female when UserData holds SEX_FEMALE. onClick keeps the sex field and both
 * radio buttons in step. Save sends sex to UserInfoHelper.updateUserGender only when it differs
 * from the stored value, and onModifySexCompleted then clears loading and either returns to the
 * parent dialog or shows the error text.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnModifySexListener;
import com.ct108.usersdk.logic.UserInfoHelper;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.Utility;

public class ModifyUserSexDialog extends BaseDialog implements
		View.OnClickListener, OnModifySexListener {
	private int errorMsgId;
	private TextView errortext;
	
	private int femaleRadioId;
	private RadioButton female;
	private int maleRadioId;
	private RadioButton male;
	/**
	 * The selection waiting to be saved. It starts as male and is switched in init only when the
	 * stored value is female, so any other stored value leaves it at male.
	 */
	private int sex = UserInfoHelper.SEX_MALE; // 0是男，1是女

	private Dialog dialog;
	private View view;

	private int maleLayoutId; // 性别男布局
	private int maleButtonId; // 性别男按钮
	private int femaleLayoutId; // 性别女布局
	private int femaleButtonId; // 性别女按钮

	private int shutdownButtonId; // 关闭
	private int saveButtonId; // 保存修改
	private int backButtonId; // 返回

	public ModifyUserSexDialog(Context context, String dialogstring) {
		super(context, dialogstring);
		
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);

		view = inflater.inflate(PackageUtils.getIdByName(context, "layout",
				"ct108_modify_sex"), null);

		maleLayoutId = PackageUtils.getIdByName(context, "id", "layout_male");
		femaleLayoutId = PackageUtils.getIdByName(context, "id",
				"layout_female");

		// The row layouts, not the radio buttons, are the click targets for choosing a sex.
		view.findViewById(maleLayoutId).setOnClickListener(this);
		view.findViewById(femaleLayoutId).setOnClickListener(this);

		saveButtonId = PackageUtils.getIdByName(context, "id", "save");
		view.findViewById(saveButtonId).setOnClickListener(this);

		backButtonId = PackageUtils.getIdByName(context, "id", "back");
		view.findViewById(backButtonId).setOnClickListener(this);

		if (!needBackButton()) {
			findViewByName(view, "back").setVisibility(View.INVISIBLE);
		}

		shutdownButtonId = PackageUtils.getIdByName(context, "id",
				"shutdown_button");
		view.findViewById(shutdownButtonId).setOnClickListener(this);

		maleButtonId = PackageUtils.getIdByName(context, "id", "buttonmale");
		femaleButtonId = PackageUtils.getIdByName(context, "id", "buttonfemale");
		errorMsgId = PackageUtils.getIdByName(context, "id", "errorName");

		// 设置不可点击,点击布局调用点击事件
		view.findViewById(maleButtonId).setClickable(false);
		view.findViewById(femaleButtonId).setClickable(false);

		maleRadioId = PackageUtils.getIdByName(context, "id", "male");
		male = (RadioButton) view.findViewById(maleRadioId);
		male.setClickable(false); // 设置 RadioBox不可点击,点击布局调用点击事件

		femaleRadioId = PackageUtils.getIdByName(context, "id", "female");
		female = (RadioButton) view.findViewById(femaleRadioId);
		female.setClickable(false); // 设置RadioBox不可点击,点击布局调用点击事件

		// For a stored female value both radio buttons are set explicitly; otherwise their checked
		// state is left as the layout defines it.
		if (UserData.getInstance().getSex() == UserInfoHelper.SEX_FEMALE) {
			sex = UserInfoHelper.SEX_FEMALE;
			male.setChecked(false);
			female.setChecked(true);
		}
		
		// init runs in the constructor, so errortext is always assigned before any click can reach
		// showErrorText or hideErrorText.
		errortext = (TextView) view.findViewById(errorMsgId);
	}
	
	private void showErrorText(String msg) {
		errortext.setText(msg);
		errortext.setVisibility(View.VISIBLE);
	}
	
	/**
	 * INVISIBLE keeps the error line's space, so the layout does not jump when errors appear and
	 * clear.
	 */
	private void hideErrorText() {
		errortext.setText("");
		errortext.setVisibility(View.INVISIBLE);
	}

	public void show() {
		dialog = Utility.createAlertDialog(context, view);

		dialog.show();

		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {

			@Override
			public boolean onBackKeyClicked() {
				// With a back button, the back key acts like the back control: it closes this
				// dialog and reopens the one named by dialogstring.
				if (needBackButton()) {
					close();
					DialogHelper.showUserDialog(dialogstring);

					return true;
				}

				return false;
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

	/**
	 * Save compares the pending sex with UserData. A stored male (0) with female (1) selected
	 * sends the update. Picking the stored value again shows the no-change error without any
	 * request.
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
			if (UserData.getInstance().getSex() != sex) {
				hideErrorText();

				// The result returns through onModifySexCompleted, which hides the loading state
				// shown on the next line.
				new UserInfoHelper().updateUserGender(sex, this);
				showLoading();
			}
			else {
				showErrorText("未检测到用户性别被修改");
			}
		}
		
		// Row clicks are checked after the else-if chain; their ids differ from the button ids, so
		// only one branch acts per click.
		if (maleLayoutId == id) {
			sex = UserInfoHelper.SEX_MALE;
			male.setChecked(true);
			female.setChecked(false);
		}
		
		if (femaleLayoutId == id) {
			sex = UserInfoHelper.SEX_FEMALE;
			male.setChecked(false);
			female.setChecked(true);
		}
	}

	public void showBackDialog() {
		if (needBackButton()) {
			DialogHelper.showUserDialog(dialogstring);
		}
	}

	@Override
	public void onModifySexCompleted(boolean issucceed, String msg) {
		hideLoading();

		if (issucceed) {
			Ct108Toast.makeText(context, "用户性别修改成功", Toast.LENGTH_LONG)
					.show();

			showBackDialog();
			close();
		}
		else {
			if (msg == null || msg.equals("")) {
				msg = "未知错误";
			}
			
			showErrorText(msg);
		}
	}
}
