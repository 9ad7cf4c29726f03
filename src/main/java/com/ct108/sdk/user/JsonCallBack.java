package com.ct108.sdk.user;

import org.json.JSONObject;

/**
 * HTTP请求的原始结果
 */
public interface JsonCallBack {
	/**
	 * @param retCode - 0请求成功，data为应答的JSON；-1网络请求失败，data为null
	 * @param desc - 描述
	 * @param data - 应答JSON
	 */
	void onFinish(int retCode, String desc, JSONObject data);
}
