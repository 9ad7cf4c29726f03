package com.ct108.sdk.qh360;

/**
 * 360登录成功
 */
public interface OnLoginSuccessedListener {
	/**
	 * @param token - 360登录返回的code（access token）
	 */
	void OnLoginSuccessed(String token);
}
