/*
 * Password change confirmed by an SMS code sent to the account's mobile. sendSmsCodeByName looks
 * up the mobile and user id for a name, caches them in fields and sends the code. Save then
 * validates those fields plus the entered code and posts them with the new password. On success
 * AfterSuccessed ends the SMS countdown for the password-change type.
 */
package com.ct108.usersdk.logic;

import android.content.Context;

import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.Utility;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.ActionCallback;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过手机修改密码类
 * 
 */
public class PasswordByMobile extends Password {
	/** 手机号码 */
	protected String mobile;
	/** 用户Id */
	protected String userid;
	/** 短信验证码 */
	protected String code;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setUserId(String userid) {
		this.userid = userid;
	}

	public String getUserId() {
		return userid;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public PasswordByMobile(Context context, String userName, String newPassword) {
		super(context, userName, newPassword);
	}

	@Override
	public int getOperateCode() {
		return ActionCallback.Modify_passwordbyphone;
	}

	@Override
	protected void Update() {
		// 根据短信验证码修改密码
		Map<String, Object> postData = new HashMap<String, Object>();
		postData.put("AppId", ConfigReader.getInstance().getGameAppId(Ct108UserSdk.getGameID()));
		postData.put("Mobile", mobile);
		postData.put("UserID", userid);
		postData.put("UserIP", Utility.getIpAddress(context));
		postData.put("VerifyCode", code);
		postData.put("newPassword", newPassword);
		postData.put("UserName", username);
		// The same value 13 is passed when the code is requested in sendSmsCodeByName.
		postData.put("VerifyCodeType", 13);
		UserTask.updatePasswordByMobile(postData, this);
	}

	@Override
	protected boolean isVaildInfo() {
		boolean result = false;
		// The base name and password checks run first; a userid of "0" counts as missing, the same
		// as null or empty.
		if (super.isVaildInfo()) {
			if (userid == null || userid.length() == 0||userid.equals("0")) {
				doCallback(false, "用户信息获取失败");
				return result;
			} else if (mobile == null || mobile.length() == 0) {
				doCallback(false, "用户信息获取失败");
				return result;
			} else if (code == null || code.trim().length() == 0) {
				doCallback(false, "短信验证码不能为空");
				return result;
			}
			result = true;
		}
		return result;
	}

	@Override
	protected void AfterSuccessed() {
		// Ends the password-change SMS countdown once the password has been changed.
		SmsCodeSender.onDestroy(SmsCodeSender.TYPE_MODIFYPASSWORD);
	}

	/**
	 * Reuses the cached mobile and user id when the name equals the stored one and a mobile is
	 * known. Otherwise it queries the server by name and sends the code from the reply. A null or
	 * empty name fails at once through the listener, without a request.
	 */
	public void sendSmsCodeByName(String userName, OnSendSmsCodeListener l,
			OnCountdownListener onCountDownListener) {

		if (userName == null || userName.length() == 0) {
			if (l != null) {
				l.onSendSmsCodeCompleted(false, "请先填写用户名");
			}
			return;
		}
		// A new sender is made on each call, carrying the given countdown and send listeners.
		SmsCodeSender sms = new SmsCodeSender(onCountDownListener);
		sms.setOnSendSmsCodeListener(l);
		// 判断用户名是否相同，避免不必要的请求
		if (userName.equals(username) && mobile != null && mobile.length() > 0) {
			sms.sendSmsCode(false, 13, mobile, userid);
		} else {
			// The name is stored before the lookup returns, and the previous user's mobile and id
			// are dropped, so a failed lookup leaves no other user's number for this name.
			username = userName;
			mobile = null;
			userid = null;
			if (l != null) {
				l.onRequestStartSendSms();
			}
			Map<String, Object> postData = new HashMap<String, Object>();
			postData.put("UserName", userName);
			UserTask.getUserinfoByUsername(postData, new MCallBack() {
				public void onCompleted(int result, String msg,
						HashMap<String, Object> data) {
					if (result == 0) {
						// On success data is expected to hold Mobile and UserID; caching them here
						// lets a later Save and a repeat send with the same name reuse them.
						mobile = data.get("Mobile").toString();
						userid = data.get("UserID").toString();
						// 获取手机号码成功，发送短信
						sms.sendSmsCode(false, 13, mobile, userid);
					} else {
						if (l != null) {
							l.onSendSmsCodeCompleted(false, msg);
						}
					}
				}
			});
		}
	}
}
