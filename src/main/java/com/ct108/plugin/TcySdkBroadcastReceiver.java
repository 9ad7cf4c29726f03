/*
 * Forwards a broadcast's resultCode (default -1) and msg to the listener given to setListener,
 * with no extra info; without a listener the broadcast is only logged.
 */
package com.ct108.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ct108.plugin.callback.TcySDKListener;

/**
 * 广播事件
 */
public class TcySdkBroadcastReceiver extends BroadcastReceiver {
	private TcySDKListener listener;
	public void setListener(TcySDKListener _listener){
		listener = _listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int result = intent.getIntExtra("resultCode", -1);
		String msg = intent.getStringExtra("msg");

		Log.d("TcySdkBroadcastReceiver", "TcySdkBroadcastReceiver:" + result);
		if (listener != null){
			listener.onCallback(result, msg, null);
		}

	}

}
