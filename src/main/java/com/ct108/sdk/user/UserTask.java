/*
 * Builds JSON request bodies for account operations (login, registration, existence and validity
 * checks, password changes, SMS codes, mobile binding, user-name edits) from caller-supplied maps
 * and posts them through HttpUtils.postJsonResult to paths under ActionUrl.BaseUrlAddress. Each
 * method creates a JsonCallBack that hands the server's reply to a JsonParseUtils routine, which
 * then reports to the caller's MCallBack. Many requests attach a nested block of device
 * identifiers from Utils, which is passed to Utility.makeSignData before being nested. The two
 * verify-image methods differ: they fetch through HttpUtils.getVerifyImage and decode the returned
 * image themselves. No state is kept between calls, so the methods can be called in any order.
 */
package com.ct108.sdk.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.ct108.sdk.Utils;
import com.ct108.sdk.common.ActionUrl;
import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.Utility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, and each call builds its own request object and
 * callback.
 */
public class UserTask {

	/**
	 * Selector for sendSmsCode; only the value 0 switches it to the no-login endpoint, and every
	 * other int, including SENDSMS_LOGIN, goes to the logged-in endpoint.
	 */
	public static final int SENDSMS_NOLOGIN = 0;
	public static final int SENDSMS_LOGIN = 1;
	
	 /**
	  * Decides whether a login or lookup string is sent as "Mobile" or as "UserName". Only the
	  * length and the first two characters are checked, so the other nine characters are not
	  * tested for digits. A null argument throws NullPointerException from length().
	  */
	 private static boolean isMobile(final String mobile) {
         boolean flag = false;
         //验证格式
         if (mobile.length() == 11) {
        	 // Worked cases: "13812345678" has 11 characters and prefix "13", so it returns true.
        	 // "12812345678" has prefix "12" and returns false. "1381234567" has 10 characters, so
        	 // the prefix is never examined and the result is false.
        	 String prefix = mobile.substring(0, 2);
        	 if (prefix.equals("13") || prefix.equals("15") || prefix.equals("18") || prefix.equals("14") || prefix.equals("17")) {
        		 flag = true;
        	 }
         } 
         return flag;
    }
	
