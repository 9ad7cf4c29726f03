/*
 * Defines the integer result codes, 0x01 through 0x1a with no gaps or repeats, and the single
 * callback through which login, exit, payment, anti-addiction query, real-name, account-edit,
 * register and customer-service outcomes are reported.
 */
package com.ct108.plugin.callback;

import java.util.Hashtable;

public interface TcySDKListener {  
    public static final int LOGIN_SUCCESSED = 0x01; //登录成功  
    public static final int LOGIN_FAILED = 0x02; //登录失败  
    public static final int LOGIN_CANCALED = 0x03;// 取消登录  
    public static final int LOGOUT = 0x04;// 账号注销  
    public static final int EXIT_SUCCESSED = 0x05;// 退出确认  
    public static final int EXIT_CANCENLED = 0x06;// 取消退出  
    public static final int EXIT_NOTHING = 0x07;// 不需要退出界面，直接退出游戏  
    public static final int PAY_SUCCESSED = 0x08;// 支付成功  
    public static final int PAY_FAILED = 0x09;// 支付失败  
    public static final int PAY_PRODUCTIONINFOR_INCOMPLETE = 0x0a;// 商品信息不完全  
    public static final int PAY_USER_UNLOGINED = 0x0b;// 用户未登录  
    public static final int PAY_CANCEL = 0x0c;// 支付取消  
    public static final int ANTI_QUERY_FAILED = 0x0d;// 防沉迷请求出错  
    public static final int ANIT_QUERY_RESULT_BABY = 0x0e;// 查询有结果：宝宝  
    public static final int ANIT_QUERY_RESULT_ADULT = 0x0f;// 查询有结果：成人  
    public static final int ANIT_QUERY_RESULT_UNEXIST = 0x10;// 查询有结果：不存在  
    /**
     * Codes from here on have no inline description; each success and failure pair differs by one,
     * e.g. MODIFYNAME_SUCCESS is 0x12 and MODIFYNAME_FAILED is 0x13.
     */
    public static final int REALNAME_COMPLETED = 0x11;  
    public static final int MODIFYNAME_SUCCESS = 0x12;  
    public static final int MODIFYNAME_FAILED = 0x13;  
    public static final int MODIFYSEX_SUCCESS = 0x14;  
    public static final int MODIFYSEX_FAILED = 0x15;  
    public static final int MODIFYPASSWORD_SUCCESS = 0x16;  
    public static final int MODIFYPASSWORD_FAILED = 0x17;  
    public static final int REGISTER_SUCCEES = 0x18;  
    public static final int REGISTER_FAILED = 0x19;  
    public static final int CLICK_CUSTOMERSERVICE = 0x1a;  
  
    /**
     * Receives one of the codes above together with a text message and string-to-string extras.
     */
    public void onCallback(int callbackCode, String message, Hashtable<String, String> extra);  
}
