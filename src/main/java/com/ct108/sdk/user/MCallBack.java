package com.ct108.sdk.user;

import java.util.HashMap;

/**
 * 用户及支付操作的结果回调
 */
public interface MCallBack {
	/**
	 * @param result - 0成功；-1失败；-2忙；-3解析错误或异常
	 * @param msg - 消息
	 * @param data - 结果数据，可为null
	 */
	void onCompleted(int result, String msg, HashMap<String, Object> data);
}
