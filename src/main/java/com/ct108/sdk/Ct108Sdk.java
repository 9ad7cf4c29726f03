/*
 * Exposes the context the SDK uses, delegating to TcyPluginWrapper's current top context.
 */
package com.ct108.sdk;

import android.content.Context;

import com.ct108.plugin.TcyPluginWrapper;

/**
 * SDK使用的上下文
 */
public class Ct108Sdk {

    /**
     * 游戏传给TcyPluginWrapper.init的上下文（之后为最近onResume的Activity）
     * 
     * @return 上下文，未初始化时为null
     */
    public static Context getContext() {
        return TcyPluginWrapper.getTopContext();
    }
}
