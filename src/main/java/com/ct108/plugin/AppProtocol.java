/*
 * Forwards game requests to the channel plugin that TcyPlugin currently holds and turns the
 * plugin's results into calls on TcyListenerWrapper, which reaches the registered game listeners.
 * Login and account switch first write the game ID and extra info into the plugin's shared
 * ConfigInfo, so the plugin can read them during the call. Payment goes through trade creation
 * before the plugin sees the order. No method returns a result directly: outcomes arrive later as
 * a callback code with an optional message.
 */
package com.ct108.plugin;

import com.ct108.plugin.callback.LogoutCallback;
import com.ct108.plugin.callback.OrderCreateCallback;
import com.ct108.plugin.callback.TcySDKListener;
import com.ct108.sdk.common.ConfigReader;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 游戏调用插件的入口，结果经TcyListenerWrapper回调给游戏的TcySDKListener
 */
public class AppProtocol {
    private static AppProtocol appProtocol = null;

    public static synchronized AppProtocol getInstance() {
        if (appProtocol == null)
            appProtocol = new AppProtocol();
        return appProtocol;
    }

    private AppProtocol() {
    }

    /**
     * Looked up on every call rather than cached, so each request goes to whatever plugin
     * TcyPlugin holds at that moment.
     */
    private PluginProtocol getPlugin() {
        return TcyPlugin.getInstance().getPlugin();
    }

    private void onCallback(int code, String msg) {
        TcyListenerWrapper.getInstance().onCallback(code, msg, null);
    }

    /** 渠道是否支持切换账号 */
    public boolean isSupportSwitchAccount() {
        return ConfigReader.getInstance().isSupoort("switchaccount");
    }

    /** 登录失败时是否关闭登录框 */
    public boolean getLoginFailedCloseDialog() {
        return ConfigReader.getInstance().getLoginFailedCloseDialog();
    }

    /** 注册界面首先显示的方式，"mobile"为手机注册 */
    public String getFirstRegisterType() {
        String type = ConfigReader.getInstance().getFirstRegisterType();
        // A null from the config becomes an empty string, so callers can compare against "mobile"
        // without a null check.
        return type == null ? "" : type;
    }

    /**
     * 登录
     * 
     * @param gameId - 游戏ID
     * @param extInfo - 统计扩展信息，可为null
     */
    public void login(int gameId, JSONObject extInfo) {
        PluginProtocol plugin = getPlugin();
        // Both values must be set before plugin.login(), because the plugin reads them from the
        // shared ConfigInfo while it verifies the login.
        plugin.pluginContext.setGameId(gameId);
        plugin.pluginContext.setExtInfo(extInfo);
        plugin.login();
    }

    /**
     * 切换账号
     * 
     * @param gameId - 游戏ID
     * @param extInfo - 统计扩展信息，可为null
     */
    public void accountSwitch(int gameId, JSONObject extInfo) {
        PluginProtocol plugin = getPlugin();
        plugin.pluginContext.setGameId(gameId);
        plugin.pluginContext.setExtInfo(extInfo);
        plugin.accountSwitch();
    }

    /**
     * 支付：先创建交易单，成功后调起渠道支付
     * 
     * @param exinfo - 商品及角色信息（Game_Id, Role_Id, Product_Price ...）
     */
    public void pay(Hashtable<String, String> exinfo) {
        TcyPlugin.getInstance().CreatePayTrade(exinfo, new OrderCreateCallback() {
            @Override
            public void OnCreateResult(int result, String msg, Hashtable<String, String> exInfo) {
                // Only result 0 means the trade exists, and the order map from the callback, not
                // the caller's exinfo, is what the plugin pays with. Any other code, for example
                // -1 while an earlier order is still pending, is reported as PAY_FAILED with its
                // message.
                if (result == 0) {
                    getPlugin().OnPayOrder(exInfo);
                } else {
                    onCallback(TcySDKListener.PAY_FAILED, msg);
                }
            }
        });
    }

    /** 退出：显示渠道的退出界面 */
    public void exit() {
        getPlugin().waitingForExit(new LogoutCallback() {
            @Override
            public void onCancel() {
                onCallback(TcySDKListener.EXIT_CANCENLED, null);
            }

            @Override
            public void onConfirm() {
                onCallback(TcySDKListener.EXIT_SUCCESSED, null);
            }

            @Override
            public void onOtherEvent(boolean result, String msg, Hashtable<String, String> extra) {
                // Any other event from the exit screen counts as a cancelled exit, whatever its
                // success flag, but its message and extra map are passed on.
                TcyListenerWrapper.getInstance().onCallback(TcySDKListener.EXIT_CANCENLED, msg, extra);
            }
        });
    }

    /** 实名注册 */
    public void realNameRegister() {
        getPlugin().realNameRegister(new PluginProtocol.RealNameRegisterCallback() {
            @Override
            public void onCallback() {
                // The outer class name is required because the anonymous class declares its own
                // onCallback, which hides AppProtocol's method of the same name.
                AppProtocol.this.onCallback(TcySDKListener.REALNAME_COMPLETED, null);
            }
        });
    }

    /** 防沉迷查询 */
    public void antiAddictionQuery() {
        getPlugin().antiAddictionQuery(new PluginProtocol.AntiQueryCallback() {
            @Override
            public void onCallback(int code, String msg) {
                // Qualified for the same reason: unqualified, this call would resolve to the
                // anonymous class's own onCallback and recurse. The plugin's code is forwarded
                // unchanged.
                AppProtocol.this.onCallback(code, msg);
            }
        });
    }

    /** 打开用户中心 */
    public void enterPlatform() {
        getPlugin().enterPlatform();
    }

    /** 修改用户名（用户中心） */
    public void modifyName() {
        getPlugin().modifyName();
    }
}
