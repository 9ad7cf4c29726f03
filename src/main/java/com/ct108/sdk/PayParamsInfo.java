/*
 * One key and value pair that GetPayUrl joins into the query string.
 */
package com.ct108.sdk;

/**
 * 支付请求的一个参数，value已做URL编码
 */
public class PayParamsInfo {
    public String key;
    public String value;
}