	/**
	 * Posts to login/authorize, and JsonParseUtils.getLoginInfo turns the reply into the MCallBack
	 * result. The map must hold either "UserName" or an Integer "UserID"; "Password" and "AppId"
	 * are copied as given. Optional keys ("StatExtInfo", "VerifyCode", "CodeID", "RecommenderID")
	 * are added only when present.
	 */
	public static void loginUserName(Map<String, Object> inMap, final MCallBack mCallBack) {
		JSONObject object = new JSONObject();
		
		try {
			// A UserName that passes isMobile is sent under "Mobile" instead, so a phone number
			// typed into the name field logs in by mobile.
			if (inMap.containsKey("UserName")) {
				String userName = (String) inMap.get("UserName");
				if(isMobile(userName)){
					object.put("Mobile", userName);
				}else{
					object.put("UserName", userName);
				}
			}else {
				// Unboxing the map value means that, when "UserName" is absent, a missing "UserID"
				// throws NullPointerException and a non-Integer value throws ClassCastException.
				// Neither is caught by the JSONException handler, so the exception reaches the
				// caller.
				int userid = (Integer)inMap.get("UserID");
				object.put("UserID", userid);
			}
			object.put("Password", inMap.get("Password"));
			object.put("AppId", inMap.get("AppId"));
			// A configured download group of 0 is replaced with 6, so the server always receives a
			// non-zero DownloadGroup. For example, a config value of 0 sends 6, and a value of 12
			// sends 12.
			int downloadGroup = ConfigReader.getInstance().getDownGroupId();
			if (downloadGroup == 0) {
				downloadGroup = 6;
			}
			object.put("DownloadGroup",downloadGroup);
			// The key is added only when its value is non-null, so a missing or null StatExtInfo
			// leaves the field out of the body.
			Object statObj = inMap.get("StatExtInfo");
			if (statObj != null) {
				object.put("StatExtInfo", statObj);
			}
			// Device identifiers gathered from Utils form the "MobileHardInfo" block.
			// Utility.makeSignData runs on this inner object before it is nested, and again on the
			// outer object after all other fields are in place.
			JSONObject obj  = new JSONObject();
			obj.put("WifiID", Utils.getWifiId());
			obj.put("SystemID", Utils.getSystemId());
			obj.put("ImeiID", Utils.getImei());
			obj.put("ImsiID", Utils.getImsi());
			obj.put("SimSerialNO", Utils.getSimSerialNumber());
			Utility.makeSignData(obj);
			
			object.put("MobileHardInfo", obj);
			
			// containsKey is tested rather than the value, so a key mapped to null still reaches
			// put. Under org.json, put with a null value removes the entry, so the field is still
			// omitted from the body.
			if (inMap.containsKey("VerifyCode")) {
                object.put("VerifyCode", inMap.get("VerifyCode"));
            }
			if (inMap.containsKey("CodeID")) {
                object.put("CodeID", inMap.get("CodeID"));
            }
			
			// A fixed Version string is sent with every login request; it does not come from the
			// caller's map.
			object.put("Version", "20150821");
            if (inMap.containsKey("RecommenderID")) {
                object.put("RecommenderID", inMap.get("RecommenderID"));
            }
            // Called last, after every field, including the optional ones, has been put, so the
            // outer object is complete when makeSignData sees it.
            Utility.makeSignData(object);
            
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析异常", null);
		}
		
		// The server's reply is handed to JsonParseUtils.getLoginInfo, which decides what the
		// caller's MCallBack receives.
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				JsonParseUtils.getLoginInfo(mCallBack, retCode, desc, data);
			}
		};
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "login/authorize", object, callBack);
	}
	
    /**
     * Registers through the same Register/Register endpoint as registerUserInfo and
     * registerMobile, but sends no user name, mobile or password. Unlike registerUserInfo, the
     * outer object is not passed to Utility.makeSignData; only the hardware block is.
     */
    public static void  registerOneKey(Map<String, Object> inMap, final MCallBack mCallBack) {
        JSONObject object = new JSONObject();
        
        try {
            // Keys missing from the map give null, and org.json's put drops the field, so any
            // absent registration attribute is simply left out of the body.
            object.put("RegFrom", inMap.get("RegFrom"));
            object.put("RegIP", inMap.get("RegIP"));
            object.put("UserType", inMap.get("UserType"));
            object.put("Sex", inMap.get("Sex"));
            object.put("OSName", inMap.get("OSName"));
            object.put("DownloadGroup",inMap.get("DownloadGroup"));
            object.put("RecommenderID", inMap.get("RecommenderID"));
            
            JSONObject obj  = new JSONObject();
            obj.put("WifiID", Utils.getWifiId());
            obj.put("SystemID", Utils.getSystemId());
            obj.put("ImeiID", Utils.getImei());
            obj.put("ImsiID", Utils.getImsi());
            obj.put("SimSerialNO", Utils.getSimSerialNumber());
            Utility.makeSignData(obj);
            
            object.put("MobileHardInfo", obj);
            
        } catch (JSONException e) {
            e.printStackTrace();
            mCallBack.onCompleted(-3, "数据解析异常", null);
        }
         
        JsonCallBack callBack = new JsonCallBack() {
             
            @Override
            public void onFinish(int retCode, String desc, JSONObject data) {
                // Each of the three registration variants passes the reply to
                // JsonParseUtils.getRegisterInfo, so they share one result format.
                JsonParseUtils.getRegisterInfo(mCallBack, retCode, desc, data);
            }
        };
         
        HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "Register/Register", object, callBack);
    }
	
	/**
	 * Registers with a user name and password, posting to the same Register/Register endpoint as
	 * the other two registration methods.
	 */
	public static void registerUserInfo(Map<String, Object> inMap,final MCallBack mCallBack) {
		
		JSONObject object = new JSONObject();
		
		try {
			object.put("RegFrom", inMap.get("RegFrom"));
			object.put("RegIP", inMap.get("RegIP"));
			object.put("UserType", inMap.get("UserType"));
			object.put("Sex", inMap.get("Sex"));
			object.put("OSName", inMap.get("OSName"));
			
			object.put("UserName", inMap.get("UserName"));
			object.put("Password", inMap.get("Password"));
			object.put("DownloadGroup",inMap.get("DownloadGroup"));
			object.put("RecommenderID", inMap.get("RecommenderID"));
			
			JSONObject obj  = new JSONObject();
			obj.put("WifiID", Utils.getWifiId());
			obj.put("SystemID", Utils.getSystemId());
			obj.put("ImeiID", Utils.getImei());
			obj.put("ImsiID", Utils.getImsi());
			obj.put("SimSerialNO", Utils.getSimSerialNumber());
			Utility.makeSignData(obj);
			
			object.put("MobileHardInfo", obj);
			// In this variant the outer object is passed to Utility.makeSignData after
			// MobileHardInfo is nested. The mobile and one-key variants skip this step.
			Utility.makeSignData(object);
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析异常", null);
		}
		
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				JsonParseUtils.getRegisterInfo(mCallBack, retCode, desc, data);
			}
		};
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "Register/Register", object, callBack);
	}
	
	/**
	 * Registers with a mobile number and an SMS code. The code is presumably obtained first
	 * through registerSendSmsCode, which posts the same "Mobile" and "RegFrom" keys.
	 */
	public static void registerMobile(Map<String, Object> inMap, final MCallBack mCallBack) {
		JSONObject object = new JSONObject();
		
		try {
			object.put("RegFrom", inMap.get("RegFrom"));
			object.put("RegIP", inMap.get("RegIP"));
			object.put("UserType", inMap.get("UserType"));
			object.put("Sex", inMap.get("Sex"));
			object.put("OSName", inMap.get("OSName"));
			
			object.put("Mobile", inMap.get("Mobile"));
			object.put("SmsCode", inMap.get("SmsCode"));
			object.put("DownloadGroup",inMap.get("DownloadGroup"));
			object.put("RecommenderID", inMap.get("RecommenderID"));
			object.put("Password", inMap.get("Password"));
			
			JSONObject obj  = new JSONObject();
			obj.put("WifiID", Utils.getWifiId());
			obj.put("SystemID", Utils.getSystemId());
			obj.put("ImeiID", Utils.getImei());
			obj.put("ImsiID", Utils.getImsi());
			obj.put("SimSerialNO", Utils.getSimSerialNumber());
			Utility.makeSignData(obj);
			
			object.put("MobileHardInfo", obj);
			
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析异常", null);
		}
		
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				JsonParseUtils.getRegisterInfo(mCallBack, retCode, desc, data);
			}
		};
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "Register/Register", object, callBack);
	}
	
	/**
     * 获取用户信息
     */
    public static void getCurrentUser(final MCallBack mCallBack) {
        
        // Sends only the device block as the body; no user identifier is taken from the caller. A
        // JSONException here is printed and not reported, and the request is posted either way.
        JSONObject data = new JSONObject();
        JSONObject obj  = new JSONObject();
        try {
            obj.put("WifiID", Utils.getWifiId());
            obj.put("SystemID", Utils.getSystemId());
            obj.put("ImeiID", Utils.getImei());
            obj.put("ImsiID", Utils.getImsi());
            obj.put("SimSerialNO", Utils.getSimSerialNumber());
            Utility.makeSignData(obj);
            
            data.put("MobileHardInfo", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonCallBack callBack = new JsonCallBack() {
            
            @Override
            public void onFinish(int retCode, String desc, JSONObject data) {
                JsonParseUtils.getUserInfo(mCallBack, retCode, desc, data);
            }
        };
        
        HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "User/CurrentUser", data, callBack);
    }
	
	/**
	 * 根据手机号检查是否存在
	 */
	public static void checkMobileExists(Map<String, Object> inMap, final MCallBack mCallBack) {
		// Sends only "Mobile"; if the map lacks it, the body posted is an empty object.
		JSONObject object = new JSONObject();
		
		try {
			object.put("Mobile", inMap.get("Mobile"));
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析异常", null);
		}
		
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				// getCheckResult is shared with checkUserNameExists, so both existence checks
				// report in the same shape.
				JsonParseUtils.getCheckResult(mCallBack, retCode, desc, data);
			}
		};
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "Register/CheckMobileExist", object, callBack);
	}
	/**
	 * 检查用户名是否存在
	 */
	public static void checkUserNameExists(Map<String, Object> inMap, final MCallBack mCallBack) {
		// Same structure as checkMobileExists, but it sends "UserName" to the user-name existence
		// endpoint.
		JSONObject object = new JSONObject();
		
		try {
			object.put("UserName", inMap.get("UserName"));
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析异常", null);
		}
		
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				JsonParseUtils.getCheckResult(mCallBack, retCode, desc, data);
			}
		};
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "Register/CheckUserNameExist", object, callBack);
	}
	
	/**
	 * 检查用户名是否合法
	 */
	public static void checkUserNameValid(Map<String, Object> inMap, final MCallBack mCallBack) {
		// Sends "UserName" to the validity endpoint; its reply goes through getValidResult rather
		// than getCheckResult.
		JSONObject object = new JSONObject();
		
		try {
			object.put("UserName", inMap.get("UserName"));
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析异常", null);
		}
		
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				JsonParseUtils.getValidResult(mCallBack, retCode, desc, data);
			}
		};
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "Register/CheckUserNameIsVaild", object, callBack);
	}
	
	
	/**
	 * 根据硬件信息修改密码
	 */
	public static void updatePasswordByHardInfo(Map<String, Object> inMap, final MCallBack mCallBack) {
		
		// Verifies the user by name, id, IP and device block under "verifyData", and sends
		// "newPassword" and "AppId" at the top level. The device block sits under "HardInfo" here,
		// not "MobileHardInfo" as in login.
		JSONObject object = new JSONObject();
		
		try {
			object.put("newPassword", inMap.get("newPassword"));
			object.put("AppId", inMap.get("AppId"));
			
			JSONObject obj  = new JSONObject();
			obj.put("WifiID", Utils.getWifiId());
			obj.put("SystemID", Utils.getSystemId());
			obj.put("ImeiID", Utils.getImei());
			obj.put("ImsiID", Utils.getImsi());
			obj.put("SimSerialNO", Utils.getSimSerialNumber());
			Utility.makeSignData(obj);
			
			JSONObject verifyData = new JSONObject();
			verifyData.put("UserName", inMap.get("UserName"));
			verifyData.put("UserID", inMap.get("UserID"));
			verifyData.put("UserIP", inMap.get("UserIP"));
			
			verifyData.put("HardInfo", obj);
			
			object.put("verifyData", verifyData);
			
			// Signed after verifyData is nested, so the nested verification data is already part
			// of the object when makeSignData runs.
			Utility.makeSignData(object);
			
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析异常", null);
		}
		
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				JsonParseUtils.getOpeationResult(mCallBack, retCode, desc, data);
			}
		};
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "User/UpdatePassword", object, callBack);
	}
	
	/**
	 * 根据用户信息修改密码
	 */
	public static void updatePasswordByUserInfo(Map<String, Object> inMap, final MCallBack mCallBack) {
		
		// Posts to the same User/UpdatePassword endpoint as updatePasswordByHardInfo, but proves
		// identity with the old password instead of device identifiers.
		JSONObject object = new JSONObject();
		
		try {
			object.put("newPassword", inMap.get("newPassword"));
			object.put("AppId", inMap.get("AppId"));
			
			
			JSONObject verifyData = new JSONObject();
			verifyData.put("Password", inMap.get("Password"));
			verifyData.put("UserID", inMap.get("UserID"));
			verifyData.put("UserIP", inMap.get("UserIP"));
			// In this variant makeSignData runs twice: once on verifyData before it is nested, and
			// then on the outer object.
			Utility.makeSignData(verifyData);
			
			object.put("verifyData", verifyData);
			
			Utility.makeSignData(object);
			
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析异常", null);
		}
		
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				JsonParseUtils.getOpeationResult(mCallBack, retCode, desc, data);
			}
		};
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "User/UpdatePassword", object, callBack);
	}
	
	
	/**
	 * 根据手机验证码修改密码
	 */
	public static void updatePasswordByMobile(Map<String, Object> inMap, final MCallBack mCallBack) {
		
		// Proves identity with the mobile number and an SMS verification code. The code is
		// presumably obtained through sendSmsCode with a matching "VerifyCodeType". Only the outer
		// object goes through makeSignData.
		JSONObject object = new JSONObject();
		
		try {
			object.put("newPassword", inMap.get("newPassword"));
			object.put("AppId", inMap.get("AppId"));
			
			JSONObject verifyData = new JSONObject();
			verifyData.put("Mobile", inMap.get("Mobile"));
			verifyData.put("UserID", inMap.get("UserID"));
			verifyData.put("UserIP", inMap.get("UserIP"));
			verifyData.put("VerifyCode", inMap.get("VerifyCode"));
			verifyData.put("VerifyCodeType", inMap.get("VerifyCodeType"));
			
			object.put("verifyData", verifyData);
			
			Utility.makeSignData(object);
			
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析异常", null);
		}
		
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				JsonParseUtils.getOpeationResult(mCallBack, retCode, desc, data);
			}
		};
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "User/UpdatePasswordByBindMobile", object, callBack);
	}
	
	/**
	 * 根据硬件信息重置密码
	 */
	public static void resetPasswordByHardInfo(Map<String, Object> inMap, final MCallBack mCallBack) {
		
		// Mirrors updatePasswordByHardInfo, but the caller's "UserID" is sent under the key "ID",
		// and the request goes to the UpdatePasswordByMobileClient path.
		JSONObject object = new JSONObject();
		
		try {
			object.put("newPassword", inMap.get("newPassword"));
			object.put("AppId", inMap.get("AppId"));
			
			JSONObject obj  = new JSONObject();
			obj.put("WifiID", Utils.getWifiId());
			obj.put("SystemID", Utils.getSystemId());
			obj.put("ImeiID", Utils.getImei());
			obj.put("ImsiID", Utils.getImsi());
			obj.put("SimSerialNO", Utils.getSimSerialNumber());
			Utility.makeSignData(obj);
			
			JSONObject verifyData = new JSONObject();
			verifyData.put("UserName", inMap.get("UserName"));
			verifyData.put("ID", inMap.get("UserID"));
			verifyData.put("UserIP", inMap.get("UserIP"));
			
			verifyData.put("HardInfo", obj);
			
			object.put("verifyData", verifyData);
			
			Utility.makeSignData(object);
			
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析异常", null);
		}
		
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				JsonParseUtils.getOpeationResult(mCallBack, retCode, desc, data);
			}
		};
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "/User/UpdatePasswordByMobileClient", object, callBack);
	}
	
	/**
	 * 修改用户名
	 */
	public static void updateUserName(Map<String, Object> inMap, final MCallBack mCallBack) {
		
		// Fields are copied as given. A null inMap throws NullPointerException, which is caught,
		// so an empty body is still posted.
		JSONObject object = new JSONObject();
		
		try {
			object.put("UserID", inMap.get("UserID"));
			object.put("OldUserName", inMap.get("OldUserName"));
			object.put("NewUserName", inMap.get("NewUserName"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				JsonParseUtils.getOpeationResult(mCallBack, retCode, desc, data);
			}
		};
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "User/UpdateUserName", object, callBack);
	}
	
	/**
	 * 修改性别
	 */
	public static void updateSex(Map<String, Object> inMap, final MCallBack mCallBack) {
		
		// Sends only "UserID" and "Sex"; the map values are passed through unchanged.
		JSONObject object = new JSONObject();
		
		try {
			object.put("UserID", inMap.get("UserID"));
			object.put("Sex", inMap.get("Sex"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				JsonParseUtils.getOpeationResult(mCallBack, retCode, desc, data);
			}
		};
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "User/UpdateSex", object, callBack);
	}
	
	/**
	 * 注册发送验证码 
	 */
	public static void registerSendSmsCode(Map<String, Object> inMap, final MCallBack mCallBack) {
		
		// Emits a debug log line on every call, before the body is built.
		Log.d("SENDCODE", "registerSendSmsCode");
		JSONObject object = new JSONObject();
		
		try {
			object.put("RegFrom", inMap.get("RegFrom"));
			object.put("Mobile", inMap.get("Mobile"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				JsonParseUtils.getOpeationResult(mCallBack, retCode, desc, data);
			}
		};
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "Register/SendSmsCode", object, callBack);
	}
	
	/**
	 * 发送验证码 
	 */
	public static void sendSmsCode(int type, Map<String, Object> inMap, final MCallBack mCallBack) {
		
		// Builds the same body for both endpoints; only the path depends on type. For example,
		// type 0 posts to User/SendSmsCodeNoLogin, while type 1 or 5 posts to User/SendSmsCode.
		JSONObject object = new JSONObject();
		
		try {
			object.put("UserID", inMap.get("UserID"));
			object.put("AppId", inMap.get("AppId"));
			object.put("Mobile", inMap.get("Mobile"));
			object.put("VerifyCodeType", inMap.get("VerifyCodeType"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				JsonParseUtils.getOpeationResult(mCallBack, retCode, desc, data);
			}
		};
		
		String actionurl = "User/SendSmsCode";
		if (type == SENDSMS_NOLOGIN) {
			actionurl = "User/SendSmsCodeNoLogin";
		}
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + actionurl, object, callBack);
	}
	
	public static void bindMobile(Map<String, Object> inMap, final MCallBack mCallBack) {
		// Every field is nested under "verifyData", and the top level holds nothing else. No
		// device block or makeSignData call is involved.
		JSONObject object = new JSONObject();
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("UserID", inMap.get("UserID"));
			obj.put("UserIP", inMap.get("UserIP"));
			obj.put("Mobile", inMap.get("Mobile"));
			obj.put("VerifyCodeType", inMap.get("VerifyCodeType"));
			obj.put("VerifyCode", inMap.get("VerifyCode"));
			
			object.put("verifyData", obj);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				JsonParseUtils.getOpeationResult(mCallBack, retCode, desc, data);
			}
		};
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "/User/BindMobile", object, callBack);
		
	}
	
	public static void unBindMobile(Map<String, Object> inMap, final MCallBack mCallBack) {
		// Body layout is identical to bindMobile; only the endpoint differs.
		JSONObject object = new JSONObject();
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("UserID", inMap.get("UserID"));
			obj.put("UserIP", inMap.get("UserIP"));
			obj.put("Mobile", inMap.get("Mobile"));
			obj.put("VerifyCodeType", inMap.get("VerifyCodeType"));
			obj.put("VerifyCode", inMap.get("VerifyCode"));
			
			object.put("verifyData", obj);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				JsonParseUtils.getOpeationResult(mCallBack, retCode, desc, data);
			}
		};
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "/User/UnBindMobile", object, callBack);
	}
	
	/**
	 * 检查绑定手机
	 */
	public static void checkBindMobile(int userid, final MCallBack mCallBack) {
		
		// Takes a primitive id, so no map lookup can fail. JsonParseUtils.getBindResult interprets
		// the verification flags returned.
		JSONObject object = new JSONObject();
		
		try {
			object.put("UserID", userid);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		JsonCallBack callBack = new JsonCallBack() {
			
			@Override
			public void onFinish(int retCode, String desc, JSONObject data) {
				JsonParseUtils.getBindResult(mCallBack, retCode, desc, data);
			}
		};
		
		HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "User/GetVerifyFlags", object, callBack);
	}
	
	/**
     * 获取验证码
     */
    public static void getVerifyImage(final MCallBack callBack) {
        
        // On retCode 0 the image is read from data.ext_info.verify_code_image. It is URL-decoded
        // as UTF-8 and then Base64-decoded before being passed to BitmapFactory.
        JsonCallBack jsonCallBack = new JsonCallBack() {
            
            @Override
            public void onFinish(int retCode, String desc, JSONObject obj) {
                
                if (retCode == 0) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    try {
                        JSONObject object = obj.getJSONObject("data").getJSONObject("ext_info");
                        String image = object.getString("verify_code_image");
                        String recordid = object.getString("verify_code_key");
                        byte[] bitmapArray;
                        // The string is URL-decoded before Base64 decoding, because URL escaping
                        // would turn characters such as '+' and '/' into escape sequences.
                        // getLoginVerifyImage Base64-decodes directly without this step.
                        bitmapArray  = Base64.decode(URLDecoder.decode(image, "utf-8"), Base64.DEFAULT);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 2 halves each dimension, so a 200x80 image decodes as
                        // 100x40, a quarter of the pixels.
                        options.inSampleSize = 2;
                        InputStream stream = new ByteArrayInputStream(bitmapArray);
                        // BitmapFactory.decodeStream returns null when the bytes are not a
                        // decodable image, so "VerifyImage" can be null even when the callback
                        // reports 0.
                        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
                        SoftReference<Bitmap> softimage = new SoftReference<Bitmap>(bitmap);
                        Bitmap verifyImage = softimage.get();
                        map.put("VerifyImage", verifyImage);
                        // The server's verify_code_key is returned under its own name. The login
                        // variant returns "CodeID" instead, so callers must use the key that
                        // matches the method they called.
                        map.put("verify_code_key", recordid);
                        callBack.onCompleted(0, null, map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures report -3 with the map built so far, which at this point
                        // is still empty, while a non-zero retCode reports -1 with a null map.
                        callBack.onCompleted(-3, "数据解析异常", map);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        callBack.onCompleted(-3, "图片解析失败", map);
                        
                    }
                } else {
                    callBack.onCompleted(-1, "获取验证码失败", null);
                    
                }
                
            }
        };
        
        HttpUtils.getVerifyImage(ActionUrl.VERIFY_IMAGE, jsonCallBack);
    }
    
    /**
     * 获取登录验证码
     */
    public static void getLoginVerifyImage(final MCallBack callBack) {
        
        // Reads Data.VerifyCodeImage and Data.CodeID. Data is capitalized here, unlike the
        // lowercase data/ext_info path in getVerifyImage.
        JsonCallBack jsonCallBack = new JsonCallBack() {
            
            @Override
            public void onFinish(int retCode, String desc, JSONObject obj) {
                
                if (retCode == 0) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    try {
                        JSONObject object = obj.getJSONObject("Data");
                        String image = object.getString("VerifyCodeImage");
                        String recordid = object.getString("CodeID");
                        byte[] bitmapArray;
                        bitmapArray  = Base64.decode(image, Base64.DEFAULT);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        InputStream stream = new ByteArrayInputStream(bitmapArray);
                        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
                        SoftReference<Bitmap> softimage = new SoftReference<Bitmap>(bitmap);
                        Bitmap verifyImage = softimage.get();
                        map.put("VerifyImage", verifyImage);
                        map.put("CodeID", recordid);
                        // Returns the image under "VerifyImage" and the key under "CodeID". The
                        // "CodeID" value is the one loginUserName forwards when the map contains
                        // "CodeID".
                        callBack.onCompleted(0, null, map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onCompleted(-3, "数据解析异常", map);
                    }
                } else {
                    callBack.onCompleted(-1, "获取验证码失败", null);
                    
                }
                
            }
        };
        
        HttpUtils.getVerifyImage(ActionUrl.LOGIN_VERIFY_IMAGE, jsonCallBack);
    }
    
