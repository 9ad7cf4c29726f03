/*
 * Payer's ID, name, game and price, read when building a card order URL.
 */
package com.ct108.sdk;

/**
 * 按名称支付（JniHelper.Get&lt;payName&gt;OrderUrl）的用户信息
 */
public class PayUserInfo {
    public int userId;
    public String userName;
    public int gameId;
    /** 金额 */
    public String price;
}
