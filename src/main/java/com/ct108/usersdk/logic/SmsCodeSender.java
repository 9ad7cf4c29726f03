/*
 * Requests SMS verification codes from the user service and enforces a resend wait per code
 * category through Countdown. A request is checked first. Its server code type (7, 4 or 13) is
 * then mapped to a local category in smsType, and it gets an operator key, which is the user ID or
 * the mobile. No send happens while a Countdown for that category is still running for the same
 * operator. The class is its own MCallBack, so the server reply lands in onCompleted. That method
 * reads the smsType and operator fields set by the last request and starts a new Countdown on
 * success, so one request should finish before the next starts on the same instance.
 */
package com.ct108.usersdk.logic;

import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.ActionCallback;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.tools.Countdown;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;
import java.util.Map;

public class SmsCodeSender implements MCallBack {

	/**
	 * 绑定手机时发送验证码
	 */
	public static final int TYPE_BINDPHONE = 0;

	/**
	 * 解绑手机时发送验证码
	 */
	public static final int TYPE_UNBINDPHONE = 1;

	/**
	 * 修改密码时发送验证码
	 */
	public static final int TYPE_MODIFYPASSWORD = 2;

	/**
	 * 注册时发送验证码
	 */
	public static final int TYPE_REGISTER = 3;

	private OnSendSmsCodeListener onSendSmsCodeListener;
	/**
	 * The value -1 means no valid category. It is set by paserSmsType or SendRegisterSmsCode and
	 * read back in onCompleted to key the new Countdown.
	 */
	private int smsType = -1;
	/**
	 * Identifies whose countdown is running: the user ID for unbind and password change, the
	 * mobile otherwise. A different operator in the same category may send without waiting.
	 */
	private String operator;
	private OnCountdownListener onCountDownListener;
	public void setOnSendSmsCodeListener(OnSendSmsCodeListener onSendSmsCodeListener) {
		this.onSendSmsCodeListener = onSendSmsCodeListener;
	}

	/**
	 * Every outcome, success or failure, reaches the listener and is also reported to the SDK
	 * as Send_sms.
	 */
	private void doCompleted(boolean successed, String msg) {
		if (onSendSmsCodeListener != null) {
			onSendSmsCodeListener.onSendSmsCodeCompleted(successed, msg);
		}
		// The SDK receives only 0 or -1 here, whatever code the server returned.
		Ct108UserSdk.onActionCallback(ActionCallback.Send_sms,
				successed ? 0 : -1, msg);
	}
	/**
	 * This listener is handed to every Countdown this sender creates or reattaches to, so the UI
	 * keeps receiving ticks.
	 */
	public SmsCodeSender(OnCountdownListener onCountDownListener) {
		this.onCountDownListener = onCountDownListener;
	}

