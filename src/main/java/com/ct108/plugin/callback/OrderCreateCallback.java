package com.ct108.plugin.callback;

import java.util.Hashtable;

/**
 * 创建交易单的结果
 */
public interface OrderCreateCallback {
    /**
     * @param result - 0成功；-1上一订单未完成；-2服务器拒绝；-3参数、网络或解析错误
     * @param msg - 消息，可为null
     * @param exInfo - 成功时为订单信息，否则为null
     */
    void OnCreateResult(int result, String msg, Hashtable<String, String> exInfo);
}
