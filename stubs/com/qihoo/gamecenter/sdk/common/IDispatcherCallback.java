/*
 * Stand-in for the 360 game SDK's result callback (com.qihoo.gamecenter.sdk.common.IDispatcherCallback).
 */
package com.qihoo.gamecenter.sdk.common;

/**
 * Receives the answer of Matrix.invokeActivity / Matrix.execute as JSON text.
 */
public interface IDispatcherCallback {

    void onFinished(String data);
}
