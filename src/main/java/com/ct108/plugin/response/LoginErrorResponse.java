/*
 * Reports a failed login-verification request to the LoginCallback as result 4, with the
 * transport's message and no extra info.
 */
package com.ct108.plugin.response;

import com.ct108.plugin.callback.LoginCallback;
import com.ct108.sdk.common.IHttpRequest;

/**
 * 渠道登录验证请求失败（网络错误等）
 */
public final class LoginErrorResponse implements IHttpRequest.ErrorResponse {
    private final LoginCallback callback;

    public LoginErrorResponse(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnListener(String message) {
        callback.OnActionResult(4, message, null);
    }
}
