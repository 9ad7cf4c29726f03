package com.ct108.sdk.common;

import org.json.JSONObject;

/**
 * 异步HTTP请求。请求在后台线程执行，结果在主线程回调。
 */
public interface IHttpRequest {

    /**
     * 发送请求
     * 
     * @param method - 0:GET, 1:POST
     * @param url - 地址
     * @param body - POST的内容（UTF-8，application/json），可为null
     * @param onResponse - HTTP 200且内容为JSON对象时回调
     * @param onError - 网络错误、非200或内容不是JSON对象时回调
     */
    void request(int method, String url, String body, Response onResponse, ErrorResponse onError);

    /**
     * 发送请求，不关心结果
     */
    void request(int method, String url, String body);

    /**
     * In HttpRequestFactory's implementation this runs on the main thread and response is never
     * null.
     */
    interface Response {
        void OnListener(JSONObject response);
    }

    /**
     * There, message is always a non-null readable text.
     */
    interface ErrorResponse {
        void OnListener(String message);
    }
}
