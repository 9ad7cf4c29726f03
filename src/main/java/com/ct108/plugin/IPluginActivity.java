/*
 * Gives a host Activity a lifecycle hook object whose methods all have empty bodies, so a
 * configured subclass overrides only the events it needs.
 */
package com.ct108.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ct108.sdk.common.ConfigReader;

import java.lang.reflect.Constructor;

/**
 * 渠道插件的Activity生命周期对象，每个Activity一个。
 * 默认实现什么也不做；渠道可在配置pluginActivity中指定子类（需要(Context)构造函数）。
 */
public class IPluginActivity {
    private static final String TAG = "IPluginActivity";

    protected Context context;

    public IPluginActivity(Context context) {
        this.context = context;
    }

    /**
     * 创建插件Activity对象，不会返回null
     * 
     * @param context - Activity对象
     * @return 配置的子类对象，未配置或创建失败时为默认对象
     */
    public static IPluginActivity CreatePluginActivity(Context context) {
        // Any failure falls back to the default object: an unknown class name, no public (Context)
        // constructor, or a class that is not an IPluginActivity subclass (its cast throws inside
        // the try). The failure is logged, and callers never get null.
        String clsname = ConfigReader.getInstance().getPluginActivity();
        if (clsname != null && !"".equals(clsname)) {
            try {
                Constructor<?> constructor = Class.forName(clsname).getConstructor(Context.class);
                return (IPluginActivity) constructor.newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "无法创建pluginActivity:" + clsname);
            }
        }
        return new IPluginActivity(context);
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void finish() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRestart() {
    }
}
