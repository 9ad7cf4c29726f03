/*
 * Drives channel login and payment for a PluginProtocol loaded by reflection into one lazily
 * created instance. After a successful channel login, onChannelLogined shows a loading dialog and
 * requests a verification URL built from the plugin's session data. The response handlers report
 * through the shared static login callback, which hides the dialog and either reports failure or
 * passes name and token on to a user-center class. CreatePayTrade builds an order URL, records the
 * app client ID and uses the static isPayOrder flag to refuse overlapping orders. onChannelPayed
 * maps the channel result for the listener and reports it to the server.
 */
package com.ct108.plugin;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ct108.plugin.callback.LoginCallback;
import com.ct108.plugin.callback.OrderCreateCallback;
import com.ct108.plugin.callback.TcySDKListener;
import com.ct108.plugin.common.TcyUserInfo;
import com.ct108.plugin.response.LoginErrorResponse;
import com.ct108.plugin.response.LoginOnResponse;
import com.ct108.plugin.response.OnCreateTradeErrorResponse;
import com.ct108.plugin.response.OnCreateTradeResponse;
import com.ct108.sdk.Ct108Sdk;
import com.ct108.sdk.JniHelper;
import com.ct108.sdk.common.ActionUrl;
import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.HttpRequestFactory;
import com.ct108.sdk.common.IHttpRequest;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.Utility;
import com.ct108.sdk.pay.PayArgumentInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 登录及下单
 */
public class TcyPlugin {
    public static final String TAG = "TCYPLUGIN";
    /**
     * Base hosts captured when the instance is built: login_host prefixes the verification URL,
     * and order_create_host prefixes the pay-result report.
     */
    final String login_host = ActionUrl.OAUTH_HOST;
    final String order_create_host = ActionUrl.PAY_HOST;
    PluginProtocol plugin;
    /**
     * Shared by all callers and replaced wholesale by setUserInfo; it stays null until setUserInfo
     * is first called.
     */
    static TcyUserInfo userInfo;

    /**
     * 获取用户登录对象
     * 
     * @return
     */
    public synchronized TcyUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Builds a fresh object instead of changing the old one, so a caller still holding an earlier
     * getUserInfo result keeps the old values.
     */
    public synchronized void setUserInfo(int userid, String name, String token) {
        userInfo = new TcyUserInfo();
        userInfo.setUserId(userid);
        userInfo.setUserName(name);
        userInfo.setToken(token);
    }

    static TcyPlugin tcyPlugin = null;

    /**
     * Creates the single instance on first use; the constructor runs init, so the plugin class is
     * loaded during the first call here.
     */
    public static synchronized TcyPlugin getInstance() {
        if (tcyPlugin == null)
            tcyPlugin = new TcyPlugin();
        return tcyPlugin;
    }

    private TcyPlugin() {
        init();
    }

