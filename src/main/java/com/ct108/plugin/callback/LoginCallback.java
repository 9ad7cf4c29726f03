package com.ct108.plugin.callback;

import java.util.Hashtable;

/**
 * 渠道登录验证结果
 */
public interface LoginCallback {
    /**
     * @param result - 0成功（exInfo含name、token、userid），其他为失败
     * @param msg - 消息
     * @param exInfo - 附加信息，失败时为null
     */
    void OnActionResult(int result, String msg, Hashtable<String, String> exInfo);
}
