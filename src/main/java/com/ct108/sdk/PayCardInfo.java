/*
 * Card number and password for a card payment; GetctcardOrderUrl encrypts the password before
 * sending it.
 */
package com.ct108.sdk;

/**
 * 卡支付（ctcard）的卡信息
 */
public class PayCardInfo {
    public String cardNo;
    public String cardPassword;
}
