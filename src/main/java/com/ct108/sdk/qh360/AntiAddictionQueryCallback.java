package com.ct108.sdk.qh360;

import com.ct108.plugin.PluginProtocol;
import com.ct108.plugin.callback.TcySDKListener;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONObject;

/**
 * 360防沉迷查询（2052）的结果：{"error_code":0,"error_msg":"","status":S}，
 * S 0未实名，1未成年，2成年。
 */
public class AntiAddictionQueryCallback implements IDispatcherCallback {
	private PluginProtocol.AntiQueryCallback callback;

	public AntiAddictionQueryCallback(PluginProtocol.AntiQueryCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onFinished(String data) {
		int code = TcySDKListener.ANTI_QUERY_FAILED;
		String msg = "防沉迷查询失败";
		try {
			JSONObject json = new JSONObject(data);
			int error_code = json.getInt("error_code");
			String error_msg = json.optString("error_msg", "");
			if (error_code == 0) {
				switch (json.getInt("status")) {
				case 0:
					code = TcySDKListener.ANIT_QUERY_RESULT_UNEXIST;
					msg = "未实名注册";
					break;
				case 1:
					code = TcySDKListener.ANIT_QUERY_RESULT_BABY;
					msg = "未成年";
					break;
				case 2:
					code = TcySDKListener.ANIT_QUERY_RESULT_ADULT;
					msg = "已成年";
					break;
				}
			} else if (error_msg.length() > 0) {
				msg = error_msg;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (callback != null) {
			callback.onCallback(code, msg);
		}
	}
}