//    检查用户名是否绑定手机号
    public static void getUserinfoByUsername(Map<String, Object> inMap, final MCallBack callBack) {
        
        // Uses the same isMobile rule as login to choose whether the input is sent as "Mobile" or
        // "UserName". A missing UserName gives null, which makes isMobile throw
        // NullPointerException; that exception is not caught here.
        JSONObject object = new JSONObject();
        
        try {
            String userName = (String)inMap.get("UserName");
            if(isMobile(userName)){
                object.put("Mobile", userName);
            }else{
                object.put("UserName", userName);
            }          
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.onCompleted(-3, "数据解析异常", null);
        }
        
        JsonCallBack jsonCallBack = new JsonCallBack() {
            
            @Override
            public void onFinish(int resultCode, String message, JSONObject json) {
                JsonParseUtils.getForgotUserinfoResult(callBack, resultCode, message, json);
            }
        };
        
        HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "User/IsBindMobile", object, jsonCallBack);
    }
    
//    检查用户信息
    public static void checkUserinfoByUsername(Map<String, Object> inMap, final MCallBack callBack) {
        
        // Sends the user name with the full device block under "MobileHardInfo".
        // getcheckUserinfoResult interprets the reply.
        JSONObject object = new JSONObject();
        
        try {
            String username = (String) inMap.get("UserName");
            
            object.put("UserName", username);
            
            JSONObject obj  = new JSONObject();
            obj.put("WifiID", Utils.getWifiId());
            obj.put("SystemID", Utils.getSystemId());
            obj.put("ImeiID", Utils.getImei());
            obj.put("ImsiID", Utils.getImsi());
            obj.put("SimSerialNO", Utils.getSimSerialNumber());
            Utility.makeSignData(obj);
            
            object.put("MobileHardInfo", obj);
            
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.onCompleted(-3, "数据解析异常", null);
        }
        
        JsonCallBack jsonCallBack = new JsonCallBack() {
            
            @Override
            public void onFinish(int resultCode, String message, JSONObject json) {
                JsonParseUtils.getcheckUserinfoResult(callBack, resultCode, message, json);
            }
        };
        
        HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "User/CheckUser", object, jsonCallBack);
    }
    
