/*
 * Sends username and gender changes for the current user to the user service and, on success,
 * updates the locally cached UserData to match. Each update method stores its new value and
 * listener in fields, then hands the request to UserTask with an inner callback. That callback
 * reads those fields when the reply arrives. A second call of the same kind before the reply
 * replaces the stored value, so the callback applies whichever value was set last.
 */
package com.ct108.usersdk.logic;

import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.ActionCallback;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnModifySexListener;
import com.ct108.usersdk.listener.OnModifyUsernameListener;

import java.util.HashMap;
import java.util.Map;

public class UserInfoHelper {
	/**
	 * 男
	 */
	public static final int SEX_MALE = 0;
	/**
	 * 女
	 */
	public static final int SEX_FEMALE = 1;

	/**
	 * These four fields hold the pending request's value and listener until its callback runs.
	 */
	private OnModifyUsernameListener namelistener;
	private OnModifySexListener sexlistener;
	private int sex;
	private String name;

	/**
	 * Both the old and new names are sent, with the old one read from UserData before any change.
	 */
	@SuppressWarnings("static-access")
	public void updateUsername(String username, OnModifyUsernameListener listener) {
		name = username;
		namelistener = listener;
		Map<String, Object> postData = new HashMap<String, Object>();
		postData.put("UserID", UserData.getInstance().getUserId());
		postData.put("OldUserName", UserData.getInstance().getUserName());
		postData.put("NewUserName", username);
		UserTask.updateUserName(postData, new callBack());
	}

	/**
	 * The sex value is sent as given. SEX_MALE and SEX_FEMALE are the defined values, and no range
	 * check happens here.
	 */
	@SuppressWarnings("static-access")
	public void updateUserGender(int sex, OnModifySexListener listener) {
		sexlistener = listener;
		this.sex = sex;
		Map<String, Object> postData = new HashMap<String, Object>();
		postData.put("UserID", UserData.getInstance().getUserId());
		postData.put("Sex", sex);
		UserTask.updateSex(postData, new sexCallBack());
	}

	private class callBack implements MCallBack {
		@Override
		public void onCompleted(int result, String msg, HashMap<String, Object> paramMap) {
			// Stays false unless both the transport result and StatusCode are 0.
			boolean issucceed = false;
			if (result == 0) {
				// 本地修改用户名成功
				if ((Integer) paramMap.get("StatusCode") == 0) {
					issucceed = true;
					// The saved password is looked up under the old name, which UserData still
					// holds at this point, so setUserName must run only afterwards.
					Ct108UserUtils.setUserNameAndPassword(name, UserContext
							.getUserByName(UserData.getInstance().getUserName()).getPassword(), UserData
							.getInstance().getUserId(), true);
					UserData.getInstance().setUserName(name);
				}
			}
			if (namelistener != null) {
				namelistener.onModifyUsernameCompleted(issucceed, msg);
			}
			// Reported with the raw result, whether or not StatusCode was 0.
			Ct108UserSdk.onActionCallback(ActionCallback.Modify_name,
					result, msg);
		}
	}

	private class sexCallBack implements MCallBack {
		@Override
		public void onCompleted(int result, String msg, HashMap<String, Object> paramMap) {
			boolean issucceed = false;
			if (result == 0) {
				// 本地修改性别成功
				if ((Integer) paramMap.get("StatusCode") == 0) {
					issucceed = true;
					UserData.getInstance().setSex(sex);
				}
			}
			if (sexlistener != null) {
				sexlistener.onModifySexCompleted(issucceed, msg);
			}
			// Reported with the raw result; issucceed needs both result 0 and StatusCode 0.
			Ct108UserSdk.onActionCallback(ActionCallback.Modify_sex, result, msg);
		}
	}
}
