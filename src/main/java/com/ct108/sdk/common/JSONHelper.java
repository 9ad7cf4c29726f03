/*
 * Reads values from org.json objects with fallbacks instead of exceptions, and converts an object
 * to a string map or to a URL query fragment. The getters check for a null object or key first,
 * then use the opt methods, which return a default instead of throwing for missing or mistyped
 * values.
 */
package com.ct108.sdk.common;

import com.ct108.sdk.Utils;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON读取工具，json为null或键不存在时返回默认值，不抛异常（ConvertToMap、ConverToUrlQurey除外）
 */
public class JSONHelper {

    /**
     * @return 键对应的字符串，不存在或为null时返回""
     */
    public static String getJSONString(JSONObject json, String key) {
        return getJSONString(json, key, "");
    }

    /**
     * @return 键对应的字符串，不存在、为null或为空时返回defaultValue
     */
    public static String getJSONString(JSONObject json, String key, String defaultValue) {
        // isNull is true both for a missing key and for an explicit JSON null. optString then
        // converts numbers and booleans to text, so 5 becomes "5", and an empty string also yields
        // defaultValue.
        if (json == null || key == null || json.isNull(key)) {
            return defaultValue;
        }
        String value = json.optString(key);
        return "".equals(value) ? defaultValue : value;
    }

    /**
     * @return 键对应的对象，不存在或不是对象时返回null
     */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        return json.optJSONObject(key);
    }

    /**
     * @return 键对应的布尔值（也接受"true"/"false"），不存在时为false
     */
    public static boolean getJSONBool(JSONObject json, String key) {
        if (json == null || key == null) {
            return false;
        }
        return json.optBoolean(key, false);
    }

    /**
     * @return 键对应的整数（也接受数字字符串），不存在时为0
     */
    public static int getJSONInt(JSONObject json, String key) {
        if (json == null || key == null) {
            return 0;
        }
        return json.optInt(key, 0);
    }

    /**
     * 转为Hashtable，值为null的键被跳过
     * 
     * @return json为null时返回null
     */
    public static Hashtable<String, String> ConvertToMap(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Hashtable<String, String> map = new Hashtable<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (json.isNull(key)) {
                continue;
            }
            // Non-string values are stored as their toString text, so a nested object becomes its
            // JSON text and 7 becomes "7".
            map.put(key, json.get(key).toString());
        }
        return map;
    }

    /**
     * 转为追加在已有参数后的查询串："&k=v&k2=v2"（值做URL编码），json为null时为""
     */
    public static String ConverToUrlQurey(JSONObject json) throws JSONException {
        if (json == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A null value gives an empty value but keeps its key, and only values are
            // URL-encoded. For example, {"a":"x y","b":null} yields "&a=" plus the encoded "x y",
            // then "&b=".
            String value = json.isNull(key) ? "" : json.get(key).toString();
            sb.append("&").append(key).append("=").append(Utils.UrlEncode(value));
        }
        return sb.toString();
    }

    /**
     * 设置（替换）键的值
     */
    public static void setJsonValue(JSONObject json, String key, String value) {
        if (json == null || key == null) {
            return;
        }
        try {
            // With a null value, org.json's put removes the key instead of storing null.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
