package com.ct108.plugin.callback;

import java.util.Hashtable;

/**
 * 渠道退出界面的结果
 */
public interface LogoutCallback {
    /** 取消退出 */
    void onCancel();

    /** 确认退出 */
    void onConfirm();

    /**
     * 其他事件（如进入论坛、退出失败）
     * 
     * @param result - 事件是否成功
     * @param msg - 消息
     * @param extra - 附加信息，可为null
     */
    void onOtherEvent(boolean result, String msg, Hashtable<String, String> extra);
}
