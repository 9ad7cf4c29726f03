/*
 * Starts an order: a subclass supplies the order URL through getUrl, and addPayment sends a GET
 * request to it through HttpRequestFactory, reporting to the MCallBack. The static isPay flag is
 * shared by every instance and blocks a second order until the response listener, the error
 * listener, cancelPayment or a failed start clears it. The callback gets 0 with a map of order_no
 * plus any ext_info entries on success. It gets -1 when no URL is built or the server result_code
 * is not 1, -2 while an order is pending, and -3 for request, network or parse errors.
 */
package com.ct108.sdk.pay;

import android.text.TextUtils;
import android.util.Log;

import com.ct108.sdk.PayCardInfo;
import com.ct108.sdk.PayUserInfo;
import com.ct108.sdk.common.HttpRequestFactory;
import com.ct108.sdk.common.IHttpRequest;
import com.ct108.sdk.user.MCallBack;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IPay {

	private PayUserInfo user;
	private PayCardInfo card;
	private MCallBack payCallback;
	private Hashtable<String, String> mapData;
	/**
	 * Static, so one pending order blocks every IPay instance, including those of other
	 * subclasses.
	 */
	static boolean isPay = false;

	public void setMapData(Hashtable<String, String> mapData) {
		this.mapData = mapData;
	}

	public void setPayCallback(MCallBack payCallback) {
		this.payCallback = payCallback;
	}

	public PayUserInfo getUser() {
		return user;
	}

	public void setUser(PayUserInfo user) {
		this.user = user;
	}

	public PayCardInfo getCard() {
		return card;
	}

	public void setCard(PayCardInfo card) {
		this.card = card;
	}

	/**
	 * setPayCallback must be called first, because the -2 and -1 paths call payCallback without a
	 * null check.
	 */
	public synchronized void addPayment() {
		if (isPay) {
			payCallback.onCompleted(-2, "上次订单未完成", null);
		} else {
			isPay = true;
			String url = getUrl();
			if (url == null || TextUtils.isEmpty(url)) {
				payCallback.onCompleted(-1, "创建订单失败", null);
				// Released here because no request was sent.
				isPay = false;
			} else {
				Log.d("PayUrl", url);
				IHttpRequest request = HttpRequestFactory.Create();
				try {
					// 0: GET request
					request.request(0, url, null,
							new PayResponseListener(payCallback),
							new PayOnErrorResponse(payCallback));
				} catch (Exception e) {
					// The request could not be started, so the flag is released before -3 is
					// reported.
					isPay = false;
					e.printStackTrace();
					if (payCallback != null) {
						payCallback
								.onCompleted(-3, e.getMessage(), null);
					}
				}
			}
		}
	}

	/**
	 * Only clears the flag and reports 0; a request already sent is left alone, and its listener
	 * still reports when it finishes.
	 */
	public synchronized void cancelPayment() {
		if (isPay) {
			isPay = false;
			payCallback.onCompleted(0, "取消订单", null);
		} else {
			payCallback.onCompleted(-1, "没有订单", null);
		}
	}

	public abstract String getUrl();

	private static final class PayOnErrorResponse implements
			IHttpRequest.ErrorResponse {
		MCallBack _payCallback;

		public PayOnErrorResponse(MCallBack _payCallback) {
			this._payCallback = _payCallback;
		}

		@Override
		public void OnListener(String message) {
			if (_payCallback != null) {
				_payCallback.onCompleted(-3, message, null);
			}
			isPay = false;
		}
	}

	private static final class PayResponseListener implements
			IHttpRequest.Response {
		MCallBack _payCallback;

		public PayResponseListener(MCallBack _payCallback) {
			this._payCallback = _payCallback;
		}

		@Override
		public void OnListener(JSONObject response) {
			// Cleared before parsing, so the flag is released even if the code below throws.
			isPay = false;
			try {
				// A null response ends in the NullPointerException branch; a missing "data" object
				// or result_code throws JSONException.
				JSONObject result = response.getJSONObject("data");

				if (result.getInt("result_code") != 1) {
					_payCallback.onCompleted(-1, getErrorMsg(result), null);
				} else {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("order_no", getString(result, "order_no"));
					// ext_info entries are copied after order_no, so an ext_info key named
					// order_no replaces it.
					ParserExtInfo(result, map);
					_payCallback.onCompleted(0, "", map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				_payCallback.onCompleted(-3, "数据解析异常", null);
			} catch (NullPointerException e) {
				e.printStackTrace();
				_payCallback.onCompleted(-3, "返回数据为空", null);
			}

		}

		@SuppressWarnings("unchecked")
		private void ParserExtInfo(JSONObject result,
				HashMap<String, Object> map) throws JSONException {
			if (result.has("ext_info") && !result.isNull("ext_info")) {
				JSONObject extinfo = result.getJSONObject("ext_info");
				if (extinfo != null) {
					Iterator<String> iter = extinfo.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						map.put(key, extinfo.get(key));
					}
				}
			}
		}

		/**
		 * Uses a fixed message when result_msg is absent or empty.
		 */
		private String getErrorMsg(JSONObject result) {
			String errMsg = "";
			if (result.has("result_msg")) {
				errMsg = getString(result, "result_msg");
			}

			if (errMsg.isEmpty()) {
				errMsg = "充值失败，请稍后再试。";
			}
			return errMsg;
		}

		/**
		 * Returns "" when the key is missing or result is null.
		 */
		private String getString(JSONObject result, String name) {
			String s = "";
			try {
				s = result.getString(name);
			} catch (JSONException e) {
			} catch (NullPointerException e) {
			}
			return s;
		}
	}
}
