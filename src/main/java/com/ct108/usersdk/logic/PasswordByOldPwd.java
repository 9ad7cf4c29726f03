/*
 * Password change authorised by the current password. It adds a non-empty old-password check after
 * the base checks, sends the old and new passwords with the signed-in user's id, and reports under
 * Modify_passwordbypassword.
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
 * 通过原来密码修改密码类
 * 
 */
public class PasswordByOldPwd extends Password {
	
	private String oldPwd;

	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}

	public PasswordByOldPwd(Context context, String userName, String newPassword) {
		super(context, userName, newPassword);
	}

	@Override
	public int getOperateCode() {
		return ActionCallback.Modify_passwordbypassword;
	}

	@Override
	protected void Update() {
		// 根据原来的密码修改
		Map<String, Object> postData = new HashMap<String, Object>();
		// The request carries the UserData user id, not the name given to this object; that name
		// is only validated.
		postData.put("UserID", UserData. getInstance().getUserId());
		postData.put("UserIP", Utility.getIpAddress(context));
		postData.put("Password", oldPwd);
		postData.put("newPassword", newPassword);
		postData.put("AppId", ConfigReader.getInstance().getGameAppId(Ct108UserSdk.getGameID()));

		UserTask.updatePasswordByUserInfo(postData, this);
	}

	protected boolean isVaildInfo() {

		boolean result = false;

		if (super.isVaildInfo()) {

			// Only presence is checked locally; the value itself goes out as Password in the
			// request.
			if (oldPwd == null || oldPwd.length() == 0) {
				doCallback(false, "原密码不能为空");
				return result;
			}
			result = true;
		}
		return result;
	}

}
