package com.ct108.usersdk.logic;

import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.usersdk.listener.OnGetUserInfoListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码前按用户名查询用户状态（是否绑定手机、是否一键注册）。
 * 构造即发起请求（User/CheckUser），结果通过OnGetUserInfoListener.OnGetUserInfoCompleted返回。
 */
public class GetUserInfoByUserName implements MCallBack {

	private OnGetUserInfoListener listener;

	public GetUserInfoByUserName(String userName, OnGetUserInfoListener listener) {
		this.listener = listener;
		Map<String, Object> postData = new HashMap<String, Object>();
		postData.put("UserName", userName);
		// checkUserinfoByUsername answers with IsBindMobile / IsOneKeyRegHardInfo / MobilePhone,
		// which is what the find-password dialog reads.
		UserTask.checkUserinfoByUsername(postData, this);
	}

	@Override
	public void onCompleted(int result, String msg, HashMap<String, Object> data) {
		boolean successed = result == 0 && data != null;
		if (successed) {
			// JSON null arrives as JSONObject.NULL; the dialog casts and unboxes these values.
			data.put("IsBindMobile", toBoolean(data.get("IsBindMobile")));
			data.put("IsOneKeyRegHardInfo", toBoolean(data.get("IsOneKeyRegHardInfo")));
			Object mobile = data.get("MobilePhone");
			data.put("MobilePhone", mobile == null || JSONObject.NULL.equals(mobile) ? null : mobile.toString());
		}
		if (listener != null) {
			listener.OnGetUserInfoCompleted(successed, msg, successed ? data : null);
		}
	}

	private static Boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return Boolean.valueOf(value != null && "true".equalsIgnoreCase(value.toString()));
	}
}
