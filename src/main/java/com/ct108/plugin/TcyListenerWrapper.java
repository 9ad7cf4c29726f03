/*
 * Passes plugin results on to game listeners, keeping one listener and one broadcast receiver per
 * context key. Registering again from the same context replaces the listener but reuses the
 * receiver. Registration and removal lock the instance, while delivery copies the listeners under
 * the lock and calls them outside it, so a listener may register or unregister from inside its
 * callback. unRegisterReceiver on the same context unregisters the receiver and forgets the
 * listener.
 */
package com.ct108.plugin;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.ct108.plugin.callback.TcySDKListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * 把插件的结果转给游戏的TcySDKListener。
 * 每个上下文（context.toString()）保存一个监听，并注册一个TcySdkBroadcastReceiver，
 * 只持有Context的代码可以发送ACTION_CALLBACK广播（int extra "resultCode"，String extra "msg"）。
 */
public class TcyListenerWrapper {
    private static final String TAG = "TcyListenerWrapper";

    /**
     * 回调广播的action
     */
    public static final String ACTION_CALLBACK = "com.ct108.plugin.action.TCYSDK_CALLBACK";

    private static TcyListenerWrapper wrapper = null;

    public static synchronized TcyListenerWrapper getInstance() {
        if (wrapper == null)
            wrapper = new TcyListenerWrapper();
        return wrapper;
    }

    /** 按注册顺序保存 */
    private final LinkedHashMap<String, TcySDKListener> listeners = new LinkedHashMap<String, TcySDKListener>();
    private final HashMap<String, TcySdkBroadcastReceiver> receivers = new HashMap<String, TcySdkBroadcastReceiver>();

    private TcyListenerWrapper() {
    }

    /**
     * 增加监听，同一上下文再次调用时替换原来的监听
     * 
     * @param context - 上下文
     * @param listener - 游戏的回调
     */
    public synchronized void addListener(Context context, TcySDKListener listener) {
        if (context == null || listener == null) {
            Log.e(TAG, "addListener: context or listener is null");
            return;
        }
        // Entries are keyed by context.toString(), so repeated calls with the same context object
        // land on the same entry.
        String key = context.toString();
        listeners.put(key, listener);
        TcySdkBroadcastReceiver receiver = receivers.get(key);
        // A receiver is created and registered only once per key; later calls just swap its
        // listener.
        if (receiver == null) {
            receiver = new TcySdkBroadcastReceiver();
            IntentFilter filter = new IntentFilter(ACTION_CALLBACK);
            // The three-argument overload exists from Android 13, and RECEIVER_NOT_EXPORTED keeps
            // broadcasts from other apps out. Older versions use the plain overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            receivers.put(key, receiver);
        }
        receiver.setListener(listener);
    }

    /**
     * 注销该上下文的广播接收者并移除其监听
     * 
     * @param context - 上下文
     */
    public synchronized void unRegisterReceiver(Context context) {
        if (context == null)
            return;
        String key = context.toString();
        TcySdkBroadcastReceiver receiver = receivers.remove(key);
        listeners.remove(key);
        if (receiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered on this context. The exception is printed and ignored, because both
                // maps have already been cleared.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 回调给每个已注册的监听（同一监听只回调一次）
     * 
     * @param code - TcySDKListener中的常量
     * @param msg - 消息
     * @param extra - 附加信息，可为null
     */
    public void onCallback(int code, String msg, Hashtable<String, String> extra) {
        // Duplicates are dropped with contains, which uses equals. A listener added under two
        // contexts is therefore called once, in the order it was first registered.
        ArrayList<TcySDKListener> targets = new ArrayList<TcySDKListener>();
        synchronized (this) {
            for (TcySDKListener l : listeners.values()) {
                if (!targets.contains(l))
                    targets.add(l);
            }
        }
        Log.d(TAG, "onCallback:" + code + "\t msg:" + msg);
        for (TcySDKListener l : targets) {
            l.onCallback(code, msg, extra);
        }
    }
}
