/*
 * Binds, unbinds and changes the current user's mobile number through the user service, keeping
 * UserData and the SMS countdowns in step with the server. Each request takes the user ID from
 * UserData and the device IP from the context. The code is tagged with server type 7 for binding
 * or 4 for unbinding, the same values SmsCodeSender uses. A successful bind or unbind updates the
 * local binding flag, clears that category's Countdown and cancels the dialog passed in.
 * modifyBindPhone chains the two steps: it unbinds the stored number and, only if that succeeds,
 * binds the new one.
 */
package com.ct108.usersdk.logic;

import android.app.Dialog;
import android.content.Context;

import com.ct108.sdk.common.Utility;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.ActionCallback;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnBindPhoneListener;
import com.ct108.usersdk.listener.OnUnBindPhoneListener;
import com.ct108.usersdk.tools.Countdown;

import java.util.HashMap;
import java.util.Map;

public class UserMobileHelper {

	private OnBindPhoneListener onBindlistener;
	private OnUnBindPhoneListener onUnBindlistener;
	private Context context;
	private Dialog dialog;
	/**
	 * Holds the mobile from the latest bindPhone call, which is written to UserData when the bind
	 * reply arrives with result 0.
	 */
	private String phoneNumber;

	public void setOnBindPhoneListener(OnBindPhoneListener onBindlistener) {
		this.onBindlistener = onBindlistener;
	}

	public void setOnUnBindPhoneListener(OnUnBindPhoneListener onUnBindlistener) {
		this.onUnBindlistener = onUnBindlistener;
	}

	/**
	 * dialog may be null, and it is cancelled only after a successful bind or unbind.
	 */
	public UserMobileHelper(Context context, Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	@SuppressWarnings("static-access")
	public void bindPhone(String mobile, String verifyCode) {
		phoneNumber = mobile;
		Map<String, Object> postData = new HashMap<String, Object>();
		postData.put("UserID", UserData.getInstance().getUserId());
		postData.put("Mobile", mobile);
		postData.put("VerifyCodeType", 7);
		postData.put("VerifyCode", verifyCode);
		postData.put("UserIP", Utility.getIpAddress(context));
		UserTask.bindMobile(postData, new bindCallBack());
	}

	/**
	 * smsCode verifies the unbind of the number stored in UserData, and newSmsCode is used only
	 * for the following bind of newMobile. Results of both steps go to the bind listener, none to
	 * the unbind listener, and only the bind step reports to the SDK.
	 */
	@SuppressWarnings("static-access")
	public void modifyBindPhone(final String smsCode, final String newMobile, final String newSmsCode) {
		final String mobile = UserData.getInstance().getMobile();
		if (!com.ct108.usersdk.tools.Utility.isVaildPhonenumber(mobile)) {
			// 未绑定手机，不可修改
			doBindListener(false,"未绑定手机，不可修改");
		} else {
			Map<String, Object> postData = new HashMap<String, Object>();
			postData.put("UserID", UserData.getInstance().getUserId());
			postData.put("UserIP", Utility.getIpAddress(context));
			postData.put("Mobile", mobile);
			postData.put("VerifyCode", smsCode);
			postData.put("VerifyCodeType", 4);
			UserTask.unBindMobile(postData, new MCallBack() {

				@Override
				public void onCompleted(int result, String msg, HashMap<String, Object> paramMap) {
					if (result == 0) {
						if ((Integer) paramMap.get("StatusCode") == 0) {
							// The local binding is cleared before the bind request, so if that
							// bind fails UserData shows no bound number.
							UserData.getInstance().setBindMobile(false);
							Countdown.destoryCountDown(SmsCodeSender.TYPE_UNBINDPHONE);
							bindPhone(newMobile, newSmsCode);
						} else {
							doBindListener(false,msg);
						}
					} else {
						doBindListener(false,msg);
					}
				}
			});
		}
	}

	private void doBindListener(boolean success, String msg) {
		if (onBindlistener != null) {
			onBindlistener.OnBindPhoneCompleted(success, msg);
		}
	}

	/**
	 * The number to unbind comes from the caller here, whereas modifyBindPhone reads it from
	 * UserData.
	 */
	@SuppressWarnings("static-access")
	public void unBindPhone(String mobile, String verifyCode) {
		Map<String, Object> postData = new HashMap<String, Object>();
		postData.put("UserID", UserData.getInstance().getUserId());
		postData.put("UserIP", Utility.getIpAddress(context));
		postData.put("Mobile", mobile);
		postData.put("VerifyCode", verifyCode);
		postData.put("VerifyCodeType", 4);
		UserTask.unBindMobile(postData, new unbindcallBack());
	}

	private class bindCallBack implements MCallBack {

		@Override
		public void onCompleted(int result, String msg, HashMap<String, Object> paramMap) {
			// Only the transport result is checked here; StatusCode is not read, as it is in the
			// unbind callback.
			if (result == 0) {
				// 请求服务器绑定成功 => 本地绑定成功
					UserData.getInstance().setBindMobile(true);
					UserData.getInstance().setMobile(phoneNumber);
					Countdown.destoryCountDown( SmsCodeSender.TYPE_BINDPHONE );
					if (dialog != null) {
						dialog.cancel();
					}
			}
			if (onBindlistener != null) {
				// Reported as Bind_phone to the SDK, and Unbind_phone for unbinding below.
				onBindlistener.OnBindPhoneCompleted(result == 0, msg);
			}
			Ct108UserSdk.onActionCallback(ActionCallback.Bind_phone,
					result, msg);
		}

	}

	private class unbindcallBack implements MCallBack {

		@Override
		public void onCompleted(int result, String errmsg, HashMap<String, Object> paramMap) {
			// True only when both the transport result and StatusCode are 0, while the SDK still
			// gets the raw result.
			boolean success = false;
			if (result == 0) {
				if ((Integer) paramMap.get("StatusCode") == 0) {
					success = true;
					UserData.getInstance().setBindMobile(false);
					Countdown.destoryCountDown(SmsCodeSender.TYPE_UNBINDPHONE);
					if (dialog != null) {
						dialog.cancel();
					}

				}
			}
			if (onUnBindlistener != null) {
				onUnBindlistener.onUnBindPhoneCompleted(success, errmsg);
			}
			Ct108UserSdk.onActionCallback(ActionCallback.Unbind_phone,
					result, errmsg);
		}

	}
}
