/*
 * Lazily created singleton that loads the JSON resource /assets/ct108sdkconfig.json from the
 * classpath. The constructor parses the whole file into static jsonRoot and keeps its "channels"
 * object as jsonConfig. channels.using names the active SDK entry; getUserSDK returns
 * channels[using], and most getters read a field from it. Root-level keys such as debug, groupid,
 * osname and gameactivity are read from jsonRoot directly. A load failure is only printed, so
 * later getters may hand null objects to JSONHelper.
 */
package com.ct108.sdk.common;

import com.ct108.sdk.pay.PayArgumentInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigReader {

    /**
     * null means not yet read; after the first isDebug call the value is cached for the life of
     * the instance.
     */
    private Boolean debug = null;

    /**
     * Static fields written by the private constructor and shared by every getter.
     */
    static ConfigReader configReader;
    static JSONObject jsonRoot;
    static JSONObject jsonConfig;

    /**
     * Synchronized so that concurrent first calls create and load only one instance.
     */
    public static synchronized ConfigReader getInstance() {
        if (configReader == null) {
            configReader = new ConfigReader();
        }
        return configReader;
    }

    /**
     * Any load or parse error is printed and swallowed, so getInstance never throws.
     */
    private ConfigReader() {
        try {
            jsonConfig = init();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isDebug() {
        if (debug == null) {
            debug = JSONHelper.getJSONBool(jsonRoot, "debug");
        }
        return debug;
    }

    public int getDownGroupId() {
        return JSONHelper.getJSONInt(jsonRoot, "groupid");
    }

    public int getOsName() {
        return JSONHelper.getJSONInt(jsonRoot, "osname");
    }

    private JSONObject init() throws Exception {
        // The leading slash makes the path absolute from the classpath root rather than relative
        // to this class's package.
        final String CONFIG_FILE = "/assets/ct108sdkconfig.json";
        InputStream in = ConfigReader.class
                .getResourceAsStream(CONFIG_FILE);
        // If the resource is absent, getResourceAsStream returns null and this constructor throws
        // NullPointerException, which the constructor's catch handles.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in,
                "utf-8"));
        String line = "";
        StringBuffer sb = new StringBuffer();
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } finally {
            // Closed in finally so the stream is released even when reading fails.
            reader.close();
        }
        jsonRoot = new JSONObject(sb.toString());
        // jsonRoot is assigned before this lookup. If "channels" is missing, root-level getters
        // still work while jsonConfig stays unset.
        return jsonRoot.getJSONObject("channels");
    }

    public String getPluginActivity() {
        return JSONHelper.getJSONString(getUserSDK(), "pluginActivity");
    }

    public String getGameactivity() {
        return JSONHelper.getJSONString(jsonRoot, "gameactivity");
    }

    public String getUsingSDKName() {
        return JSONHelper.getJSONString(jsonConfig, "using");
    }

    public JSONObject getUserSDK() {
        String name = getUsingSDKName();
        return JSONHelper.getJSONObject(jsonConfig, name);
    }

    public String getUserSDKPackage() {
        return JSONHelper.getJSONString(getUserSDK(), "package");
    }

    /**
     * Builds "188" followed by the id zero-padded to four digits. For example, 7 gives "1880007",
     * 42 gives "1880042", 123 gives "1880123" and 1234 gives "1881234". Ids of 10000 or more are
     * simply appended, so 12345 gives "18812345". An id of 0 gives "".
     */
    public String getGameAppId(int gameid) {
        String gameAppId = "";
        if (gameid == 0)
            gameAppId = "";
        else if (gameid >= 1000)
            gameAppId = "188" + gameid;
        else if (gameid >= 100)
            gameAppId = "1880" + gameid;
        else if (gameid >= 10)
            gameAppId = "18800" + gameid;
        else
            gameAppId = "188000" + gameid;
        return gameAppId;
    }

    public String getUserParams() {
        JSONObject jsonSdk = getUserSDK();
        if (jsonSdk == null)
            return "";
        String result = "";
        try {
            // Without a userparams key, the result stays "".
            if (jsonSdk.has("userparams")) {
                JSONObject userParams = jsonSdk.getJSONObject("userparams");
                result = JSONHelper.ConverToUrlQurey(userParams);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getLoginProxyName() {
        return JSONHelper.getJSONString(getUserSDK(), "loginproxyname");
    }

    public String getPayProxyName() {
        return JSONHelper.getJSONString(getUserSDK(), "payproxyname");
    }

    /**
     * Returns nothing; it adds each payparams entry of the active SDK to args through AddExtArg.
     * Values are converted with toString, so numbers and booleans arrive as text, and a value that
     * cannot be read is added as "".
     */
    public void getPayParamsHashtable(PayArgumentInfo args) {
        if (args == null)
            return;
        JSONObject jsonSdk = getUserSDK();
        if (jsonSdk == null)
            return;
        try {
            if (jsonSdk.has("payparams")) {
                JSONObject payparams = jsonSdk.getJSONObject("payparams");
                for (Iterator<String> iter = payparams.keys(); iter.hasNext(); ) {
                    String key = iter.next();

                    String value = "";
                    try {
                        value = payparams.get(key).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    args.AddExtArg(key, value);

                }
            }
        } catch (JSONException e) {

        }

    }

    public String getPayParams() {
        JSONObject jsonSdk = getUserSDK();
        if (jsonSdk == null)
            return "";
        String result = "";
        try {
            // Same source object as getPayParamsHashtable, but returned as one converted string
            // instead of being added to an argument object.
            if (jsonSdk.has("payparams")) {
                JSONObject payparams = jsonSdk.getJSONObject("payparams");

                result = JSONHelper.ConverToUrlQurey(payparams);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getAppId() {
        return JSONHelper.getJSONString(getUserSDK(), "appid");
    }

    public String getAppKey() {
        return JSONHelper.getJSONString(getUserSDK(), "appkey");
    }

    public int getRetryLoginTimes() {
        return JSONHelper.getJSONInt(getUserSDK(), "retryLoginTimes");
    }

    /**
     * Reads a boolean flag named by the caller from the active SDK entry.
     */
    public boolean isSupoort(String name) {
        JSONObject jsonSdk = getUserSDK();
        return JSONHelper.getJSONBool(jsonSdk, name);
    }

    public String getFirstRegisterType() {
        return JSONHelper.getJSONString(getUserSDK(), "firstregistertype");
    }

    public boolean getLoginFailedCloseDialog() {
        return JSONHelper.getJSONBool(getUserSDK(), "loginfailedclosedialog");
    }

    /**
     * 是否显示切换到卡支付的按钮
     */
    public boolean getshowSwitchToCardPay() {
        return JSONHelper.getJSONBool(getUserSDK(), "showSwitchToCardPay");
    }

    /**
     * Returns null, after printing the exception, when "payways" is absent or not an array;
     * getSmsPayWays does the same for "smspayways".
     */
    public JSONArray getPayWays() {
        JSONObject userSDK = getUserSDK();
        JSONArray jsonArray = null;
        try {
            jsonArray = userSDK.getJSONArray("payways");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    public JSONArray getSmsPayWays() {
        JSONObject userSDK = getUserSDK();
        JSONArray jsonArray = null;
        try {
            jsonArray = userSDK.getJSONArray("smspayways");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

}