    /**
     * Reads the plugin class name from the config and instantiates it with its no-argument
     * constructor; if the name is empty or loading fails, plugin and sloginCallback stay null, so
     * the configured class must exist, implement PluginProtocol and have a public no-argument
     * constructor.
     */
    private void init() {
        String packagestr = ConfigReader.getInstance().getUserSDKPackage();
        if (packagestr != null && !"".equals(packagestr)) {
            try {
                Class<?> cls = Class.forName(packagestr);
                plugin = (PluginProtocol) cls.newInstance();
                sloginCallback = new PluginLoginCallback(plugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "未设置SDK的Package");
        }
    }

    /**
     * 插件对象
     * 
     * @return 插件
     */
    public PluginProtocol getPlugin() {
        return plugin;
    }

    /**
     * Static so that the HTTP response handlers and the exception path in onChannelLogined all
     * report through the same callback; it is assigned only in init.
     */
    static LoginCallback sloginCallback;

    private static class PluginLoginCallback implements LoginCallback {
        PluginProtocol plugin;

        public PluginLoginCallback(PluginProtocol plugin) {
            this.plugin = plugin;
        }

        @Override
        public void OnActionResult(int result, String msg,
                Hashtable<String, String> exInfo) {
            if (msg != null)
                Log.d("Ct108SDKLOGIN", "result:" + result + "\t msg:" + msg);
            // The dialog is hidden before any branching, so it is dismissed whatever the
            // verification result.
            hideLoading();
            // Result 4 is also what onChannelLogined passes when the request itself throws; both
            // it and any other nonzero result are reported as LOGIN_FAILED.
            if (result == 4) {
                TcyListenerWrapper.getInstance().onCallback(
                        TcySDKListener.LOGIN_FAILED, msg, exInfo);
            } else if (result != 0) {
                TcyListenerWrapper.getInstance().onCallback(
                        TcySDKListener.LOGIN_FAILED, msg, exInfo);
            } else {
                // On success the user-center class is looked up by name, its gameid and extinfo
                // fields are set from the plugin context, and LoginByUserinfo is invoked with the
                // name and token from exInfo; a reflection failure is only printed, and this
                // branch makes no listener callback itself.
                try {
                    Class<?> cls = Class
                            .forName("com.ct108.sdk.usercenter.Ct108UserSdk");

                    // 调用Ct108UserSdk.LoginByUserinfo（）
                    Method method = cls.getMethod("LoginByUserinfo",
                            new Class[] { String.class, String.class });
                    // 初始化 Ct108UserSdk
                    Field fldgameid = cls.getDeclaredField("gameid");
                    if (fldgameid != null) {
                        fldgameid.setAccessible(true);
                        // set is given the Class object as its target, which works only when the
                        // field is static.
                        fldgameid.set(cls, plugin.pluginContext.getGameId());
                    }
                    Field fldextinfo = cls.getDeclaredField("extinfo");
                    if (fldextinfo != null) {
                        fldextinfo.setAccessible(true);
                        fldextinfo.set(cls, plugin.pluginContext.getExtInfo());
                    }

                    method.invoke(cls, exInfo.get("name"), exInfo.get("token"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /** 登录进度条 */
    static Dialog loginLoadingDialog;

    /**
     * 显示登录进度条
     */
    private static void showLoading() {
        // Creation and showing are posted to the main thread; if init has not yet created the
        // main-thread handler, nothing is shown.
        TcyPluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // An existing dialog is reused so repeated calls do not stack dialogs; if creation
                // fails the field stays null and nothing is shown.
                if (loginLoadingDialog == null) {
                    loginLoadingDialog = createLoadingDialog();
                }
                if (loginLoadingDialog != null)
                    loginLoadingDialog.show();
            }
        });
    }

    /**
     * Looks up the dialog theme and the progress-bar layout by resource name in the current top
     * context; any exception is printed and null is returned.
     */
    private static Dialog createLoadingDialog() {
        Dialog dialog = null;
        try {
            int dialogtheme = PackageUtils.getIdByName(TcyPluginWrapper
                    .getTopContext(), "style", "Ct108DialogTheme");
            LinearLayout progrssBar = (LinearLayout) LayoutInflater.from(
                    TcyPluginWrapper.getTopContext()).inflate(
                    PackageUtils.getIdByName(TcyPluginWrapper.getTopContext(),
                            "layout", "ct108_progressbar"), null);
            dialog = new Dialog(TcyPluginWrapper.getTopContext(), dialogtheme);
            dialog.setContentView(progrssBar);
            dialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    /**
     * 隐藏登录进度条
     */
    private static void hideLoading() {
        TcyPluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is cancelled and dropped so that the next showLoading builds a new
                // one, possibly in a different top context.
                if (loginLoadingDialog != null) {
                    loginLoadingDialog.cancel();
                    loginLoadingDialog = null;
                }
            }
        });
    }

    /**
     * 渠道登录结果的返回
     * 
     * @param result
     *            - 登录结果
     * @param msg
     *            - 消息
     * @param exInfo
     *            - 存有token与name
     */
    public void onChannelLogined(int result, String msg,
            Hashtable<String, String> exInfo) {
        // Channel result 2 means the user cancelled and is reported as LOGIN_CANCALED; any other
        // nonzero result becomes LOGIN_FAILED.
        if (result == 2) {
            TcyListenerWrapper.getInstance().onCallback(
                    TcySDKListener.LOGIN_CANCALED, "登录取消", exInfo);
        } else if (result != 0) {
            TcyListenerWrapper.getInstance().onCallback(
                    TcySDKListener.LOGIN_FAILED, msg, exInfo);
        } else {
            // The dialog is hidden again only through sloginCallback, which both the response
            // handlers and the exception path below are given.
            showLoading();

            // plugin must be non-null here; gameId feeds both the padded appid and the login
            // signature.
            int gameId = plugin.pluginContext.getGameId();
            String loginUrl = getLoginUrl(gameId);
            IHttpRequest httpRequest = HttpRequestFactory.Create();
            try {
                httpRequest.request(0, loginUrl, null,
                        new LoginOnResponse(sloginCallback),
                        new LoginErrorResponse(sloginCallback));
            } catch (Exception e) {
                // A request that throws is fed through the same login callback with result 4, so
                // the dialog is hidden and the listener gets LOGIN_FAILED.
                e.printStackTrace();
                // A fixed message is used when the exception carries none, so the listener always
                // receives some text.
                String emsg = e.getMessage();
                if (emsg == null) {
                    emsg = "登录时产生异常";
                }
                sloginCallback.OnActionResult(4, emsg,
                        null);
            }
        }
    }

    /**
     * 拼接渠道登录验证地址
     * 
     * @param gameId
     *            - 游戏ID
     * @return 登录地址
     */
    private String getLoginUrl(int gameId) {
        // Builds the verification query from the plugin's session ID, user ID and name, the
        // config's downgroup and OS values, device identifiers and a native signature.
        String scode = plugin.getSessionID();
        int downgroup = ConfigReader.getInstance().getDownGroupId();
        // A configured downgroup of 0 is replaced by 6 before signing, so the signature and the dg
        // parameter always use the same value.
        if (downgroup == 0) {
            downgroup = 6;
        }
        String appidstr = parseAppId(gameId);

        String uid = plugin.getUserId();
        String uname = plugin.getUserName();
        // The signature covers only the session ID, the four-digit appid and the downgroup; the
        // uid, name and device values are not part of it.
        String sign = makeSign(scode, appidstr, downgroup);

        int os = ConfigReader.getInstance().getOsName();
        // An OS value of 0 is likewise replaced by 6.
        if (os == 0) {
            os = 6;
        }
        // Five device identifiers joined by commas and placed in the query without URL encoding.
        String hardinfo = new StringBuilder()
                .append(com.ct108.sdk.Utils.getWifiId()).append(",")
                .append(com.ct108.sdk.Utils.getSystemId()).append(",")
                .append(com.ct108.sdk.Utils.getImei()).append(",")
                .append(com.ct108.sdk.Utils.getImsi()).append(",")
                .append(com.ct108.sdk.Utils.getSimSerialNumber()).toString();

        // The appid parameter is 188 followed by the padded game ID, so game 42 is sent as
        // appid=1880042; a null uid or name becomes empty, and only the name is URL-encoded.
        String arglogin = String
                .format(Locale.getDefault(),
                        "code=%s&dg=%d&appid=188%s&uin=%s&sign=%s&name=%s&osname=%d&hardinfo=%s",
                        scode, downgroup, appidstr, uid == null ? ""
                                : uid, sign, uname == null ? "" : com.ct108.sdk.Utils.UrlEncode(uname), os,
                        hardinfo);
        // add userparams
        String userparams = ConfigReader.getInstance().getUserParams();
        // The config user params and the plugin's extra login string are appended as they are,
        // with no separator added, so each must begin with its own '&'.
        if (userparams != null && !TextUtils.isEmpty(userparams)) {
            arglogin += userparams;
        }
        if (getPlugin().getLoginExtraUrl() != null
                && !TextUtils.isEmpty(getPlugin().getLoginExtraUrl())) {
            arglogin += getPlugin().getLoginExtraUrl();
        }
        // The page is the configured login proxy name plus .aspx, with the query built above after
        // the '?'.
        return login_host
                + ConfigReader.getInstance().getLoginProxyName() + ".aspx?"
                + arglogin;
    }

    /** 将游戏ID补零为四位 */
    private String parseAppId(int gameid) {
        // Examples: 7 gives 0007, 42 gives 0042, 123 gives 0123, and 1234 or any larger ID is left
        // unchanged.
        return gameid >= 1000 ? String.valueOf(gameid)
                : gameid >= 100 ? "0" + gameid : gameid >= 10 ? "00" + gameid : "000" + gameid;
    }

    /**
     * 取登录签名
     * 
     * @param sessionid
     *            - 用户登录回传的sessionid
     * @param appid
     *            - 游戏appID
     * @param dg
     *            - downgroup常量值
     * @return 签名
     */
    private String makeSign(String sessionid, String appid, int dg) {
        // The native signature takes the session ID, the padded appid and the downgroup in this
        // order.
        return JniHelper.GetLoginSign(sessionid, appid, dg);
    }

    /**
     * Builds the order-creation URL from the pay proxy name and the caller's order info, and
     * stores the app client ID (null stored as empty) for the later pay-result report.
     */
    public String getOrderCreateUrl(Hashtable<String, String> exinfo) {
        Context context = Ct108Sdk.getContext();
        String way_op = ConfigReader.getInstance().getPayProxyName();
        PayArgumentInfo arg = new PayArgumentInfo(context, way_op, exinfo);
        setLastClientID(arg.getAppClientId() == null ? "" : arg.getAppClientId());
        // partner_app_id is added unless the configured SDK name equals the literal checked here;
        // the comparison is case-sensitive.
        if (!ConfigReader.getInstance().getUsingSDKName().equals("msdk")) {
            arg.AddExtArg("partner_app_id", ConfigReader.getInstance()
                    .getAppId());
        }

        ConfigReader.getInstance().getPayParamsHashtable(arg);

        // add setpayextra info
        if (getPlugin().getPayExtraUrl() != null) {
            HashMap<String, String> map = getPlugin().getPayExtraUrl();
            Set<Map.Entry<String, String>> set = map.entrySet();
            Iterator<Map.Entry<String, String>> it = set.iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                arg.AddExtArg(entry.getKey(), entry.getValue());
            }
        }

        return arg.getUrl();
    }

    public static boolean isPayOrder = false;

    /**
     * 创建交易单
     */
    synchronized void CreatePayTrade(Hashtable<String, String> exinfo,
            OrderCreateCallback callback) {

        // When the configured SDK name matches this literal in any letter case, no order is
        // created: the callback gets 0 with the caller's exinfo and isPayOrder is left untouched.
        if (ConfigReader.getInstance().getUsingSDKName()
                .equalsIgnoreCase("TCY")) {
            callback.OnCreateResult(0, null, exinfo);
            return;
        }
        // Only one order may be in progress: while isPayOrder is set, each call is answered with
        // -1 and a fixed message, and no request is sent.
        if (isPayOrder) {
            callback.OnCreateResult(-1, "\u4ea4\u6613\u8ba2\u5355\u8fd8\u672a\u5b8c\u6210",
                    null);
            return;
        }
        // The flag is raised before validation, so each early exit below must lower it again.
        isPayOrder = true;
        // A null or empty exinfo is rejected with -3.
        if (exinfo == null || exinfo.isEmpty()) {
            isPayOrder = false;
            callback.OnCreateResult(-3, "\u521b\u5efa\u8ba2\u5355\u53c2\u6570\u5f02\u5e38", null);
            return;
        }

        String orderCreateUrl = getOrderCreateUrl(exinfo);
        IHttpRequest httpRequest = HttpRequestFactory.Create();
        // When the request is dispatched without an exception, isPayOrder is still true on return,
        // so further calls get -1 until it is set back to false.
        try {
            httpRequest.request(0, orderCreateUrl, null,
                    new OnCreateTradeResponse(callback, exinfo),
                    new OnCreateTradeErrorResponse(callback));
        } catch (Exception e) {
            // A request that throws lowers the flag and reports -3 with the exception message,
            // which may be null.
            isPayOrder = false;
            e.printStackTrace();
            callback.OnCreateResult(-3, e.getMessage(), null);
        }
    }

    /**
     * Last order number and app client ID, both initially empty; onChannelPayed reads them to
     * report the outcome of the most recent order, and getOrderCreateUrl updates the client ID.
     */
    String lastPayOrderNo = "";
    String lastClientID = "";

    public void setLastPayOrder(String orderno) {
        this.lastPayOrderNo = orderno;
    }

    public void setLastClientID(String clientid) {
        this.lastClientID = clientid;
    }

    /** 渠道付款结果的返回 */
    public void onChannelPayed(int result, String msg,
            Hashtable<String, String> exInfo) {
        // Channel result 1 maps to PAY_SUCCESSED, 4 to PAY_CANCEL, and anything else to PAY_FAILED.
        int response = -1;
        // A null exInfo is replaced so order_no can still be attached; Hashtable rejects null
        // values, so lastPayOrderNo must not be null here.
        if (exInfo == null) {
            exInfo = new Hashtable<String, String>();
        }

        if (result == 1) {
            response = TcySDKListener.PAY_SUCCESSED;
        } else if (result == 4) {
            response = TcySDKListener.PAY_CANCEL;
        } else {
            response = TcySDKListener.PAY_FAILED;
        }
        // The recorded IDs are read before the listener runs, so the report uses the values
        // current at this point even if the listener starts another order.
        String clientid = this.lastClientID;
        String orderno = this.lastPayOrderNo;
        exInfo.put("order_no", this.lastPayOrderNo);
        TcyListenerWrapper.getInstance().onCallback(response, msg, exInfo);
        String proxyname = "";
        // A proxyName supplied by the channel is only a fallback, used when the config has no pay
        // proxy name.
        if (exInfo.containsKey("proxyName")) {
            proxyname = exInfo.get("proxyName");
        }
        // The server receives the raw channel result code, not the code mapped for the listener.
        SendPayResultRecord(clientid, orderno, proxyname, result, msg);
    }

    /** 返回客户端支付结果的交易接口 */
    private void SendPayResultRecord(String clientid, String orderno,
            String orderPayProxyName, int result, String msg) {

        // The configured pay proxy name takes precedence; the channel's proxyName is used only
        // when the config value is null or empty.
        String proxyname = ConfigReader.getInstance().getPayProxyName();
        if (proxyname == null || TextUtils.isEmpty(proxyname)) {
            proxyname = orderPayProxyName;
        }
        String urlformat = order_create_host + "/thirdpay/returntrade.aspx?"
                + "way_op=" + proxyname;
        String encodemsg = "";
        try {
            // The message is URL-encoded as UTF-8; a null or empty message, or an encoding
            // failure, leaves call_back_data empty.
            if (!TextUtils.isEmpty(msg))
                encodemsg = URLEncoder.encode(msg, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String uuid = UUID.randomUUID().toString();
        uuid = new StringBuilder().append(uuid.substring(0, 8))
                .append(uuid.substring(9, 13)).append(uuid.substring(14, 18))
                .append(uuid.substring(19, 23)).append(uuid.substring(24))
                .toString();
        urlformat += String
                .format("&input_charset=UTF-8&app_client_id=%s&order_no=%s&client_pay_status=%d&call_back_data=%s",
                        clientid, orderno, result, encodemsg);
        // Config pay params are appended raw, so they must carry their own leading '&'.
        urlformat += ConfigReader.getInstance().getPayParams();
        // The nonce is the MD5 of a new random UUID plus the current time in milliseconds, so each
        // report carries a different value.
        urlformat += "&nonce_str="
                + com.ct108.sdk.Utils.MD5(UUID.randomUUID().toString()
                        + System.currentTimeMillis());
        // The signature is computed over the whole URL built so far, host and path included, so
        // every parameter must be added before this point; sign itself is appended last.
        String sign = Utility.makePaySign(urlformat);
        urlformat += "&sign=" + sign;

        IHttpRequest httpRequest = HttpRequestFactory.Create();
        // The request is sent with no response handlers, so the outcome of the report is never
        // observed.
        httpRequest.request(0, urlformat, null);
    }
}