//  修改用户名和密码
    public static void updataUsernameAndPassword(Map<String, Object> inMap, final MCallBack callBack) {
        // OldUserName is sent twice: at the top level, and as "UserName" inside verifyData. The
        // new name and the new password travel together in one request.
        JSONObject object = new JSONObject();
        
        try {
            object.put("UserID", inMap.get("UserID"));
            object.put("OldUserName", inMap.get("OldUserName"));
            object.put("NewUserName", inMap.get("NewUserName"));
            object.put("newPassword", inMap.get("newPassword"));
            
            JSONObject verifydata = new JSONObject();
            verifydata.put("UserName", inMap.get("OldUserName"));
            verifydata.put("UserIP", inMap.get("UserIP"));
            
            // This HardInfo block carries only WifiID, SystemID and ImeiID, and neither it nor the
            // outer object is passed to Utility.makeSignData.
            JSONObject obj  = new JSONObject();
            obj.put("WifiID", Utils.getWifiId());
            obj.put("SystemID", Utils.getSystemId());
            obj.put("ImeiID", Utils.getImei());
            
            verifydata.put("HardInfo", obj);
            
            object.put("verifyData", verifydata);
            object.put("AppId", inMap.get("AppId"));
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.onCompleted(-3, "数据解析异常", null);
        }
        
        JsonCallBack jsonCallBack = new JsonCallBack() {
            
            @Override
            public void onFinish(int retCode, String desc, JSONObject data) {
                // The reply goes to getModifyNameAndPasswordResult, not the getOpeationResult used
                // by the single-field updates.
                JsonParseUtils.getModifyNameAndPasswordResult(callBack, retCode, desc, data);
            }
        };
        
        HttpUtils.postJsonResult(ActionUrl.BaseUrlAddress + "User/UpdateUserNameAndPassword", object, jsonCallBack);
    }
	
}
