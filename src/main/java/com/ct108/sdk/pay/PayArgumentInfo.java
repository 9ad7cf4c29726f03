/*
 * Gathers order parameters from the caller's Hashtable plus device and app data, and turns them
 * into a signed order URL. convertToParams reads every declared field whose value is a non-empty
 * String by reflection and adds it under the field's own name with an encoded value, then adds the
 * extMap entries set through AddExtArg. getUrl hands that list to JniHelper.GetPayUrl and appends
 * a sign that Utility.makePaySign computes over the URL's query. Because field names become
 * parameter names, renaming or adding a String field changes the request.
 */
package com.ct108.sdk.pay;

import android.content.Context;

import com.ct108.sdk.JniHelper;
import com.ct108.sdk.PayParamsInfo;
import com.ct108.sdk.Utils;
import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.Utility;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PayArgumentInfo {
	// Declared fields are sent as request parameters by convertToParams()
	private String Input_charset;
	/**
	 * Not a String, so the cast in convertToParams throws for it and it is skipped there; its
	 * entries are added separately.
	 */
	private Hashtable<String, String> extMap;
	private String op;
	private String way_op;
	private String game_id;
	private String user_id;
	private String price;
	private String user_name;
	private String app_client_id;
	private String client_channel_id;
	private String exchange_id;
	private String device_no1;
	private String device_no2;
	private String device_no3;
	private String mac_address;
	private String imei;
	private String through_data;
	private String ext_args;
	private String user_ip;
	private String app_version_no;
	private String app_version_code;
	private String nonce_str;

	public PayArgumentInfo(Context context, String way_op, Hashtable<String, String> map) {
		this.way_op=way_op;
		game_id = getValue(map, "Game_Id");
		user_id = getValue(map, "Role_Id");
		price = getValue(map, "Product_Price");
		user_name = getValue(map, "Role_Name");
		app_client_id = getValue(map, "Client_Id");
		client_channel_id = getValue(map, "Channel_Id");
		// Caller values override these defaults; Exchange_Id falls back to "1" and the device IDs
		// fall back to values read from JniHelper and Utils.
		exchange_id = getValue(map, "Exchange_Id", "1");
		device_no1 = getValue(map, "WifiID", JniHelper.GetHardId());
		device_no2 = getValue(map, "Imei", Utils.getImei());
		device_no3 = getValue(map, "SystemId", Utils.getSystemId());
		// Copies device_no1 and device_no2 so the same values are also sent under mac_address and
		// imei.
		mac_address = device_no1;
		imei = device_no2;
		// Decoded once here and encoded again in convertToParams.
		through_data = getThroughData(getValue(map, "through_data"));
		ext_args = getThroughData(getValue(map, "ext_args"));
		if((null==ext_args) || (ext_args.equals("")))
		{
			// The default ext_args is used only when none was given and the download group ID is
			// 66.
			if(ConfigReader.getInstance().getDownGroupId() == 66)
			{
				this.setDefaultExtargs();
			}
		}
		user_ip = Utility.getIpAddress(context);
		app_version_no = PackageUtils.getVersionName();
		app_version_code = PackageUtils.getVersionCode() + "";
		// Hash of a random UUID plus the current time, so each instance gets its own nonce.
		nonce_str = Utils.MD5(UUID.randomUUID().toString()
				+ System.currentTimeMillis());
	}
	
	private void setDefaultExtargs()
	{
		JSONObject ext_argsjson = new JSONObject();
		try
		{
			ext_argsjson.put("platform_app_client_id", "100100");
			ext_argsjson.put("platform_cooperate_way_id", "100002");
			ext_args = ext_argsjson.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" for null or empty input, so such a field is left out of the request.
	 */
	private String getThroughData(String throughdata) {
		String s = "";
		if (throughdata != null && !throughdata.equals("")) {
			try {
				s = URLDecoder.decode(throughdata, "utf-8");
			} catch (UnsupportedEncodingException e) {
				s = throughdata;
				e.printStackTrace();
			}
		}
		return s;
	}

	private ArrayList<PayParamsInfo> convertToParams() {
		ArrayList<PayParamsInfo> list = new ArrayList<PayParamsInfo>();
		// getDeclaredFields returns fields in no set order; makePaySign sorts the query before
		// signing, so the sign does not depend on that order.
		Field[] fields = this.getClass().getDeclaredFields();

		for (Field field : fields) {
			PayParamsInfo p;
			try {
				String value = (String) field.get(this);
				if(null == value || value.equals(""))
				{
					continue;
				}
				String name = field.getName();
				p = new PayParamsInfo();
				p.key = name;
				p.value = Utils.UrlEncode(value);
				list.add(p);
			} catch (Exception e) {
				// Also catches the ClassCastException thrown for extMap.
				continue;
			}
			
		}

		if (extMap != null && !extMap.isEmpty()) {
			for (Map.Entry<String, String> entery : extMap.entrySet()) {
				PayParamsInfo p = new PayParamsInfo();
				p.key = entery.getKey();
				p.value = Utils.UrlEncode(entery.getValue());
				list.add(p);
			}
		}

		return list;
	}

	public String getUrl() {
		ArrayList<PayParamsInfo> params = this.convertToParams();
		String url = JniHelper.GetPayUrl(params);
		// If the built URL has no query string, makePaySign throws. Otherwise the sign is appended
		// with "&", for example "...?a=1" becomes "...?a=1&sign=...".
		return url + "&sign=" + Utility.makePaySign(url);
	}

	private String getValue(Hashtable<String, String> map, String key) {
		return getValue(map, key, null);
	}

	private String getValue(Hashtable<String, String> map, String key,
			String defaultVal) {
		// A Hashtable cannot hold null values, so value is never null; an empty value counts as
		// missing and the default is kept.
		if (null != map && !map.isEmpty() && null != key && !key.equals("")) {
			if (map.containsKey(key)) {
				String value = map.get(key);
				if (!value.equals("")) {
					defaultVal = value;
				}
			}
		}
		return defaultVal;
	}

	/**
	 * Pairs with an empty or null name or value are ignored; adding the same name again replaces
	 * the earlier value.
	 */
	public void AddExtArg(String name, String value) {

		if (null != name && !name.equals("") && null != value
				&& !value.equals("")) {

			if (null == extMap) {
				extMap = new Hashtable<String, String>();
			}
			extMap.put(name, value);
		}
	}

	public String getAppClientId() {
		return app_client_id;
	}

	/**
	 * Read only from extMap, so it is null unless AddExtArg was called with "version_no".
	 */
	public String getVersionNo() {
		if (extMap != null && !extMap.isEmpty()
				&& extMap.containsKey("version_no")) {
			return extMap.get("version_no");
		} else {
			return null;
		}
	}

}
