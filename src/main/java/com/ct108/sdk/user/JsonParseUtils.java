/*
 * Turns user-module server replies (a transport result code, a message and a JSON body) into a
 * HashMap passed to an MCallBack. Most public parsers share one decision: result 0 with StatusCode
 * 0 copies chosen Data fields into the map and reports success; result 0 with a nonzero StatusCode
 * reports -1 with the server Message; any other result reports -1 with a fixed network-failure
 * text. JSON errors and null values are caught and reported as -3. Some success paths run the map
 * through Utility.getSignData first, and getLoginInfo finishes only after a second lookup through
 * UserTask.getCurrentUser completes.
 */
package com.ct108.sdk.user;

import android.text.TextUtils;
import android.util.Log;

import com.ct108.sdk.common.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户模块json解析工具类
 * 
 */
public class JsonParseUtils {

	/**
	 * 解析注册用户信息
	 * 
	 * @param mCallBack
	 *            --回调函数
	 * @param result
	 *            --网络请求状态码
	 * @param msg
	 *            --网络请求信息
	 * @param data
	 *            --解析数据
	 */
	public static void getRegisterInfo(MCallBack mCallBack, int result, String msg, JSONObject data) {
		try {
			HashMap<String, Object> mapData = new HashMap<String, Object>();
			// The && short-circuits, so when result is nonzero the body is never read; a null data
			// with result 1 reaches the network-failure branch, while a null data with result 0
			// throws and is reported as -3.
			if (result == 0 && data.getInt("StatusCode") == 0) {
				JSONObject newData = data.getJSONObject("Data");
				mapData.put("StatusCode", 0);
				mapData.put("UserID", newData.get("UserID"));
				mapData.put("UserName", newData.get("UserName"));
				mapData.put("Password", newData.get("Password"));
				// Called only after every field is in the map and before delivery, so whatever it
				// does to the map is part of what the caller receives.
				Utility.getSignData(mapData);
				mCallBack.onCompleted(result, msg, mapData);
			} else {
				if (result == 0 && data.getInt("StatusCode") != 0) {
					// The map filled here is not what the callback receives; the failure callback
					// passes null.
					getErrorMsg(data.getInt("StatusCode"), mapData, data);
					mCallBack.onCompleted(-1, data.getString("Message"), null);
				} else {
					mCallBack.onCompleted(-1, "网络请求失败", null);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析为空", null);
		}
	}

	/**
	 * 解析登陆用户信息
	 * 
	 * @param mCallBack
	 *            --回调函数
	 * @param result
	 *            --网络请求状态码
	 * @param msg
	 *            --网络请求信息
	 * @param data
	 *            --解析数据
	 */
	public static void getLoginInfo(final MCallBack mCallBack, int result, String msg, JSONObject data) {
		try {
			HashMap<String, Object> mapData = new HashMap<String, Object>();
			if (result == 0 && data.getInt("StatusCode") == 0) {
				JSONObject newData = data.getJSONObject("Data");
				mapData.put("StatusCode", 0);
				// The cast requires UserID to be an Integer in the parsed JSON.
				mapData.put("UserID", (Integer) newData.get("UserID"));
				mapData.put("UserName", newData.get("UserName"));
				// Both token fields are copied together, but only the presence of AccessToken is
				// checked; a missing ExpiredTimestamp still throws and ends as -3.
				if (newData.has("AccessToken") && !newData.isNull("AccessToken")) {
					mapData.put("AccessToken", newData.getString("AccessToken"));
					mapData.put("ExpiredTimestamp", newData.getString("ExpiredTimestamp"));
				}
				if (newData.has("PrevLogonInfo") && !newData.isNull("PrevLogonInfo")) {
					JSONObject logonInfo = newData.getJSONObject("PrevLogonInfo");
					mapData.put("AppId", logonInfo.get("AppID"));
				}

				// The map is built in two stages: login fields above, profile fields inside this
				// callback. Success is reported only from inside it, so the caller hears nothing
				// until getCurrentUser answers, and a failed lookup turns the whole login into -1
				// with the lookup's message.
				UserTask.getCurrentUser(new MCallBack() {

					@Override
					public void onCompleted(int statuscode, String msg, HashMap<String, Object> data) {
						if (statuscode != 0) {
							mCallBack.onCompleted(-1, msg, null);
						} else {
							mapData.put("Sex", data.get("Sex"));
							mapData.put("HandPhone", data.get("HandPhone"));
							mapData.put("Password", data.get("Password"));
							// The key is renamed here: the profile's IsBindMobile is exposed to
							// login callers as IsVerifiedMobile.
							mapData.put("IsVerifiedMobile", data.get("IsBindMobile"));
							mapData.put("IsOneKeyRegHardInfo", data.get("IsOneKeyRegHardInfo"));
							mapData.put("UserType", data.get("UserType"));
							Utility.getSignData(mapData);
							mCallBack.onCompleted(0, null, mapData);
						}

					}
				});
			} else if (result == 0 && data.getInt("StatusCode") != 0) {
				// Fills mapData with the server Message and StatusCode, and that map is what the
				// failure callback below carries when no activation URL is sent.
				getErrorMsg(data.getInt("StatusCode"), mapData, data);

				boolean callbacksucceed = false;
				int statuscode = data.getInt("StatusCode");
				String url = "";
				// 账号需要激活时回传激活地址
				if (statuscode == 20114) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// This inner catch takes any exception, so a 20114 reply lacking Data or
					// ActiveUrl does not end as -3; it falls through to the generic failure
					// callback with mapData.
					try {
						JSONObject dataobj = data.getJSONObject("Data");
						url = dataobj.getString("ActiveUrl");
						map.put("ActiveUrl", url);
						mCallBack.onCompleted(-1, data.getString("Message"), map);
						callbacksucceed = true;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// The flag keeps the caller from getting two failure callbacks when the activation
				// branch already reported.
				if (!callbacksucceed)
					mCallBack.onCompleted(-1, data.getString("Message"), mapData);
			} else {
				mCallBack.onCompleted(-1, "网络请求失败", null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据出现空值", null);
		}
	}

	/**
	 * 解析用户信息
	 * 
	 * @param mCallBack
	 *            --回调函数
	 * @param result
	 *            --网络请求状态码
	 * @param msg
	 *            --网络请求信息
	 * @param data
	 *            --解析数据
	 */
	public static void getUserInfo(MCallBack mCallBack, int result, String msg, JSONObject data) {
		try {
			HashMap<String, Object> mapData = new HashMap<String, Object>();
			if (result == 0 && data.getInt("StatusCode") == 0) {
				JSONObject newData = data.getJSONObject("Data");
				// Unlike the other parsers, fields come from a nested UserInfo object, while the
				// two binding flags are read from the outer Data object.
				JSONObject userInfo = newData.getJSONObject("UserInfo");
				mapData.put("StatusCode", 0);
				mapData.put("Password", userInfo.get("Password"));
				mapData.put("ID", userInfo.get("ID"));
				mapData.put("Name", userInfo.get("Name"));
				mapData.put("NativeCity", userInfo.get("NativeCity"));
				mapData.put("RegFrom", userInfo.get("RegFrom"));
				mapData.put("Sex", userInfo.get("Sex"));
				mapData.put("Country", userInfo.get("Country"));
				mapData.put("City", userInfo.get("City"));
				mapData.put("HandPhone", userInfo.get("HandPhone"));
				// The server's Type field is exposed under the key UserType.
				mapData.put("UserType", userInfo.get("Type"));
				mapData.put("IsBindMobile", newData.get("IsBindMobile"));
				mapData.put("IsOneKeyRegHardInfo", newData.get("IsOneKeyRegHardInfo"));
				Utility.getSignData(mapData);
				mCallBack.onCompleted(result, msg, mapData);
			} else if (result == 0 && data.getInt("StatusCode") != 0) {
				getErrorMsg(data.getInt("StatusCode"), mapData, data);
				mCallBack.onCompleted(-1, data.getString("Message"), null);
			} else {
				mCallBack.onCompleted(-1, "网络请求失败", null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据出现空值", null);
		}
	}

	/**
	 * 解析检查结果
	 * 
	 * @param mCallBack
	 *            --回调函数
	 * @param result
	 *            --网络请求状态码
	 * @param msg
	 *            --网络请求信息
	 * @param data
	 *            --解析数据
	 */
	public static void getCheckResult(MCallBack mCallBack, int result, String msg, JSONObject data) {
		if (result == 0) {
			HashMap<String, Object> mapData = new HashMap<String, Object>();
			try {
				// Data is read as a boolean before StatusCode is checked, so a failure reply whose
				// Data is not boolean ends as -3 with the parse text rather than -1 with the
				// server Message.
				boolean newData = data.getBoolean("Data");
				int statusCode = data.getInt("StatusCode");
				mapData.put("Data", newData);
				mapData.put("StatusCode", statusCode);
				if (data.getInt("StatusCode") == 0) {
					mCallBack.onCompleted(result, msg, mapData);
				} else {
					mCallBack.onCompleted(-1, data.getString("Message"), null);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				mCallBack.onCompleted(-3, "数据解析失败", null);
			} catch (NullPointerException e) {

				mCallBack.onCompleted(-3, "数据解析失败", null);
			}

		} else {
			mCallBack.onCompleted(-1, "网络请求失败", null);
		}
	}

	/**
	 * 解析校验结果
	 * 
	 * @param mCallBack
	 *            --回调函数
	 * @param result
	 *            --网络请求状态码
	 * @param msg
	 *            --网络请求信息
	 * @param data
	 *            --解析数据
	 */
	public static void getValidResult(MCallBack mCallBack, int result, String msg, JSONObject data) {
		if (result == 0) {
			HashMap<String, Object> mapData = new HashMap<String, Object>();
			try {
				boolean newData = data.getBoolean("Data");
				int statusCode = data.getInt("StatusCode");
				mapData.put("Data", newData);
				mapData.put("StatusCode", statusCode);
				// Message is required even on success; a reply without it throws and is reported
				// as -3.
				mapData.put("Message", data.get("Message"));
				if (data.getInt("StatusCode") == 0) {
					mCallBack.onCompleted(result, msg, mapData);
				} else {
					mCallBack.onCompleted(-1, data.getString("Message"), null);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				mCallBack.onCompleted(-3, "数据解析失败", null);
			} catch (NullPointerException e) {

				mCallBack.onCompleted(-3, "数据解析失败", null);
			}

		} else {
			mCallBack.onCompleted(-1, "网络请求失败", null);
		}
	}

	/**
	 * 解析统一操作结果
	 * 
	 * @param mCallBack
	 *            --回调函数
	 * @param result
	 *            --网络请求状态码
	 * @param msg
	 *            --网络请求信息
	 * @param data
	 *            --解析数据
	 */
	public static void getOpeationResult(MCallBack mCallBack, int result, String msg, JSONObject data) {
		if (result == 0) {
			HashMap<String, Object> mapData = new HashMap<String, Object>();
			try {
				int statusCode = data.getInt("StatusCode");
				mapData.put("StatusCode", statusCode);
				if (data.getInt("StatusCode") == 0) {
					mCallBack.onCompleted(result, msg, mapData);
				} else {
					// A JSON-null Message leaves the caller's own msg in place, so the fallback
					// below applies only when both are empty.
					if (!data.isNull("Message")) {
						msg = data.getString("Message");
					}
					if (null == msg || TextUtils.isEmpty(msg)) {
						// Worked case: StatusCode 10002 with Message null and caller msg null
						// gives -1 with the invalid-client text; StatusCode 5 with the same inputs
						// gives the generic operation-failed text.
						if (statusCode == 10001 || statusCode == 10002) {
							msg = "无效的客户端标示";
						} else {
							msg = "操作失败";
						}
					}
					mCallBack.onCompleted(-1, msg, null);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				mCallBack.onCompleted(-3, "数据解析失败", null);
			} catch (NullPointerException e) {

				mCallBack.onCompleted(-3, "数据解析失败", null);
			}

		} else {
			mCallBack.onCompleted(-1, "网络请求失败", null);
		}
	}

	/**
	 * 解析帐号验证结果
	 * 
	 * @param mCallBack
	 *            --回调函数
	 * @param result
	 *            --网络请求状态码
	 * @param msg
	 *            --网络请求信息
	 * @param data
	 *            --解析数据
	 */
	public static void getBindResult(MCallBack mCallBack, int result, String msg, JSONObject data) {
		try {
			// String.valueOf lets a null body be logged as text instead of throwing before the
			// try's real work starts.
			Log.e("getBindResult", String.valueOf(data));
			if (result == 0 && data.getInt("StatusCode") == 0) {
				HashMap<String, Object> mapData = new HashMap<String, Object>();
				int statusCode = data.getInt("StatusCode");
				JSONObject result_data = data.getJSONObject("Data");
				// getBoolean demands all four flags; if any is absent or not a boolean, the reply
				// becomes -3 instead of a partial map.
				mapData.put("IsVerifiedEmail", result_data.getBoolean("IsVerifiedEmail"));
				mapData.put("IsVerifiedIDCard", result_data.getBoolean("IsVerifiedIDCard"));
				mapData.put("IsVerifiedIDCard2", result_data.getBoolean("IsVerifiedIDCard2"));
				mapData.put("IsVerifiedMobile", result_data.getBoolean("IsVerifiedMobile"));
				mapData.put("StatusCode", statusCode);
				mCallBack.onCompleted(result, msg, mapData);
			} else {
				if (result == 0 && data.getInt("StatusCode") != 0) {
					mCallBack.onCompleted(-1, data.getString("Message"), null);
				} else {
					mCallBack.onCompleted(-1, "网络请求失败", null);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			// This null path reuses the caller's msg and uses the fixed empty-value text only when
			// msg is null.
			if (msg == null) {
				msg = "数据为空值";
			}
			mCallBack.onCompleted(-3, msg, null);
		}
	}

	/**
	 * 忘记密码时获取用户信息
	 * 
	 * @param mCallBack
	 *            --回调函数
	 * @param result
	 *            --网络请求状态码
	 * @param msg
	 *            --网络请求信息
	 * @param data
	 *            --解析数据
	 */
	public static void getForgotUserinfoResult(MCallBack mCallBack, int result, String msg, JSONObject data) {
		try {
			Log.e("getForgotUserinfoResult", String.valueOf(data));
			if (result == 0 && data.getInt("StatusCode") == 0) {
				// No signing step is applied here, so the map holds exactly these four entries.
				JSONObject newData = data.getJSONObject("Data");
				HashMap<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("StatusCode", 0);
				mapData.put("UserID", newData.get("UserID"));
				mapData.put("UserName", newData.get("UserName"));
				mapData.put("Mobile", newData.get("Mobile"));
				mCallBack.onCompleted(result, msg, mapData);
			} else {
				if (result == 0 && data.getInt("StatusCode") != 0) {
					mCallBack.onCompleted(-1, data.getString("Message"), null);
				} else {
					mCallBack.onCompleted(-1, "网络请求失败", null);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			if (msg == null) {
				msg = "数据为空值";
			}
			mCallBack.onCompleted(-3, msg, null);
		}
	}

	/**
	 * 获取用户的手机状态
	 * 
	 * @param mCallBack
	 *            --回调函数
	 * @param result
	 *            --网络请求状态码
	 * @param msg
	 *            --网络请求信息
	 * @param data
	 *            --解析数据
	 */
	public static void getcheckUserinfoResult(MCallBack mCallBack, int result, String msg, JSONObject data) {
		try {
			Log.e("getcheckUserinfoResult", String.valueOf(data));
			if (result == 0 && data.getInt("StatusCode") == 0) {
				// Only the three phone-related fields are copied; Data must be present on success
				// or the reply ends as -3.
				JSONObject newData = data.getJSONObject("Data");
				HashMap<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("StatusCode", 0);
				mapData.put("MobilePhone", newData.get("MobilePhone"));
				mapData.put("IsBindMobile", newData.get("IsBindMobile"));
				mapData.put("IsOneKeyRegHardInfo", newData.get("IsOneKeyRegHardInfo"));
				mCallBack.onCompleted(result, msg, mapData);
			} else {
				if (result == 0 && data.getInt("StatusCode") != 0) {
					mCallBack.onCompleted(-1, data.getString("Message"), null);
				} else {
					mCallBack.onCompleted(-1, "网络请求失败", null);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			if (msg == null) {
				msg = "数据为空值";
			}
			mCallBack.onCompleted(-3, msg, null);
		}
	}

	/**
	 * 更新用户名和或密码的返回结果
	 * 
	 * @param mCallBack
	 *            --回调函数
	 * @param result
	 *            --网络请求状态码
	 * @param msg
	 *            --网络请求信息
	 * @param data
	 *            --解析数据
	 */
	public static void getModifyNameAndPasswordResult(MCallBack mCallBack, int result, String msg, JSONObject data) {
		try {
			Log.e("getModifyNameAndPasswordResult", String.valueOf(data));
			if (result == 0 && data.getInt("StatusCode") == 0) {// 成功
				HashMap<String, Object> mapData = new HashMap<String, Object>();
				// On success the map carries nothing but StatusCode 0.
				mapData.put("StatusCode", data.getInt("StatusCode"));
				mCallBack.onCompleted(result, msg, mapData);
			} else {
				if (result == 0 && data.getInt("StatusCode") != 0) {// 失败
					// The failure path also requires Data, so the caller can learn which of the
					// two updates went through even though the overall code is -1.
					JSONObject newData = data.getJSONObject("Data");
					HashMap<String, Object> mapData = new HashMap<String, Object>();
					mapData.put("StatusCode", data.getInt("StatusCode"));
					mapData.put("IsUpdateUserNameSuccessed", newData.get("IsUpdateUserNameSuccessed"));
					mapData.put("IsUpdatePasswordSuccessed", newData.get("IsUpdatePasswordSuccessed"));
					// Unlike most failures in this class, a non-null map accompanies the -1 code.
					mCallBack.onCompleted(-1, data.getString("Message"), mapData);
				} else {
					mCallBack.onCompleted(-1, "网络请求失败", null);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			if (msg == null) {
				msg = "数据为空值";
			}
			mCallBack.onCompleted(-3, msg, null);
		}
	}

	/**
	 * 记录失败的消息
	 * 
	 * @param statusCode
	 *            --状态码
	 * @param mapData
	 *            --相关数据
	 * @param data
	 *            --解析数据
	 */
	private static void getErrorMsg(int statusCode, Map<String, Object> mapData, JSONObject data) {
		// data must be non-null here; the toString call would throw before the try below, sending
		// the caller's flow to its own null handler.
		Log.e("getErrorMsg", data.toString());
		// Every caller passes a nonzero code, so this check only guards direct use.
		if (statusCode != 0) {
			try {
				// Message is stored before StatusCode, so a reply without Message throws here and
				// leaves StatusCode unwritten; the error is only logged and the caller continues
				// with the map as it was.
				mapData.put("Message", data.get("Message"));
				mapData.put("StatusCode", statusCode);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
}
