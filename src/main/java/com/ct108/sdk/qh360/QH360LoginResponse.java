package com.ct108.sdk.qh360;

import android.text.TextUtils;

import com.ct108.plugin.TcyPlugin;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONObject;

/**
 * 360登录/切换账号的结果：
 * 成功 {"error_code":0,"error_msg":"","data":{"code":"..."}}，取消 error_code -1，其他为失败。
 */
public class QH360LoginResponse implements IDispatcherCallback {
	private OnLoginSuccessedListener listener;

	public QH360LoginResponse(OnLoginSuccessedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onFinished(String data) {
		// 1 = 失败, 2 = 取消
		int result = 1;
		String msg = "";
		String code = null;
		try {
			JSONObject json = new JSONObject(data);
			int error_code = json.getInt("error_code");
			msg = json.optString("error_msg", "");
			if (error_code == 0) {
				code = json.getJSONObject("data").getString("code");
			} else if (error_code == -1) {
				result = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = null;
		}

		if (!TextUtils.isEmpty(code)) {
			// 先保存session id，渠道登录验证需要它
			listener.OnLoginSuccessed(code);
			TcyPlugin.getInstance().onChannelLogined(0, msg, null);
		} else {
			if (TextUtils.isEmpty(msg)) {
				msg = "360登录失败";
			}
			TcyPlugin.getInstance().onChannelLogined(result, msg, null);
		}
	}
}
