/*
 * Static helpers for the SDK: read a string resource and the network state through the context
 * from Ct108Sdk, work out the device's IPv4 address, check whether the SIM is ready, build a
 * payment signature from a URL's query, and rewrite fixed fields of a JSON object or map through
 * JniHelper. getIpAddress tries the Wi-Fi address first, then the first non-loopback IPv4
 * interface address, and checks the result with isIp. makePaySign sorts and decodes the query
 * parameters into one string and passes it to JniHelper.GetPaySign. makeSignData passes each field
 * value through JniHelper.b and wraps it in "###" markers. getSignData strips those markers and
 * passes the inner text through JniHelper.a, using a shorter key list that has no newPassword.
 */
package com.ct108.sdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ct108.sdk.Ct108Sdk;
import com.ct108.sdk.JniHelper;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类描述: 公用工具类
 */
public class Utility {
	/**
	 * 从Res下Strings的XML资源文件中读取字符串内容。
	 * 
	 * @param id
	 *            字符串XML资源中的唯一id。
	 * @return 返回读取到的字符串内容。
	 */
	public static String getContextString(int id) {
		return Ct108Sdk.getContext().getString(id);
	}

	/**
	 * 当前网络是否可用
	 * 
	 * @return 网络可用则为true，否则为false。
	 */
	public static boolean networkReachable() {
		// Starts as false, so an exception while looking up the service leaves the result false.
		boolean bRet = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) Ct108Sdk
					.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, which counts as
			// unreachable.
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo == null) {
				bRet = false;
			} else {
				// This reports whether the active network is available, not whether it is
				// connected.
				bRet = netInfo.isAvailable();
			}
		} catch (Exception e) {
			Log.e("Fail to check network status", e.toString());
		}
		Log.d("State", "NetWork reachable : " + bRet);
		return bRet;
	}

	/**
	 * 获得IP地址。
	 * 
	 * @param context
	 *            应用程序Context。
	 * @return 返回WIFI IP地址，获得失败则返回本地IP地址，都无效时返回0.0.0.0。
	 */
	public static String getIpAddress(Context context) {
		// Null when Wi-Fi is off or enabled but without an address.
		String ipAddr = Utility.getIpAddrWifi(context);

		if (ipAddr == null || TextUtils.isEmpty(ipAddr)) {
			ipAddr = Utility.getIpAddrLocal();
		}

		// Anything that fails the dotted-quad check, including null, becomes 0.0.0.0.
		if (!Utility.isIp(ipAddr)) {
			ipAddr = "0.0.0.0";
		}

		return ipAddr;
	}

	public static boolean isIp(String IP) {// 判断是否是一个IP

		if (IP == null) {
			return false;
		} else if (IP.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {

			String[] s = IP.split("\\.");

			// parseInt cannot throw here because the pattern already guaranteed only digits.
			if (Integer.parseInt(s[0]) < 255) {
				if (Integer.parseInt(s[1]) < 255) {
					if (Integer.parseInt(s[2]) < 255) {
						if (Integer.parseInt(s[3]) < 255)
							return true;
					}
				}
			}
			return false;
		} else {
			return false;
		}

	}

	/*
	 * 获取当前WIFI ip地址
	 */
	private static String getIpAddrWifi(Context context) {
		String ipAddr = null;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// The address comes as an int whose lowest byte is the first octet, which is the
			// layout intToIp expects.
			int ipAddrInt = wifiInfo.getIpAddress();
			// 0 means Wi-Fi is on but not connected, which gives no address.
			if (ipAddrInt != 0)
				ipAddr = intToIp(ipAddrInt);
		}
		return ipAddr;
	}

	/*
	 * @return 获取本地IP
	 */
	private static String getIpAddrLocal() {
		try {
			// Returns the first non-loopback IPv4 address in enumeration order.
			for (Enumeration<NetworkInterface> enumeration = NetworkInterface
					.getNetworkInterfaces(); enumeration.hasMoreElements();) {
				NetworkInterface nif = enumeration.nextElement();
				Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress mInetAddress = enumIpAddr.nextElement();
					if (!mInetAddress.isLoopbackAddress() && mInetAddress instanceof Inet4Address) {
						return mInetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}

		// Reached when no interface has a non-loopback IPv4 address or the interfaces cannot be
		// listed.
		return null;
	}

	/*
	 * 整型到字符串IP地址转换
	 */
	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * True only when the SIM state is READY; any other state, or an exception, gives false.
	 */
	public static boolean isSupportSim(Context context) {
		boolean flag = false;
		try {
			TelephonyManager telephonyManage = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (TelephonyManager.SIM_STATE_READY == telephonyManage
					.getSimState()) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 生成支付签名
	 * 
	 * @param url
	 *            支付URL
	 * @return 支付签名
	 */
	public static String makePaySign(String url) {
		// URI.create throws IllegalArgumentException when the URL is not well formed.
		URI uri = URI.create(url);
		// The raw query is split before each value is decoded once, so an encoded '&', '=' or '+'
		// stays inside its value; it throws a NullPointerException when the URL has no query string.
		String[] qs = uri.getRawQuery().split("&");
		// The sort compares whole "key=value" strings, so pairs end up in key order. For example,
		// "b=2&a=&c=x%20y" sorts to "a=", "b=2", "c=x%20y" and signs "b=2&c=x y".
		Arrays.sort(qs);
		String params = "";
		for (int i = 0; i < qs.length; i++) {
			// The limit of 2 keeps any further '=' inside the value.
			String[] tmp = qs[i].split("=", 2);
			if (tmp.length < 2 || tmp[1] == null || tmp[1].equals("")) {
				continue;
			}
			try {
				params += tmp[0] + "=" + URLDecoder.decode(tmp[1], "utf-8")
						+ "&";
			} catch (UnsupportedEncodingException e) {
				// If UTF-8 decoding fails, the raw value is used instead.
				params += tmp[0] + "=" + tmp[1] + "&";
			}
		}

		// Drops the trailing separator; when every value was empty, params stays "" and that is
		// what gets signed.
		if (params.endsWith("&")) {
			params = params.substring(0, params.length() - 1);
		}

		return JniHelper.GetPaySign(params);
	}

	/**
	 * Only non-null, non-empty string values are replaced, and the new value carries the same
	 * "###" markers that replaceMapData checks for.
	 */
	private static void replaceJsonData(JSONObject json, String key) {
		if (json != null && json.has(key) && !json.isNull(key)) {
			String val = JSONHelper.getJSONString(json, key);
			if (val != null && !val.equals("")) {
				val = JniHelper.b(val);
				JSONHelper.setJsonValue(json, key, "###" + val + "###");
			}
		}
	}

	/**
	 * Values under the key are cast to String; only values that both start and end with "###" are
	 * changed.
	 */
	private static void replaceMapData(HashMap<String, Object> mapData,
			String key) {
		if (mapData != null && !mapData.isEmpty() && mapData.containsKey(key)) {
			String val = (String) mapData.get(key);
			if (val != null) {
				try {
					if (val.startsWith("###") && val.endsWith("###")) {
						// "###abc###" becomes "abc"; a bare "###" makes substring throw, which the
						// catch below turns into storing the value as read.
						val = val.substring(3, val.length() - 3);
						val = JniHelper.a(val);
						mapData.put(key, val);
					}
				} catch (Exception e) {
					// If JniHelper.a throws, val already holds the stripped inner text, so that
					// text is stored rather than the marked value.
					mapData.put(key, val);
				}
			}
		}
	}

	/**
	 * Changes json in place; keys that are missing or null are skipped by replaceJsonData.
	 */
	public static void makeSignData(JSONObject json) {
		Utility.replaceJsonData(json, "Password");
		Utility.replaceJsonData(json, "newPassword");
		Utility.replaceJsonData(json, "WifiID");
		Utility.replaceJsonData(json, "SystemID");
		Utility.replaceJsonData(json, "ImeiID");
		Utility.replaceJsonData(json, "ImsiID");
		Utility.replaceJsonData(json, "SimSerialNO");
	}

	/**
	 * Changes mapData in place and covers the same keys as makeSignData except newPassword.
	 */
	public static void getSignData(HashMap<String, Object> mapData) {
		Utility.replaceMapData(mapData, "Password");
		Utility.replaceMapData(mapData, "WifiID");
		Utility.replaceMapData(mapData, "SystemID");
		Utility.replaceMapData(mapData, "ImeiID");
		Utility.replaceMapData(mapData, "ImsiID");
		Utility.replaceMapData(mapData, "SimSerialNO");
	}
}
