/*
 * Changes the signed-in user's name and password in one server request and applies the outcome
 * locally. update keeps the requested values in fields and builds the request from them. It adds
 * the current name and id from UserData, the game's app id and the device IP, then passes itself
 * to UserTask as the callback. onCompleted reads those stored fields, so update should not be
 * called again before the reply arrives. Saved credentials, UserData and the SDK action callbacks
 * follow whichever parts succeeded, and the listener is told last.
 */
package com.ct108.usersdk.logic;

import android.content.Context;

import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.Utility;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.ActionCallback;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnModifyPasswordAndUserNameListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 改密码和用户名类
 * 
 */
public class ModifyPasswordAndUserName implements MCallBack{
	
	private Context context;

	/** 修改密码监听器 */
	private OnModifyPasswordAndUserNameListener listener;
	/** 新的密码 */
	private String newpassword;
	/** 新的用户名 */
	private String newusername;
	/**
	 * The listener may be null; onCompleted then skips it.
	 */
	public ModifyPasswordAndUserName(Context context,
			OnModifyPasswordAndUserNameListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 更新用户名和密码
	 */
	public void update(String newusername, String newpassword) {
		this.newusername = newusername;
		this.newpassword = newpassword;
		Map<String, Object> postData = new HashMap<String, Object>();
		postData.put("NewUserName", newusername);
		postData.put("newPassword", newpassword);
		postData.put("OldUserName", UserData.getInstance().getUserName());
		postData.put("UserID", UserData.getInstance().getUserId());
		postData.put("AppId", ConfigReader.getInstance().getGameAppId(Ct108UserSdk.getGameID()));
		postData.put("UserIP", Utility.getIpAddress(context));
		UserTask.updataUsernameAndPassword(postData, this);
	}

	public void onCompleted(int result, String msg,
			HashMap<String, Object> data) {
		 // Only a zero result sets this to true, so a change where only the name succeeded still
		 // reports false to the listener.
		 boolean issucceed=false;
		if (result != 0) {
			// A nonzero result must come with a Boolean IsUpdateUserNameSuccessed in data, telling
			// whether the name change alone went through.
			boolean isSuccessedUpdateUserName = (Boolean)data.get("IsUpdateUserNameSuccessed");
			if(isSuccessedUpdateUserName){
				// 只有用户名修改成功，密码保持不变
				Ct108UserUtils.setUserNameAndPassword(newusername, 
						UserContext.getUserByName(UserData.getInstance().getUserName()).getPassword(), 
						UserData. getInstance().getUserId(), true);
				// UserData is renamed only after the save above, because that save looks up the
				// stored password under the old name still held in UserData.
				UserData.getInstance().setUserName(newusername);
				// Success is reported for the name change and failure for the password change, so both
				// outcomes reach the app.
				Ct108UserSdk.onActionCallback(ActionCallback.Modify_name, 0,null);
				Ct108UserSdk.onActionCallback(ActionCallback.Modify_passwordbyHI, -1, msg);
			}else{
				Ct108UserSdk.onActionCallback(ActionCallback.Modify_name, -1, msg);
			}
		} else {
			// 保存用户名密码
			issucceed =true;
			// On full success the credentials are saved first, then the token and name in UserData
			// are updated, then both changes are reported.
			Ct108UserUtils.setUserNameAndPassword(newusername, newpassword,
					UserData.getInstance().getUserId(), true);
			UserData.getInstance().setToken(newpassword);
			UserData.getInstance().setUserName(newusername);
			// 成功时对应用回掉
			Ct108UserSdk.onActionCallback(ActionCallback.Modify_passwordbyHI, 0,null);
			Ct108UserSdk.onActionCallback(ActionCallback.Modify_name, 0,null);
		}
		if (listener != null) {

			listener.OnModifyPasswordAndUserNameCompleted(issucceed, msg,data);
		}
	}
}
