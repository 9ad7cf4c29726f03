/*
 * Builds a two-tab registration dialog, phone and username, whose pages sit in a ViewPager in an
 * order taken from AppProtocol's first registration type. The page views come from
 * RegisterByPhoneTabView and RegisterByUsernameTabView, both built with this dialog as their
 * listener. The TAB_ fields hold each tab's page index, and tab taps, page swipes and the Switch
 * methods all keep the selected tab label and the current page in step. Clicks go to BaseDialog's
 * onExcuteClick with the view id, and the InjectHandlerEvent names match the views registered in
 * init. A successful registration logs the user in and closes the dialog, and back returns to the
 * login dialog.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.plugin.AppProtocol;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.logic.Register;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.MyPagerAdapter;
import com.ct108.usersdk.tools.Unitchange;
import com.ct108.usersdk.tools.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegisterDialog extends BaseDialog implements
				View.OnClickListener,
				Register.RegisterCompleted,
				OnSendSmsCodeListener {

	private LinearLayout layout;
	private LinearLayout layout_registerbyphone;
	private LinearLayout layout_registerbyusername;
	private List<View> listViews; 
	private ViewPager mPager;

	/**
	 * Created in show(); it is null before show and again after OnDestroy.
	 */
	private Dialog personalityRegisterDialog;

	private TextView registerbyphone, registerbyusername;

	/**
	 * Page index of each tab: one is 0 and the other 1. Both are set in init before InitViewPager
	 * and the page listener read them.
	 */
	private int TAB_registerbyphone;
	private int TAB_registerbyusername;

	public RegisterDialog(Context context, String dialogstring) {
		super(context, dialogstring);
		init();
	}

	private void init() {

		layout = findLayoutByName("ct108_register_frame");
		// BaseDialog's setOnClickListener returns the view it wired, which is kept here so its
		// selected state can be changed.
		registerbyphone = (TextView) setOnClickListener(layout,"registerbyphone", this);
		registerbyusername = (TextView) setOnClickListener(layout,"registerbyusername", this);
		setOnClickListener(layout, "back", this);

		// Both page views have to exist before InitViewPager puts them into the page list.
		init_registerbyphone_layout();
		init_registerbyusername_layout();

		// 设置按键布局
		int tabWidth = Unitchange.dip2px(context, 100f);
		int tabHeight = Unitchange.dip2px(context, 33f);
		RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(
						tabWidth, tabHeight);
		paramsLeft.setMargins(Unitchange.dip2px(context, 0f), // 左
						Unitchange.dip2px(context, 0f),// 上
						Unitchange.dip2px(context, 0f),// 右
						Unitchange.dip2px(context, 0f));// 下

		// Both tabs are 100 by 33 dp; the right one starts 105 dp in, leaving a 5 dp gap after the
		// left tab at 0.
		RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(tabWidth, tabHeight);
		paramsRight.setMargins(Unitchange.dip2px(context, 105f), // 左
						Unitchange.dip2px(context, 0f),// 上
						Unitchange.dip2px(context, 0f),// 右
						Unitchange.dip2px(context, 0f));// 下

		String first_register=AppProtocol.getInstance().getFirstRegisterType();
		// Only the value "mobile" puts the phone tab on the left as page 0; any other value puts
		// the username tab first.
		if (first_register.equals("mobile")) {
			Log.d("TAG", "手机");
			TAB_registerbyphone=0;
			TAB_registerbyusername=1;

			registerbyphone.setLayoutParams(paramsLeft);
			registerbyusername.setLayoutParams(paramsRight);

			// 装入到ViewPager
			InitViewPager();
			SwitchToRegisterByPhone();
		} else {
			Log.d("TAG", "用户名");
			TAB_registerbyphone=1;
			TAB_registerbyusername=0;

			registerbyphone.setLayoutParams(paramsRight);
			registerbyusername.setLayoutParams(paramsLeft);

			InitViewPager();
			SwitchToRegisterByUsername();
		}

	}

	private void init_registerbyusername_layout() {
		// This dialog is the page's registration callback, so a success ends up in OnRegSuccessed
		// here.
		RegisterByUsernameTabView registerbyusernametabview = new RegisterByUsernameTabView(context, this);
		layout_registerbyusername = registerbyusernametabview.getLinearLayout();
	}

	private void init_registerbyphone_layout() {
		RegisterByPhoneTabView registerbyphonetabview = new RegisterByPhoneTabView(context, this,this);
		layout_registerbyphone = registerbyphonetabview.getLinearLayout();
	}

	private void SwitchToRegisterByUsername() {
		registerbyusername.setSelected(true);
		registerbyphone.setSelected(false);
		mPager.setCurrentItem(TAB_registerbyusername);
	}

	private void SwitchToRegisterByPhone() {
		registerbyusername.setSelected(false);
		registerbyphone.setSelected(true);
		mPager.setCurrentItem(TAB_registerbyphone);
	}

	public void show() {
		// Each call builds a new dialog around the same layout.
		personalityRegisterDialog = Utility.createAlertDialog(context, layout);
		personalityRegisterDialog.show();

		// Returning true consumes the back key, and onback then reopens the login dialog and
		// closes this one.
		personalityRegisterDialog
						.setOnKeyListener(new OnAndroidBackKeyClickedListener() {

							@Override
							public boolean onBackKeyClicked() {
								onback();
								return true;
							}
						});
	}

	@InjectHandlerEvent(name = "registerbyusername")
	private void onSwitchToRegisterByUsername() {
		SwitchToRegisterByUsername();
	}

	@InjectHandlerEvent(name = "registerbyphone")
	private void onSwitchToRegisterByPhone() {
		SwitchToRegisterByPhone();
	}

	@InjectHandlerEvent(name = "back")
	private void onback() {
		// The login dialog is requested before this dialog and the user dialog are closed.
		showLoginDialog();
		OnDestroy();
	}

	private void showLoginDialog() {
		Ct108UserSdk.ShowLoginDialog();
	}

	public void OnDestroy() {
		// Setting the field to null makes a repeated call skip the dismiss; closeUserDialog still
		// runs every time.
		if (personalityRegisterDialog != null) {
			personalityRegisterDialog.dismiss();
			personalityRegisterDialog = null;
		}

		DialogHelper.closeUserDialog(context);
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

	@Override
	public void OnRegSuccessed(final String userName, final String password) {
		// The result code is ignored, so the dialog closes whether the login succeeds or fails.
		UserData.onLogin(context, new MCallBack() {

			@Override
			public void onCompleted(int resultCode, String message,
							HashMap<String, Object> data) {
				OnDestroy();
			}

		});
	}

	@Override
	public void OnRegFaild(String msg) {
	}
	@Override
	public void onSendSmsCodeCompleted(boolean isSuccess, String message) {
		// The loading indicator is hidden on both outcomes; only a failure shows a toast, with a
		// fallback text when the message is null or empty.
		hideLoading();
		if (!isSuccess) {
			if (message == null || message.equals(""))
				message = "未知错误";
			Ct108Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		
	}
	@Override
	public void onRequestStartSendSms() {
		showLoading();
	}

	@Override
	public void onBerforSendSms() {
		hideLoading();
	}

	private void InitViewPager() {
		mPager = (ViewPager) layout.findViewById(PackageUtils.getIdByName(context, "id", "vPager"));
		listViews = new ArrayList<View>();
		// The pages are added in the order the TAB_ indexes give, so index 0 is always the tab
		// placed on the left.
		if (TAB_registerbyphone==0) {	
			listViews.add(layout_registerbyphone);
			listViews.add(layout_registerbyusername);
		}else {
			listViews.add(layout_registerbyusername);
			listViews.add(layout_registerbyphone);
		}
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// A swipe to the phone tab's index selects phone; any other index selects
				// username.
				if (TAB_registerbyphone==arg0) {
					SwitchToRegisterByPhone();
				}else {
					SwitchToRegisterByUsername();
				}
			}
		});
	}
}
