package com.ct108.sdk.user;

import com.ct108.sdk.common.HttpRequestFactory;
import com.ct108.sdk.common.IHttpRequest;

import org.json.JSONObject;

/**
 * 账号服务器的请求。与HttpRequestFactory共用同一实现（同一Cookie存储），回调在主线程。
 */
public class HttpUtils {

	/**
	 * POST JSON
	 * 
	 * @param url - 地址
	 * @param json - 请求内容
	 * @param callBack - 成功onFinish(0, "请求成功", 应答)，失败onFinish(-1, "网络请求失败", null)
	 */
	public static void postJsonResult(String url, JSONObject json, JsonCallBack callBack) {
		send(1, url, json == null ? null : json.toString(), callBack);
	}

	/**
	 * GET 验证码图片（应答为含Base64图片的JSON）
	 * 
	 * @param url - 地址
	 * @param callBack - 同postJsonResult
	 */
	public static void getVerifyImage(String url, JsonCallBack callBack) {
		send(0, url, null, callBack);
	}

	private static void send(int method, String url, String body, final JsonCallBack callBack) {
		HttpRequestFactory.Create().request(method, url, body, new IHttpRequest.Response() {
			@Override
			public void OnListener(JSONObject response) {
				if (callBack != null) {
					callBack.onFinish(0, "请求成功", response);
				}
			}
		}, new IHttpRequest.ErrorResponse() {
			@Override
			public void OnListener(String message) {
				if (callBack != null) {
					callBack.onFinish(-1, "网络请求失败", null);
				}
			}
		});
	}
}
