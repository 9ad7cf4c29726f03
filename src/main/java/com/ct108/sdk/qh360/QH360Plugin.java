/*
 * Connects the game-center SDK behind Matrix to the PluginProtocol interface. Login, account
 * switch, the exit dialog, payment, real-name registration and the anti-addiction query each build
 * an Intent for ContainerActivity with a function_code, hand it to Matrix, and turn the result
 * into calls on the caller's callbacks. A successful login stores the token in sessionId and sets
 * _isLogined, then HttpRequestQuid looks up the user id on a background thread and writes it to
 * qhuid. The getters read these static fields, and so do the payment-free requests that need a
 * token or id.
 */
package com.ct108.sdk.qh360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.ct108.plugin.ConfigInfo;
import com.ct108.plugin.PluginProtocol;
import com.ct108.plugin.TcyPlugin;
import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.plugin.callback.LogoutCallback;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class QH360Plugin extends PluginProtocol {
	/**
	 * Written from the AsyncTask's background thread and read on others; volatile makes that write
	 * visible to later reads.
	 */
	static volatile String qhuid;
	static String sessionId;
	/**
	 * Set true by the login listener and never set back to false anywhere in this class, since
	 * logout does nothing.
	 */
	static boolean _isLogined=false;

	@Override
	public void InitInActivity(Context context, ConfigInfo configInfo) {
		Ct108UserSdk.init(new UserSdkCallback());

		// The context is cast to Activity, so passing any other Context type throws
		// ClassCastException here.
		Matrix.init((Activity) context);
	}

	@Override
	public void InitInStartActivity(Activity context, ConfigInfo configInfo){
	}
	
	@Override
	public String getUserId() {
		return qhuid;
	}

	@Override
	public String getUserName() {
		return Ct108UserSdk.GetUserName();
	}

	@Override
	public boolean isLogined() {
		return _isLogined;
	}

	/**
	 * Only ORIENTATION_LANDSCAPE yields true; portrait, undefined and any other value all fall to
	 * 1 and give false.
	 */
	public static boolean isLandscape(Context ctx) {
		int orientation = ctx.getResources().getConfiguration().orientation;
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			orientation = 1;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			orientation = 2;
			break;
		default:
			orientation = 1;
		}

		return orientation == 2;
	}

	/**
	 * Shared by login and accountSwitch through QH360LoginResponse; each success replaces the
	 * token and starts a new id lookup.
	 */
	OnLoginSuccessedListener loginSuccessedListener = new OnLoginSuccessedListener() {

		@Override
		public synchronized void OnLoginSuccessed(String token) {
			sessionId = token;
			_isLogined = true;
			
			// The 360 user id is fetched asynchronously, so getUserId() returns null until the
			// request completes, and stays null if the request fails.
			qhuid = null;
			HttpRequestQuid r = new HttpRequestQuid(token, new GetQuidCallback() {
				
				@Override
				public void onCompleted(String quid) {
					// Runs on the AsyncTask worker thread, because doInBackground calls the
					// callback directly rather than through onPostExecute.
					qhuid=quid;
				}
			});
			r.execute();
		}
	};

	/**
	 * Login and account switch differ only in function_code, 258 when switching and 257 otherwise;
	 * orientation is read from the top context at the moment the Intent is built.
	 */
	private Intent getAccountIntent(boolean switchAccount) {
		Intent intent = new Intent(TcyPluginWrapper.getTopContext(), ContainerActivity.class);
		intent.putExtra("screen_orientation", isLandscape(TcyPluginWrapper.getTopContext()));
		intent.putExtra("login_bg_transparent", true);
		intent.putExtra("response_type", "code");
		intent.putExtra("hide_wellcom", true);
		intent.putExtra("show_dlg_on_failed_autologin", true);
		intent.putExtra("autologin_noui", true);

		intent.putExtra("ui_background_pictrue", "");
		intent.putExtra("ui_background_picture_in_assets", "");

		if (switchAccount) {
			intent.putExtra("function_code",
					258);
		} else {
			intent.putExtra("function_code", 257);
		}
		return intent;
	}

	@Override
	public void login() {
		Intent intent = getAccountIntent(false);
		// The response object forwards a successful login to loginSuccessedListener.
		Matrix.invokeActivity(TcyPluginWrapper.getTopContext(),
				intent, new QH360LoginResponse(loginSuccessedListener));
	}

	@Override
	public void logout() {

	}

	@Override
	public void waitingForExit(final LogoutCallback callback) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandscape(TcyPluginWrapper.getTopContext()));
		bundle.putString("ui_background_pictrue", "");
		bundle.putInt("function_code", 2050);

		Intent intent = new Intent(TcyPluginWrapper.getTopContext(), ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(TcyPluginWrapper.getTopContext(), intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String callbackResult) {
				try {
					JSONObject callbackResultJson = new JSONObject(callbackResult);
					// A missing "which" key or unparsable JSON throws and is reported as
					// onOtherEvent(false, ...); a parsed value other than 0, 1 or 2 fires no
					// callback at all.
					int which = callbackResultJson.getInt("which");

					switch (which) {
					case 0:
						callback.onCancel();
						break;
					case 1:
						callback.onOtherEvent(true, "进入论坛", null);
						break;
					case 2:
						callback.onConfirm();
						break;
					}
				} catch (Exception e) {
					callback.onOtherEvent(false, "退出失败", null);
				}
			}
		});

	}

	@Override
	public void accountSwitch() {
		Intent intent = getAccountIntent(true);
		Matrix.invokeActivity(TcyPluginWrapper.getTopContext(),
				intent, new QH360LoginResponse(loginSuccessedListener));
	}

	@Override
	public void destroy() {
		Matrix.destroy(TcyPluginWrapper.getTopContext());
	}

	@Override
	public void moreGame() {

	}

	@Override
	public String getSessionID() {
		return sessionId;
	}

	@Override
	public boolean isMusicEnabled() {
		return true;
	}

	@Override
	public void OnPayOrder(Hashtable<String, String> paraList) {
		Log.d("360SDK", "PAY");
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandscape(TcyPluginWrapper.getTopContext()));
		// Keys absent from paraList make Hashtable.get return null, which the bundle stores as a
		// null extra.
		bundle.putString("qihoo_user_id", paraList.get("res_client_qihoo_user_id"));
		bundle.putString("amount", paraList.get("res_client_amount"));
		bundle.putString("rate", paraList.get("res_client_rate"));
		bundle.putString("product_name", paraList.get("res_client_product_name"));
		bundle.putString("product_id", paraList.get("res_client_product_id"));
		bundle.putString("notify_uri", paraList.get("res_client_notify_uri"));
		bundle.putString("app_name", paraList.get("App_name"));
		bundle.putString("app_user_name", paraList.get("res_client_app_user_name"));
		bundle.putString("app_user_id", paraList.get("res_client_app_user_id"));
		bundle.putString("app_order_id", paraList.get("res_client_app_order_id"));
		// The order fields come only from paraList, so the caller must supply them; qhuid is not
		// used here.
		bundle.putInt("function_code", 1025);

		Intent intent = new Intent(TcyPluginWrapper.getTopContext(), ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(TcyPluginWrapper.getTopContext(), intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String callbackResult) {
				// Stays empty unless error_msg is read, so a failed parse reports an empty
				// message.
				String result = "";
				// 1 = paid, 2 = failed, 4 = cancelled
				int state = 2;
				try {
					JSONObject callbackResultJson = new JSONObject(callbackResult);

					Object error_code = callbackResultJson.get("error_code");
					// toString lets error_code arrive as either a JSON number or a string; for
					// example, {"error_code":"-1","error_msg":"x"} gives code -1 and state 4,
					// while a non-numeric value throws and leaves state 2.
					int code = Integer.parseInt(error_code.toString());
					// If error_msg is missing, getString throws after code was parsed, so the
					// state stays failed even for a successful code.
					result = callbackResultJson.getString("error_msg");
					// Any other code, such as 5, leaves the default state 2.
					switch (code) {
					case 0:
						state = 1;
						break;
					case 1:
						state=2;
						break;
					case -1:
						state=4;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Outside the try, so every finished payment reports exactly once, even when
				// parsing failed.
				TcyPlugin.getInstance().onChannelPayed(state, result, null);
			}
		});
	}

	@Override
	public void realNameRegister(final PluginProtocol.RealNameRegisterCallback callback) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandscape(TcyPluginWrapper.getTopContext()));
		// qhuid is still null if the id lookup has not finished or failed.
		bundle.putString("qihoo_user_id", qhuid);
		bundle.putString("ui_background_pictrue", "");
		bundle.putInt("function_code", 260);

		Intent intent = new Intent(TcyPluginWrapper.getTopContext(), ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(TcyPluginWrapper.getTopContext(), intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String callbackResult) {
				// The result string is ignored; the caller is only told that the flow ended.
				callback.onCallback();
			}
		});
	}

	@Override
	public void antiAddictionQuery(PluginProtocol.AntiQueryCallback callback) {
		Bundle bundle = new Bundle();
		bundle.putString("access_token", sessionId);
		bundle.putString("qihoo_user_id", qhuid);
		bundle.putInt("function_code", 2052);

		Intent intent = new Intent(TcyPluginWrapper.getTopContext(), ContainerActivity.class);
		intent.putExtras(bundle);
		// Matrix.execute is used here instead of invokeActivity; AntiAddictionQueryCallback wraps
		// the caller's callback to handle the result.
		Matrix.execute(TcyPluginWrapper.getTopContext(), intent, new AntiAddictionQueryCallback(callback));
	}

	@Override
	public void modifyName() {
		// modifyName and enterPlatform both open the same user center.
		Ct108UserSdk.ShowUserCenter();
	}

	@Override
	public void enterPlatform() {
		Ct108UserSdk.ShowUserCenter();
	}

	/**
	 * Static, so the task holds no reference to the plugin instance; results travel only through
	 * qcallback.
	 */
	private static class HttpRequestQuid extends AsyncTask<Void, Void, Void> {
		GetQuidCallback qcallback = null;
		String qToken = "";

		public HttpRequestQuid(String _qToken, GetQuidCallback _qcallback) {
			qToken = _qToken;
			qcallback = _qcallback;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The session token from login is sent as the access_token query parameter of the
			// user-info request.
			String httpUrl = "https://openapi.360.cn/user/me.json?access_token=" + qToken;

			HttpGet httpRequest = new HttpGet(httpUrl); // 生成请求对象

			HttpClient httpClient = new DefaultHttpClient();

			try {

				HttpResponse httpResponse = httpClient.execute(httpRequest);

				String strResult = EntityUtils
						.toString(httpResponse.getEntity(),"utf-8");

				// For a body such as {"id":"123"} the callback receives "123"; a non-JSON body
				// throws and is only logged.
				JSONObject jsonObj = new JSONObject(strResult);
				// A response without "id" leaves qcallback uncalled, so qhuid stays null.
				if (jsonObj.has("id"))
					qcallback.onCompleted(jsonObj.getString("id"));

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success and failure alike, releasing the client that was created for
				// this single request.
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

	}

	/**
	 * Receives the user id read from the response; it is called at most once per request.
	 */
	public interface GetQuidCallback {
		void onCompleted(String quid);
	}

}
