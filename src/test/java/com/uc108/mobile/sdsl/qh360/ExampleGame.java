package com.uc108.mobile.sdsl.qh360;

import android.os.Bundle;

import com.ct108.plugin.AppProtocol;
import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.plugin.callback.TcySDKListener;
import com.uc108.mobile.runtime.AloneActivity;

import java.util.Hashtable;

/**
 * The start: the smallest game that hosts the SDK. It initialises the plugin with a listener that
 * prints every callback, then logs in through the channel (360).
 */
public class ExampleGame extends AloneActivity {
    public static final int GAME_ID = 1001;

    /** The last code the SDK reported, -1 before any. */
    public volatile int lastCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callbacks may arrive off the main thread, and lastCode is volatile so the polling test
        // thread sees each update.
        TcyPluginWrapper.init(this, new TcySDKListener() {
            @Override
            public void onCallback(int code, String message, Hashtable<String, String> extra) {
                System.out.println("[game] callback " + code + " message=" + message + " extra=" + extra);
                lastCode = code;
            }
        });
        // Login is requested straight after init in onCreate, without waiting for any init
        // callback.
        AppProtocol.getInstance().login(GAME_ID, null);
    }
}
