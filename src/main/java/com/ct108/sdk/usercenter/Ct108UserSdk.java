/*
 * Exposes static entry points that a game calls to open user dialogs and to read login state. Most
 * entry points pass a dialog key string to DialogHelper.showUserDialog, and the same keys appear
 * as @InjectHandlerEvent names on UserCenter methods. AutoLogin and ShowLoginDialog store the game
 * id and stat info in static fields, which getGameID and getExtInfo later read. init must run
 * before onActionCallback can deliver anything, because results go to the callback held by the
 * single instance.
 */
package com.ct108.sdk.usercenter;

import android.util.Log;
import android.widget.Toast;

import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提供给游戏的接口
 *
 */
public class Ct108UserSdk {
	private final static String TAG = "Ct108UserSdk";
	
	private ActionCallback actioncallback;
	
	private static Ct108UserSdk instance;
	
	private static int gameid = 0;
	private static JSONObject extinfo = null;
	
	/**
	 * 初始化
	 */
	public static synchronized void init(final ActionCallback actioncallback) {
		if (instance!=null) {
			instance = null;
		}
		
		instance = new Ct108UserSdk();
		
		instance.actioncallback = actioncallback;
		
		Log.d(TAG, "init successful");
	}
	/**
	 * 操作结果回调
	 */
	public static void onActionCallback(final int action,final int state,final String msg){
		if(instance==null||instance.actioncallback==null){
			Log.d(TAG, "init failed, actioncallback = null");
			return;
		}
		instance.actioncallback.onCompleted(action,state,msg);
	}
	
	public static void AutoLogin(int GameID, JSONObject StatExtInfo){
		gameid = GameID;
		extinfo = StatExtInfo;
		// lastloginsucceed starts as true, so until SetLastLoginSucceed(false) is called this
		// opens the auto-login dialog. After a reported failure it opens the account-switch dialog
		// instead.
		if(Ct108UserSdk.lastloginsucceed)
			DialogHelper.showUserDialog("DIALOG_USER_AUTOLOGIN");
		else DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
	}

	public static void ShowLoginDialog(){
		DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
	}
	
	public static void ShowLoginDialog(int GameID, JSONObject StatExtInfo)
	{
		gameid = GameID;
		extinfo = StatExtInfo;
		DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
	}
	
	/**
	 * The map keys UserName and Password are the same names as the intent extras that
	 * UserCenter.loginByUserInfo reads.
	 */
	public static void LoginByUserinfo(String username,String password){
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("UserName", username);
		map.put("Password", password);
		DialogHelper.showUserDialog("DIALOG_USER_LOGINBYUSERINFO", map);
	}
	
	public static void ShowUserCenter(){
		DialogHelper.showUserDialog("DIALOG_USER_CENTER");
	}
	
	public static void ShowModifyNameDialog(){
		DialogHelper.showUserDialog("DIALOG_USER_MODIFYNAME");
	}
	
	/**
	 * The bound-mobile check runs first, so a user with a bound phone who also registered on this
	 * device gets the phone dialog. Only users without a bound mobile who are flagged as device
	 * registrations reach the hardware-info dialog.
	 */
	public static void ShowModifyPasswordDialog(){
		if(UserData.getInstance().isBindMobile()){
			DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYPHONE");
		}else if(UserData.getInstance().isCurrentMobileRegUser()){
			DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYHARDINFO");
		}else{
			DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYPASSWORD");
		}
	}
	
	public static void ShowBindUnbindPhoneDialog(){
		if(UserData.getInstance().isBindMobile()){
			DialogHelper.showUserDialog("DIALOG_USER_MOBILEBINDED");
		}else{
			DialogHelper.showUserDialog("DIALOG_USER_MOBILEBIND");
		}
	}
	
	public static void ShowUnbindPhoneDialog(){
		if(UserData.getInstance().isBindMobile()){
			DialogHelper.showUserDialog("DIALOG_USER_MOBILEUNBINDANDBIND");
		}else{
			Ct108Toast.makeText(TcyPluginWrapper.getTopContext(), "该用户未绑定手机，无需解绑", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void ShowModifySexDialog(){
		DialogHelper.showUserDialog("DIALOG_USER_MODIFYSEX");
	}
	
	/**
	 * Concatenating with an empty string turns the int id into text, so before any user data is
	 * set this returns "0".
	 */
	public static String GetUserId(){
		return UserData.getInstance().getUserId()+"";
	}
	
	/**
	 * The same concatenation turns a null user name into the text "null".
	 */
	public static String GetUserName(){
		return UserData.getInstance().getUserName()+"";
	}
	
	public static boolean GetIsLogined()
	{
		return UserData.getInstance().getIsLogined();
	}
	
	private static boolean lastloginsucceed = true;
	public static void SetLastLoginSucceed(boolean issucceed){
		lastloginsucceed = issucceed;
	}
	
	public static int getGameID(){
		return gameid;
	}
	
	public static void setGameID(int _gameid){
		gameid = _gameid;
	}
	
	public static JSONObject getExtInfo(){
		return extinfo;
	}
}
