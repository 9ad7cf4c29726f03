/*
 * Turns the server's login-verification JSON into a LoginCallback result. Success gives 0 with
 * name, token and userid. A result_code other than 1 gives -2, and a required key that is missing
 * or of the wrong type gives -3.
 */
package com.ct108.plugin.response;

import android.text.TextUtils;

import com.ct108.plugin.callback.LoginCallback;
import com.ct108.sdk.common.IHttpRequest;
import com.ct108.sdk.common.JSONHelper;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道登录验证的应答：
 * {"data":{"result_code":1,"result_msg":"","ext_info":{"userid":123,"name":"...","token":"..."}}}
 */
public final class LoginOnResponse implements IHttpRequest.Response {
    private final LoginCallback callback;

    public LoginOnResponse(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnListener(JSONObject response) {
        try {
            JSONObject data = response.getJSONObject("data");
            int result_code = data.getInt("result_code");
            String msg = JSONHelper.getJSONString(data, "result_msg");
            if (result_code != 1) { // 验证失败
                // A missing or empty result_msg comes back from getJSONString as an empty string,
                // so the fixed fallback text is used instead.
                callback.OnActionResult(-2, TextUtils.isEmpty(msg) ? "登录验证失败" : msg, null);
                return;
            }
            JSONObject extInfo = data.getJSONObject("ext_info");
            Hashtable<String, String> exInfo = new Hashtable<String, String>();
            exInfo.put("name", extInfo.getString("name"));
            exInfo.put("token", extInfo.getString("token"));
            // Android's getString coerces numbers, so a userid of 123 as in the sample is stored
            // as the string "123".
            exInfo.put("userid", extInfo.getString("userid"));
            callback.OnActionResult(0, msg, exInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            String emsg = e.getMessage();
            callback.OnActionResult(-3, emsg == null ? "数据解析失败" : emsg, null);
        }
    }
}
