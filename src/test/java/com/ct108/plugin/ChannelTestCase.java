package com.ct108.plugin;

import android.app.Activity;

import com.ct108.plugin.callback.TcySDKListener;
import com.ct108.sdk.common.ConfigReader;
import com.uc108.mobile.sdsl.qh360.SdkTestCase;

import java.security.MessageDigest;
import java.util.Hashtable;

import org.junit.Before;
import org.robolectric.Robolectric;

/** A game activity with the SDK initialised, and the steps the channel tests share. */
public abstract class ChannelTestCase extends SdkTestCase {
    protected final Recorder rec = new Recorder();
    protected Activity game;

    @Before
    public void initSdk() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        TcyPluginWrapper.init(game, rec);
    }

    /** Logs in through the channel; returns the LOGIN_SUCCESSED extra (userid, name, token). */
    protected Hashtable<String, String> login(int gameId) throws Exception {
        // Cleared first so awaitCode and extra see only this login's callbacks, not ones left from
        // init or from earlier steps.
        rec.calls.clear();
        AppProtocol.getInstance().login(gameId, null);
        awaitCode(rec, TcySDKListener.LOGIN_SUCCESSED);
        return rec.extra(TcySDKListener.LOGIN_SUCCESSED);
    }

    /** Runs the call and returns the code of the first callback it brings. */
    protected int answer(Runnable call) throws Exception {
        rec.calls.clear();
        call.run();
        await("a callback", () -> !rec.calls.isEmpty());
        // Index 0 of a recorded call is the callback code. Callbacks after the first one from the
        // same call are ignored.
        return (Integer) rec.calls.get(0)[0];
    }

    /** What a game passes to pay: one product for this role (user id). */
    protected static Hashtable<String, String> goods(String roleId) {
        Hashtable<String, String> g = new Hashtable<String, String>();
        g.put("Game_Id", "1000");
        g.put("Role_Id", roleId);
        g.put("Role_Name", "role");
        g.put("Product_Price", "6");
        g.put("Product_Name", "60 coins");
        g.put("Client_Id", "10086");
        return g;
    }

    /** Lower-case hex MD5 of text + the channel appkey (what the server checks signs against). */
    protected static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        // The appkey is appended before hashing, so callers pass the bare sign string. "b & 0xff"
        // keeps negative bytes to two hex digits: -1 prints "ff", not "ffffffff".
        for (byte b : MessageDigest.getInstance("MD5").digest((text + key()).getBytes("UTF-8")))
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    protected static String key() {
        return ConfigReader.getInstance().getAppKey();
    }
}
