/*
 * Builds the signatures, encrypted values and create-trade URL that login and payment requests
 * send, all using the current channel's appkey from ConfigReader. b and a pass a string to
 * Utils.AES with that key and mode 0 or 1. The signing methods hash a fixed concatenation with the
 * key appended last. GetctcardOrderUrl collects encoded parameters, builds the URL with GetPayUrl,
 * then appends the sign.
 */
package com.ct108.sdk;

import com.ct108.sdk.common.ActionUrl;
import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.Utility;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 签名、加解密与下单地址。密钥为当前渠道配置的appkey（16位）。
 * 服务器用同一密钥校验签名、解密###...###中的值。
 */
public class JniHelper {

    /**
     * Read on every call, so a change in channel config takes effect on the next signature or
     * encryption.
     */
    private static String getKey() {
        return ConfigReader.getInstance().getAppKey();
    }

    /**
     * 加密：AES/ECB/PKCS5，结果为Base64
     */
    public static String b(String s) {
        return Utils.AES(s, getKey(), 0);
    }

    /**
     * 解密：b的逆运算
     */
    public static String a(String s) {
        return Utils.AES(s, getKey(), 1);
    }

    /**
     * 渠道登录签名
     * 
     * @param sessionId - 渠道登录的sessionid
     * @param appId - 补零为四位的游戏ID（不含188）
     * @param downGroup - downgroup
     * @return MD5(sessionId + appId + downGroup + key)
     */
    public static String GetLoginSign(String sessionId, String appId, int downGroup) {
        // The parts are concatenated in this exact order with no separators. For example,
        // sessionId "abc", appId "0012" and downGroup 3 hash "abc00123" followed by the key.
        return Utils.MD5(sessionId + appId + String.valueOf(downGroup) + getKey());
    }

    /**
     * 支付签名
     * 
     * @param params - 排序后的"k=v&k2=v2"（Utility.makePaySign）
     * @return MD5(params + key)
     */
    public static String GetPaySign(String params) {
        return Utils.MD5(params + getKey());
    }

    /**
     * 下单地址（不含sign）
     * 
     * @param params - 参数，value已做URL编码
     * @return PAY_HOST + "thirdpay/createtrade.aspx?k1=v1&k2=v2..."
     */
    public static String GetPayUrl(ArrayList<PayParamsInfo> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (PayParamsInfo p : params) {
                // Entries with a null or empty key are skipped and a null value becomes empty, so
                // [(a,1),(null,x),(b,null)] gives the query "a=1&b=".
                if (p == null || p.key == null || p.key.equals("")) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(p.key).append("=").append(p.value == null ? "" : p.value);
            }
        }
        return ActionUrl.PAY_HOST + "thirdpay/createtrade.aspx?" + query.toString();
    }

    /**
     * 设备ID（wifi id）
     */
    public static String GetHardId() {
        return Utils.getWifiId();
    }

    /**
     * 卡支付（payName "ctcard"）的下单地址，由PayUtils反射调用
     * 
     * @param user - 用户信息
     * @param card - 卡信息，卡密加密后发送
     * @return 带sign的下单地址，参数不全时为null
     */
    public static String GetctcardOrderUrl(PayUserInfo user, PayCardInfo card) {
        if (user == null || card == null) {
            return null;
        }
        ArrayList<PayParamsInfo> list = new ArrayList<PayParamsInfo>();
        addParam(list, "way_op", "ctcard");
        addParam(list, "game_id", String.valueOf(user.gameId));
        addParam(list, "user_id", String.valueOf(user.userId));
        addParam(list, "user_name", user.userName);
        addParam(list, "price", user.price);
        addParam(list, "card_no", card.cardNo);
        addParam(list, "card_pwd", b(card.cardPassword));
        // The nonce hashes a random UUID plus the current time, so each URL built here differs,
        // even for the same user and card.
        addParam(list, "nonce_str", Utils.MD5(UUID.randomUUID().toString()
                + System.currentTimeMillis()));
        String url = GetPayUrl(list);
        // The sign is computed over the complete URL from GetPayUrl and appended last, after every
        // other parameter.
        return url + "&sign=" + Utility.makePaySign(url);
    }

    /** 空值不发送 */
    private static void addParam(ArrayList<PayParamsInfo> list, String key, String value) {
        if (value == null || value.equals("")) {
            return;
        }
        PayParamsInfo p = new PayParamsInfo();
        p.key = key;
        p.value = Utils.UrlEncode(value);
        list.add(p);
    }
}
