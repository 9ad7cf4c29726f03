/*
 * Holds one process-wide game ID and extra-info object that the plugin entry point writes and the
 * plugins read. Every accessor locks the instance, so a value written on one thread is visible to
 * readers on another. The game ID stays 0 and the extra info stays null until set.
 */
package com.ct108.plugin;

import org.json.JSONObject;

/**
 * 插件上下文：当前游戏ID与统计扩展信息。
 * AppProtocol在登录/切换账号前写入，TcyPlugin在渠道登录验证时读取。
 */
public class ConfigInfo {
    private static ConfigInfo configInfo = null;

    private int gameId = 0;
    private JSONObject extInfo = null;

    public static synchronized ConfigInfo getInstance() {
        if (configInfo == null)
            configInfo = new ConfigInfo();
        return configInfo;
    }

    private ConfigInfo() {
    }

    public synchronized int getGameId() {
        return gameId;
    }

    public synchronized void setGameId(int gameId) {
        this.gameId = gameId;
    }

    /**
     * @return 统计扩展信息，未设置时为null
     */
    public synchronized JSONObject getExtInfo() {
        return extInfo;
    }

    public synchronized void setExtInfo(JSONObject extInfo) {
        this.extInfo = extInfo;
    }
}
