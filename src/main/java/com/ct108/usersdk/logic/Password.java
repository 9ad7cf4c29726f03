/*
 * Base flow for changing a password; subclasses supply the request and the action code. Save runs
 * isVaildInfo and tells the listener that saving starts. It then calls the subclass Update, which
 * sends the request with this object as callback, so the reply arrives in onCompleted. Every
 * outcome, validation failures included, goes through doCallback to both the listener and the SDK
 * action callback.
 */
package com.ct108.usersdk.logic;

import android.content.Context;

import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnSetPasswordListener;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

/**
 * 修改密码基类
 * 
 * 
 */
public abstract class Password implements MCallBack{

	/** 上下文 */
	protected Context context;

	/** 用户名 */
	protected String username;

	/** 新的密码 */
	protected String newPassword;

	/** 设置密码监听器 */
	protected OnSetPasswordListener onSetPasswordListener;

	public void setOnSetPasswordListener(OnSetPasswordListener listener) {
		this.onSetPasswordListener = listener;

	}

	/**
	 * 执行回调
	 * 
	 * @param ishandle
	 * @param msg
	 */
	protected void doCallback(boolean ishandle, String msg) {
		// The SDK gets status 0 on success and -1 on failure, under the code the subclass returns
		// from getOperateCode.
		if (onSetPasswordListener != null) {
			onSetPasswordListener.onSavePwdCompleted(ishandle, msg);
		}
		if (ishandle) {
			Ct108UserSdk.onActionCallback(getOperateCode(), 0, msg);
		} else {
			Ct108UserSdk.onActionCallback(getOperateCode(), -1, msg);
		}
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setNewPassword(String newpwd) {
		newPassword = newpwd;
	}

	public Password(Context context, String userName, String newPassword) {
		this.context = context;
		this.username = userName;
		this.newPassword = newPassword;
	}

	/**
	 * 保存新密码
	 */
	public void Save() {
		if (isVaildInfo()) {
			// 开始保存
			if (onSetPasswordListener != null) {
				onSetPasswordListener.onRequestStartSavePwd();
			}
			Update();
		}
	}

	protected abstract void Update();

	/**
	 * Stops at the first failed check and reports it through doCallback, so Save sends no request;
	 * subclasses run this first and add their own checks.
	 */
	protected boolean isVaildInfo() {

		boolean result = false;

		if (username == null || username.trim().length() == 0) {
			doCallback(false, "用户名不能为空");
			return result;
		} else if (!Utility.isVaildName(username)) {
			doCallback(false, "用户名不符合规则");
			return result;
		}
		if (!Utility.isVaildPassword(newPassword)) {
			doCallback(false, "新密码格式不符合邀请");
			return result;
		}

		return result = true;
	}

	/**
	 * 事件完成后的回调用
	 */
	public void onCompleted(int result, String msg,
			HashMap<String, Object> data) {

		// Success needs both a zero result and a zero Integer StatusCode in data; anything else is
		// reported with the server's msg.
		if (result == 0
				&& (Integer) data.get("StatusCode") == 0) {// 成功

			Ct108UserUtils.setUserNameAndPassword(username, newPassword,
					UserData.getInstance().getUserId(), true);
			UserData.getInstance().setToken(newPassword);
			doCallback(true, "修改密码成功");
			AfterSuccessed();
		} else {// 失败
			doCallback(false, msg);
		}
	}

	/**
	 * Runs only after a successful change, once the callbacks are made; the base version does
	 * nothing.
	 */
	protected void AfterSuccessed() {
	}

	/**
	 * 获取操作流程
	 * 
	 * @return
	 */
	public abstract int getOperateCode();
}
