/*
 * Defines the contract that a channel plugin implements: login state, login and account switch,
 * exit, payment, real-name and anti-addiction checks, and user-center screens. Results come back
 * through the callback interfaces it declares or takes. Every instance shares the single
 * ConfigInfo that AppProtocol fills before login. Subclasses may set the two extra-parameter
 * fields, and the base class only returns them.
 */
package com.ct108.plugin;

import android.app.Activity;
import android.content.Context;

import com.ct108.plugin.callback.LogoutCallback;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * 渠道插件基类。子类需要public无参构造函数（TcyPlugin按配置的类名反射创建）。
 */
public abstract class PluginProtocol {
    /**
     * 当前游戏ID与扩展信息，所有插件共用同一个ConfigInfo。
     */
    ConfigInfo pluginContext = ConfigInfo.getInstance();

    /**
     * 追加到渠道登录验证地址后的参数（以"&"开头），null或空表示没有。
     */
    protected String loginExtraUrl = null;

    /**
     * 下单时追加的参数，null表示没有。
     */
    protected HashMap<String, String> payExtraUrl = null;

    /**
     * 实名注册结束的回调
     */
    public interface RealNameRegisterCallback {
        void onCallback();
    }

    /**
     * 防沉迷查询结果的回调
     */
    public interface AntiQueryCallback {
        /**
         * @param code - TcySDKListener.ANTI_QUERY_FAILED, ANIT_QUERY_RESULT_BABY,
         *            ANIT_QUERY_RESULT_ADULT 或 ANIT_QUERY_RESULT_UNEXIST
         * @param msg - 消息
         */
        void onCallback(int code, String msg);
    }

    public abstract void InitInActivity(Context context, ConfigInfo configInfo);

    public abstract void InitInStartActivity(Activity context, ConfigInfo configInfo);

    public abstract String getUserId();

    public abstract String getUserName();

    public abstract boolean isLogined();

    public abstract void login();

    public abstract void logout();

    public abstract void waitingForExit(LogoutCallback callback);

    public abstract void accountSwitch();

    public abstract void destroy();

    public abstract void moreGame();

    public abstract String getSessionID();

    public abstract boolean isMusicEnabled();

    /**
     * 订单创建成功后调起渠道支付
     * 
     * @param paraList - 订单信息
     */
    public abstract void OnPayOrder(Hashtable<String, String> paraList);

    public abstract void realNameRegister(RealNameRegisterCallback callback);

    public abstract void antiAddictionQuery(AntiQueryCallback callback);

    public abstract void modifyName();

    public abstract void enterPlatform();

    /**
     * Returned unchanged, including null, so a subclass with no extra login parameters can leave
     * the field unset.
     */
    public String getLoginExtraUrl() {
        return loginExtraUrl;
    }

    /**
     * Returns the field itself, not a copy, so changes made through the returned map reach the
     * plugin's field.
     */
    public HashMap<String, String> getPayExtraUrl() {
        return payExtraUrl;
    }
}
