/*
 * Password change identified by the user's name and id plus the device IP, with no old password or
 * SMS code. It reports under the Modify_passwordbyHI action code and takes validation and reply
 * handling from Password.
 */
package com.ct108.usersdk.logic;

import android.content.Context;

import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.Utility;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.ActionCallback;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据硬件信息修改密码类
 * 
 */
public class PasswordByHardInfo extends Password {

	public PasswordByHardInfo(Context context, String userName,
			String newPassword) {
		super(context, userName, newPassword);
	}

	@Override
	public int getOperateCode() {
		return ActionCallback.Modify_passwordbyHI;
	}

	@Override
	protected void Update() {
		// 根据硬件信息修改密码
		Map<String, Object> postData = new HashMap<String, Object>();
		// The user id comes from the signed-in UserData, while the name is whatever was set on
		// this object.
		postData.put("AppId", ConfigReader.getInstance().getGameAppId(Ct108UserSdk.getGameID()));
		postData.put("UserName", username);
		postData.put("UserID", UserData. getInstance().getUserId());
		postData.put("UserIP", Utility.getIpAddress(context));
		postData.put("newPassword", newPassword);
		UserTask.resetPasswordByHardInfo(postData, this);
	}

}
