/*
 * Stand-in for the 360 game SDK's entry point (com.qihoo.gamecenter.sdk.matrix.Matrix).
 * No 360 UI and no 360 network: each call is answered by the intent's "function_code" with the
 * JSON the channel plugin reads, delivered later on the main thread. The 360 accounts live in
 * standin.QihooAccounts (the stand-in 360 server's memory).
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import standin.QihooAccounts;

public class Matrix {
    private static final String TAG = "Matrix";

    // The device's 360 account is found by a device key kept in the app's preferences.
    private static final String PREFS = "qihoo360_standin";
    private static final String KEY_DEVICE = "device_key";

    private static final int FUNC_LOGIN = 257;
    private static final int FUNC_SWITCH_ACCOUNT = 258;
    private static final int FUNC_REAL_NAME = 260;
    private static final int FUNC_PAY = 1025;
    private static final int FUNC_EXIT = 2050;
    private static final int FUNC_ANTI_ADDICTION = 2052;

    private static Context sContext;
    // 360 user ids of the accounts signed in on this device
    private static final Set<String> sKnownQids = new HashSet<String>();

    // Test hooks: what the user "does" in the 360 screens.
    private static boolean sNextPayPaid = false;
    private static boolean sNextLoginCancelled = false;
    private static int sExitAnswer = 0;
    private static boolean sRealNameAdult = true;

    public static synchronized void init(Activity activity) {
        sContext = activity.getApplicationContext();
    }

    public static synchronized void destroy(Context context) {
        sContext = null;
    }

    /** Runs a 360 function "with its UI"; the answer comes later on the main thread. */
    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        dispatch(context, intent, callback);
    }

    /** Runs a 360 function without UI; the answer comes later on the main thread. */
    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        dispatch(context, intent, callback);
    }

    /** Test hook: the next pay (1025) is paid (error_code 0); later ones are unpaid again. */
    public static synchronized void setNextPayPaid() {
        sNextPayPaid = true;
    }

    /** Test hook: the next login or account switch (257/258) is cancelled by the user. */
    public static synchronized void setNextLoginCancelled() {
        sNextLoginCancelled = true;
    }

    /** Test hook: the button chosen in the exit dialog (0 cancel, 1 forum, 2 confirm); default 0. */
    public static synchronized void setExitAnswer(int which) {
        sExitAnswer = which;
    }

    /** Test hook: whether a real-name registration (260) registers an adult; default true. */
    public static synchronized void setRealNameAdult(boolean adult) {
        sRealNameAdult = adult;
    }

    private static void dispatch(Context context, Intent intent, final IDispatcherCallback callback) {
        final String answer = answer(context, intent);
        Log.d(TAG, "function " + intent.getIntExtra("function_code", 0) + " -> " + answer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished(answer);
            }
        });
    }

    private static synchronized String answer(Context context, Intent intent) {
        int function = intent.getIntExtra("function_code", 0);
        try {
            switch (function) {
            case FUNC_LOGIN:
            case FUNC_SWITCH_ACCOUNT:
                return login(context);
            case FUNC_EXIT:
                return new JSONObject().put("which", sExitAnswer).toString();
            case FUNC_PAY:
                return pay(intent);
            case FUNC_REAL_NAME:
                return realNameRegister(intent);
            case FUNC_ANTI_ADDICTION:
                return antiAddictionQuery(intent);
            default:
                return result(1, "unknown function_code " + function).toString();
            }
        } catch (JSONException e) {
            return "{\"error_code\":1,\"error_msg\":\"json error\"}";
        }
    }

    private static String login(Context context) throws JSONException {
        if (sNextLoginCancelled) {
            sNextLoginCancelled = false;
            return result(-1, "用户取消登录").toString();
        }
        // The caller's context first; the one from init() when the caller has none.
        Context ctx = context != null ? context : sContext;
        if (ctx == null) {
            return result(1, "no context").toString();
        }
        String token = QihooAccounts.login(deviceKey(ctx));
        String qid = QihooAccounts.userIdOf(token);
        if (qid != null) {
            sKnownQids.add(qid);
        }
        JSONObject data = new JSONObject();
        data.put("code", token);
        return result(0, "").put("data", data).toString();
    }

    private static String pay(Intent intent) throws JSONException {
        boolean paid = sNextPayPaid;
        sNextPayPaid = false;
        if (TextUtils.isEmpty(intent.getStringExtra("qihoo_user_id"))) {
            return result(1, "缺少 qihoo_user_id").toString();
        }
        if (TextUtils.isEmpty(intent.getStringExtra("amount"))) {
            return result(1, "缺少 amount").toString();
        }
        if (paid) {
            return result(0, "支付成功").toString();
        }
        return result(-1, "用户未完成支付").toString();
    }

    private static String realNameRegister(Intent intent) throws JSONException {
        String qid = intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qid) || !sKnownQids.contains(qid)) {
            return result(1, "未知的 360 用户").toString();
        }
        QihooAccounts.registerRealName(qid, sRealNameAdult);
        return result(0, "").toString();
    }

    private static String antiAddictionQuery(Intent intent) throws JSONException {
        String token = intent.getStringExtra("access_token");
        String qid = token == null ? null : QihooAccounts.userIdOf(token);
        if (qid == null) {
            return result(1, "access_token 无效").toString();
        }
        return result(0, "").put("status", QihooAccounts.realNameStatus(qid)).toString();
    }

    private static JSONObject result(int code, String msg) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("error_code", code);
        json.put("error_msg", msg);
        return json;
    }

    private static String deviceKey(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = sp.getString(KEY_DEVICE, null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            sp.edit().putString(KEY_DEVICE, key).commit();
        }
        return key;
    }
}
