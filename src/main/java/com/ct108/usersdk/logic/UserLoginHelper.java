/*
 * Logs a user in through the user service, shows a loading indicator during the request, and
 * stores the returned account data locally on success. It extends BaseDialog, which supplies the
 * context and the loading calls. Every login overload funnels into the five-argument login, which
 * resolves the game ID, builds the request and passes an OnLoginCallback holding the password. The
 * callback saves the session into UserData and Ct108UserUtils, notifies the listener and reports
 * the Login action. On failure it flags whether a verification code is needed and may open an
 * activation dialog.
 */
package com.ct108.usersdk.logic;

import android.content.Context;

import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.usercenter.ActionCallback;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.MemberInfo;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnLoginCompletedListener;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.ui.BaseDialog;

import java.util.HashMap;
import java.util.Map;

public class UserLoginHelper extends BaseDialog {

	public void setLoginCompleted(OnLoginCompletedListener callback) {
		loginCallback = callback;
	}

	/**
	 * Set to true once the server returns status 20120, 20121 or 20122. It is never reset here, so
	 * it stays true for later logins on this instance.
	 */
	boolean isneedCode;

	private OnLoginCompletedListener loginCallback;

	/**
	 * Passes null as the second BaseDialog argument. The inherited context is used for UserContext
	 * and the recommender lookup.
	 */
	public UserLoginHelper(Context context) {
		super(context, null);
	}

	public boolean isNeedVerifyCode() {
		return isneedCode;
	}

	/**
	 * 登录本地最后一个有效账号，不存在账号时回调登录失败。
	 */
	public void loginLastUser() {
		// 获取当前账号数据
		UserContext usercontext = new UserContext(context);
		MemberInfo currentuser = usercontext.getCurrentuser();
		if (currentuser == null) {
			// 账号不存在，回调登录失败
			Ct108UserSdk.onActionCallback(ActionCallback.Login,
					-1, "登录失败：未能获取用户账号信息");
		} else {
			// 存在本地账号，则直接登录
			login(currentuser.getName(), currentuser.getPassword());
		}
	}

	/**
	 * 登陆用户到指定游戏。
	 * 
	 * @param gameID
	 *            指定的游戏编号
	 * @param username
	 *            用户账号
	 * @param userpwd
	 *            用户密码
	 */

	public void login(int gameID, String username, String userpwd, String code,
			String codeid) {

		// A positive gameID also becomes the SDK's current game, while zero or a negative value
		// falls back to the current one. Example: login("name", "pwd") passes 0, so the stored
		// game ID is used.
		if (gameID > 0) {
			Ct108UserSdk.setGameID(gameID);
		} else {
			gameID = Ct108UserSdk.getGameID();
		}

		Map<String, Object> postData = new HashMap<String, Object>();

		postData.put("AppId", ConfigReader.getInstance().getGameAppId(gameID));
		postData.put("UserName", username);
		postData.put("Password", userpwd);
		// VerifyCode and CodeID are null from the two-argument overload and are filled only by the
		// four- and five-argument forms.
		postData.put("VerifyCode", code);
		postData.put("CodeID", codeid);
		postData.put("RecommenderID",
				PackageUtils.getTcyRecommender(context, gameID));

		if (Ct108UserSdk.getExtInfo() != null) {
			postData.put("StatExtInfo", Ct108UserSdk.getExtInfo());
		}

		// Loading is shown before the request and hidden first thing in the callback, on both
		// outcomes.
		showLoading();
		com.ct108.sdk.user.UserTask.loginUserName(postData,new OnLoginCallback(userpwd));
	}

	/**
	 * 登录用户。
	 * 
	 * @param username
	 *            用户名称
	 * @param userpwd
	 *            用户密码
	 */
	public void login(String username, String userpwd) {
		login(0, username, userpwd, null, null);
	}

	public void login(String username, String userpwd, String code, String codeid) {
		login(0, username, userpwd, code, codeid);
	}

	private final class OnLoginCallback implements
			MCallBack {
		/**
		 * Receives the password passed to login, which is stored as the UserData token and saved
		 * with the user name.
		 */
		private String token;

		public OnLoginCallback(String token) {

			this.token = token;
		}

		@Override
		public void onCompleted(int result, String msg,
				HashMap<String, Object> paramMap) {
			hideLoading();
			if (result == 0) {
				// 无错误 服务器已处理
				int userId = (Integer) paramMap.get("UserID");
				String userName = (String) paramMap.get("UserName");
				UserData.getInstance().setUserData(paramMap);// 将账号相关信息存储到本地
				UserData.getInstance().setToken(token);
				UserData.UserLoginSuccessed(paramMap);

				Ct108UserUtils.setUserNameAndPassword(userName, token, userId,
						true);
				// 将本地账号信息返回
				if (loginCallback != null) {
					loginCallback.onLoginCompleted(0, null, paramMap);
				}
				Ct108UserSdk.SetLastLoginSucceed(true);

				// The access token and expiry are stored after the listener has been notified, so
				// the listener runs before UserData holds them.
				UserData.getInstance().setAccessToken(
						(String) paramMap.get("AccessToken"));
				UserData.getInstance().setExpiredTimestamp(
						(String) paramMap.get("ExpiredTimestamp"));
			} else {
				// Stays -1 when StatusCode is missing or not an Integer, so such a failure never
				// sets isneedCode.
				int statuscode = -1;
				try {
					statuscode = (Integer) paramMap.get("StatusCode");

				} catch (Exception e) {
					e.printStackTrace();
				}
				// 登录失败 异常
				if (statuscode == 20120 || statuscode == 20121
						|| statuscode == 20122) {
					isneedCode = true;
				}
				if (loginCallback != null) {
					loginCallback.onLoginCompleted(-1, msg, paramMap);
				}
				// 得到提示 账号需要激活
				if (msg != null
						&& msg.equalsIgnoreCase("账号需要激活")) {
					String ActiveUrl = (String) paramMap.get("ActiveUrl");

					HashMap<String, Object> extras = new HashMap<String,Object>();
					extras.put("ActiveUrl", ActiveUrl);
					DialogHelper.showUserDialog(
							"DIALOG_USER_ACTIVITY", extras);
					// An account needing activation shows the activation dialog and returns early,
					// so neither SetLastLoginSucceed(false) nor the Login action is reported.
					return;
				}
				Ct108UserSdk.SetLastLoginSucceed(false);
			}
			// Reached on success and on any failure other than activation, with the result passed
			// to the SDK as received.
			Ct108UserSdk.onActionCallback(ActionCallback.Login, result,
					msg);
		}
	}
}
