/*
 * Holds the logged-in account's profile and token in one process-wide instance that getInstance
 * creates lazily. setUserData fills the fields from a map. UserLoginSuccessed then marks the user
 * as logged in and uses the user type already set to decide whether to keep a third-party token.
 * onLogin logs in again with the last saved account and reports early failures through
 * Ct108UserSdk.onActionCallback.
 */
package com.ct108.sdk.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.user.MCallBack;
import com.ct108.usersdk.listener.OnLoginCompletedListener;
import com.ct108.usersdk.logic.UserLoginHelper;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地用户信息
 * 
 */
public class UserData {

	private String AccessToken;
	private String ExpiredTimestamp;
	
	public String getAccessToken() {
		return AccessToken;
	}

	public void setAccessToken(String accessToken) {
		AccessToken = accessToken;
	}

	public String getExpiredTimestamp() {
		return ExpiredTimestamp;
	}

	public void setExpiredTimestamp(String expiredTimestamp) {
		ExpiredTimestamp = expiredTimestamp;
	}
	
	private UserData(){};
	
	private int userId;// 用户id

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	private String userName;// 用户名

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	private static UserData mInstance;// 唯一实例
	
	public static UserData getInstance(){
		if (mInstance==null) {
			mInstance = new UserData();
		}
		return mInstance;
	}
	
	/**
	 * A null or empty map changes nothing. Otherwise the map must contain UserID, UserName,
	 * IsVerifiedMobile, Sex, UserType and IsOneKeyRegHardInfo, because unboxing or calling
	 * toString on a missing value throws NullPointerException. HandPhone may be absent, in which
	 * case it becomes null.
	 */
	public void setUserData(Map<String, Object> userData) {
		if (userData != null && !userData.isEmpty()) {
			userId = (Integer) userData.get("UserID");
			userName = userData.get("UserName").toString();
			String pwd = (String) userData.get("Password");
			// An empty or missing Password keeps the earlier token instead of clearing it.
			if (pwd != null && !TextUtils.isEmpty(pwd)) {
				token = pwd;
			}
			mobile = (String)userData.get("HandPhone");
			isBindMobile=(Boolean)userData.get("IsVerifiedMobile");
			sex = (Integer)userData.get("Sex");
			userType = (Integer)userData.get("UserType");
			isCurrentMobileRegUser=(Boolean)userData.get("IsOneKeyRegHardInfo");
		}
	}
	
	private boolean isLogined = false;
	/**
	 * The userType value that UserLoginSuccessed treats as a third-party account.
	 */
	public final static int THIRD_USER=64;
	private String thirdUserToken;
	  
	/**
	 * Must run after setUserData, because the third-party check reads userType. For type 64 the
	 * map's Password entry is stored as thirdUserToken.
	 */
	public static void UserLoginSuccessed(HashMap<String, Object> userData){
		// 用户登录成功
		if(getInstance().getUserType() == THIRD_USER){
			getInstance().thirdUserToken = (String)userData.get("Password");
		}
		getInstance().isLogined = true;
	}
	
	/**
	 * If there is no saved user or the name is empty, it reports Login with state -1 to the SDK
	 * callback and never calls cb.
	 */
	public static void onLogin(Context context, final MCallBack cb) {
		UserInfo user = Ct108UserUtils.getLastUserInfo();
		if (user == null) {
			Ct108UserSdk.onActionCallback(ActionCallback.Login, -1, "未找到用户信息");
			return;
		}

		String userName = user.getName();

		if (userName == null || TextUtils.isEmpty(userName)) {
			Ct108UserSdk.onActionCallback(ActionCallback.Login, -1, "未找到用户信息");
			return;
		}

		String password = user.getPassword();

		UserLoginHelper login = new UserLoginHelper(context);
		login.setLoginCompleted(new OnLoginCompletedListener() {
			@Override
			public void onLoginCompleted(int operCode, String reason, HashMap<String, Object> userData) {
				// Only the operation code reaches cb; the reason and user data are dropped, and a
				// null cb is allowed.
				if (cb != null) {
					cb.onCompleted(operCode, "", null);
				}
			}
		});

		login.login(userName, password);
	}
	
	private String token;
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	
	
	
	private String mobile;// 手机号

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	private boolean isBindMobile;
	public boolean isBindMobile() {
		return isBindMobile;
	}

	public void setBindMobile(boolean isBindMobile) {
		this.isBindMobile = isBindMobile;
	}

	private int sex;
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * Keeps the first three characters and the ninth through eleventh, so "13812345678" becomes
	 * "138*****678". Input shorter than 11 characters gives an empty string, characters past the
	 * eleventh are dropped, and null throws NullPointerException.
	 */
	public static String getHidePhone(String phonenum) {
		if (phonenum.length() < 11) {
			return "";
		}
		String hideNumber = phonenum.substring(0, 3);
		hideNumber += "*****";
		hideNumber += phonenum.substring(8, 11);
		return hideNumber;
	}
	private boolean isCurrentMobileRegUser;
	public boolean isCurrentMobileRegUser() {
		return isCurrentMobileRegUser;
	}

	public void setCurrentMobileRegUser(boolean isCurrentMobileRegUser) {
		this.isCurrentMobileRegUser = isCurrentMobileRegUser;
	}

	private int userType;
	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	
	public boolean getIsLogined()
	{
		return isLogined;
	}
	
	public String getThirdUserToken()
	{
		return thirdUserToken;
	}
}
