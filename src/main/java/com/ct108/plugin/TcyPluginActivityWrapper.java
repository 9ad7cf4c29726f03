/*
 * Keeps one IPluginActivity per context and forwards activity lifecycle calls to it.
 * addPluginActivity creates an entry and calls its onCreate once per key. Each forwarding method
 * ignores a null or unregistered context. onDestroy removes the entry and destroys the shared
 * plugin when no entries remain. All methods are synchronized on the single instance.
 */
package com.ct108.plugin;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * 管理PluginActivity的对象包装类
 */
public class TcyPluginActivityWrapper {
	
	private static TcyPluginActivityWrapper wrapper = null;

	public static synchronized TcyPluginActivityWrapper getInstance() {
		if (wrapper == null)
			wrapper = new TcyPluginActivityWrapper();
		return wrapper;
	}

	/**
	 * Keyed by context.toString(), so two contexts whose toString values match share one plugin
	 * activity.
	 */
	HashMap<String, IPluginActivity> map = null;

	private TcyPluginActivityWrapper() {
		map = new HashMap<String, IPluginActivity>();
	}

	/**
	 * 增加插件活动
	 * 
	 * @param context
	 *            - 需要增加插件的上下文
	 */
	public synchronized void addPluginActivity(Context context) {
		if (context != null) {
			String key = context.toString();
			// A repeated add for the same key is ignored, so onCreate runs once per key until
			// onDestroy removes that key.
			if (!map.containsKey(key)) {
				IPluginActivity activity = IPluginActivity
						.CreatePluginActivity(context);
				activity.onCreate();
				map.put(key, activity);
			}
		}
	}

	/**
	 * 调用插件的onResume
	 * 
	 * @param context
	 *            - Activity对象
	 */
	public synchronized void onResume(Context context) {
		if (context != null && map.containsKey(context.toString())) {
			map.get(context.toString()).onResume();
		}
	}

	/**
	 * 调用插件的onPause
	 * 
	 * @param context
	 *            - Activity对象
	 */
	public synchronized void onPause(Context context) {
		if (context != null && map.containsKey(context.toString())) {
			map.get(context.toString()).onPause();
		}
	}

	/**
	 * 调用插件的onStop
	 * 
	 * @param context
	 *            - Activity对象
	 */
	public synchronized void onStop(Context context) {
		if (context != null && map.containsKey(context.toString())) {
			map.get(context.toString()).onStop();
		}
	}

	/**
	 * 调用插件的finish
	 * 
	 * @param context
	 *            - Activity对象
	 */
	public synchronized void finish(Context context) {
		// finish only forwards the call; the entry stays registered until onDestroy.
		if (context != null && map.containsKey(context.toString())) {
			map.get(context.toString()).finish();
		}
	}

	/**
	 * 调用插件的onDestroy
	 * 
	 * @param context
	 *            - Activity对象
	 */
	public synchronized void onDestroy(Context context) {
		if (context != null && map.containsKey(context.toString())) {
			// The entry's onDestroy runs before it is removed from the map.
			map.get(context.toString()).onDestroy();
			map.remove(context.toString());
			// 释放插件内存
			if(map.size() == 0){
				TcyPluginWrapper.getPlugin().destroy();
			}
		}
	}

	/**
	 * 调用插件的onNewIntent
	 * 
	 * @param context
	 *            - Activity对象
	 * @param intent
	 *            - 意图
	 */
	public synchronized void onNewIntent(Context context, Intent intent) {
		if (context != null && map.containsKey(context.toString())) {
			map.get(context.toString()).onNewIntent(intent);
		}
	}

	/**
	 * 调用插件的onActivityResult
	 * 
	 * @param context
	 *            - Activity对象
	 * @param requestCode
	 *            - 请求码
	 * @param resultCode
	 *            - 结果码
	 * @param data
	 *            - 数据
	 */
	public synchronized void onActivityResult(Context context, int requestCode,
			int resultCode, Intent data) {
		if (context != null && map.containsKey(context.toString())) {
			map.get(context.toString()).onActivityResult(requestCode,
					resultCode, data);
		}
	}

	/**
	 * 调用插件的onRestart
	 * 
	 * @param context
	 *            - Activity对象
	 */
	public synchronized void onRestart(Context context) {
		if (context != null && map.containsKey(context.toString())) {
			map.get(context.toString()).onRestart();
		}
	}
}
