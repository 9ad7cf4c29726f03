package com.ct108.sdk.qh360;

import android.util.Log;

import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.plugin.TcyPlugin;
import com.ct108.plugin.callback.TcySDKListener;
import com.ct108.sdk.usercenter.ActionCallback;
import com.ct108.sdk.usercenter.UserData;

import java.util.Hashtable;

/**
 * 用户中心的操作结果转为游戏的TcySDKListener回调
 */
public class UserSdkCallback implements ActionCallback {
	private static final String TAG = "UserSdkCallback";

	@Override
	public void onCompleted(int action, int state, String msg) {
		Log.d(TAG, "action:" + action + "\t state:" + state + "\t msg:" + msg);
		switch (action) {
		case ActionCallback.Login:
			if (state == 0) {
				UserData user = UserData.getInstance();
				String name = user.getUserName() == null ? "" : user.getUserName();
				String token = user.getToken() == null ? "" : user.getToken();
				TcyPlugin.getInstance().setUserInfo(user.getUserId(), name, token);
				Hashtable<String, String> extra = new Hashtable<String, String>();
				extra.put("userid", String.valueOf(user.getUserId()));
				extra.put("name", name);
				extra.put("token", token);
				callback(TcySDKListener.LOGIN_SUCCESSED, msg, extra);
			} else {
				callback(TcySDKListener.LOGIN_FAILED, msg, null);
			}
			break;
		case ActionCallback.Modify_sex:
			callback(state == 0 ? TcySDKListener.MODIFYSEX_SUCCESS
					: TcySDKListener.MODIFYSEX_FAILED, msg, null);
			break;
		case ActionCallback.Modify_name:
			callback(state == 0 ? TcySDKListener.MODIFYNAME_SUCCESS
					: TcySDKListener.MODIFYNAME_FAILED, msg, null);
			break;
		case ActionCallback.Modify_passwordbypassword:
		case ActionCallback.Modify_passwordbyphone:
		case ActionCallback.Modify_passwordbyHI:
			callback(state == 0 ? TcySDKListener.MODIFYPASSWORD_SUCCESS
					: TcySDKListener.MODIFYPASSWORD_FAILED, msg, null);
			break;
		case ActionCallback.Register:
			callback(state == 0 ? TcySDKListener.REGISTER_SUCCEES
					: TcySDKListener.REGISTER_FAILED, msg, null);
			break;
		case ActionCallback.Click_CustomerService:
			callback(TcySDKListener.CLICK_CUSTOMERSERVICE, msg, null);
			break;
		default:
			// 绑定手机、解绑手机、发送短信没有对应的回调码
			break;
		}
	}

	private void callback(int code, String msg, Hashtable<String, String> extra) {
		TcyListenerWrapper.getInstance().onCallback(code, msg, extra);
	}
}
