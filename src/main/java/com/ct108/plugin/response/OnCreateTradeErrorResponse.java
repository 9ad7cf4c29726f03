/*
 * Handles a failed create-trade request by clearing TcyPlugin's pending-order flag, then reporting
 * -3 with the transport's message and no order info.
 */
package com.ct108.plugin.response;

import com.ct108.plugin.TcyPlugin;
import com.ct108.plugin.callback.OrderCreateCallback;
import com.ct108.sdk.common.IHttpRequest;

/**
 * 创建交易单请求失败（网络错误等）
 */
public final class OnCreateTradeErrorResponse implements IHttpRequest.ErrorResponse {
    private final OrderCreateCallback callback;

    public OnCreateTradeErrorResponse(OrderCreateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnListener(String message) {
        // 清除下单标记，否则之后的订单都会被拒绝
        TcyPlugin.isPayOrder = false;
        callback.OnCreateResult(-3, message, null);
    }
}