	public void sendSmsCode(boolean isLogined, int smsCodeType, String mobile, String userid) {
		// 首先判断用户本地信息是否正常
		if (userid == null) {
			doCompleted(false, "未找到用户信息");
			return;
		}
		// 判断操作类型 合理性
		paserSmsType(smsCodeType);
		if (smsType == -1) {
			doCompleted(false, "操作类型不存在");
			return;
		} else {
			paserOperator(smsCodeType, mobile, userid);
			if (onSendSmsCodeListener != null)
				onSendSmsCodeListener.onBerforSendSms();
			// 判断是否需要重新计数了
			Countdown countDown = Countdown.get(smsType);
			// A new send is allowed when no countdown exists for this category, when it has run
			// out, or when it was started for another operator. Example: code 4 with the same
			// userid while Countdown.get(1) still runs gives a "wait N seconds" failure and no
			// request.
			if (countDown == null || countDown.isOverTime() || countDown.isChangeOperator(operator)) {
				// 直接发送短信验证码
				doSend(isLogined, smsCodeType, mobile, userid);
			} else {
				if (countDown != null) {
					doCompleted(false, "请等待" + countDown.getCount() + "秒重新获取短信验证码");
					// Reattaches this sender's listener so the running countdown keeps updating
					// the current UI.
					countDown.setOnCountDownListener(onCountDownListener);
				}			}
		}

	}
	/**
	 * In the registration variant the mobile is the operator and no user ID is needed. The phone
	 * format is checked only once the countdown allows a send. smsType is set before the checks so
	 * that onCompleted keys the new Countdown under TYPE_REGISTER.
	 */
	public void SendRegisterSmsCode(String mobile) {
		smsType = TYPE_REGISTER;
		Countdown countDown = Countdown.get(smsType);
		if (countDown == null || countDown.isOverTime() || countDown.isChangeOperator(mobile)) {
			// 直接发送短信验证码
			if(!Utility.isVaildPhonenumber(mobile)){
				doCompleted(false, "手机号格式不正确");
				return;
			}
			// Set before the request so that onCompleted creates the countdown for this mobile.
			operator = mobile;
			if (onSendSmsCodeListener != null) {
				onSendSmsCodeListener.onBerforSendSms();
				onSendSmsCodeListener.onRequestStartSendSms();
			}
			// The register request sends RegFrom instead of AppId and carries no UserID or
			// VerifyCodeType.
			Map<String, Object> postData = new HashMap<String, Object>();
			postData.put("RegFrom", ConfigReader.getInstance().getGameAppId(Ct108UserSdk.getGameID()));
			postData.put("Mobile", mobile);
			UserTask.registerSendSmsCode(postData, this);
			}		else {
			if (countDown != null) {
				doCompleted(false, "请等待" + countDown.getCount() + "秒重新获取短信验证码");
				countDown.setOnCountDownListener(onCountDownListener);			}
		}
	}

	/**
	 * isLogined picks between the logged-in and not-logged-in send endpoints. VerifyCodeType
	 * carries the raw server code (7, 4 or 13), not the local category.
	 */
	private void doSend(boolean isLogined, int smsCodeType, String mobile, String userid) {
		if (onSendSmsCodeListener != null) {
			onSendSmsCodeListener.onRequestStartSendSms();
		}
		Map<String, Object> postData = new HashMap<String, Object>();
		postData.put("Mobile", mobile);
		postData.put("AppId", ConfigReader.getInstance().getGameAppId(Ct108UserSdk.getGameID()));
		postData.put("VerifyCodeType", smsCodeType);
		postData.put("UserID", userid);
		UserTask.sendSmsCode(isLogined ? UserTask.SENDSMS_LOGIN
				: UserTask.SENDSMS_NOLOGIN, postData, this);
	}

	private void paserOperator(int smsCodeType, String mobile, String userid) {
		// 解绑(4)和修改密码(13)以用户ID区分操作者，其余以手机号区分
		if (smsCodeType == 4 || smsCodeType == 13) {
			operator = userid;
		} else {
			operator = mobile;
		}
	}

	private void paserSmsType(int smsCodeType) {
		// 0:绑定时获取验证码 1:解绑时获取验证码 2:修改密码时获取验证码 3:注册时使用
		// 绑定对应验证码类型 7，解绑对应 4，修改密码对应 13
		switch (smsCodeType) {
		case 7:
			smsType = TYPE_BINDPHONE;
			break;
		case 4:
			smsType = TYPE_UNBINDPHONE;
			break;
		case 13:
			smsType = TYPE_MODIFYPASSWORD;
			break;

		default:
			smsType = -1;
			break;
		}
	}

	/**
	 * Success needs both a transport result of 0 and a StatusCode of 0 in paramMap. Only then is a
	 * Countdown started, using the smsType and operator left by the request.
	 */
	@Override
	public void onCompleted(int result, String msg, HashMap<String, Object> paramMap) {
		if (result == 0) {
			if ((Integer) paramMap.get("StatusCode") == 0) {
				doCompleted(true, msg);
				Countdown.createCountDown(onCountDownListener, smsType, operator);
			} else {
				doCompleted(false, msg);
			}
		} else {
			doCompleted(false, msg);
		}

	}

	/**
	 * Static, so the wait for a category can be cleared through Countdown.destoryCountDown without
	 * a sender instance.
	 */
	public static void onDestroy(int smsType) {
		Countdown.destoryCountDown(smsType);
	}
}
