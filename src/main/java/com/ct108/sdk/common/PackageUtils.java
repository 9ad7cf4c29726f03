package com.ct108.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.sdk.Ct108Sdk;

/**
 * 按名称取资源ID、应用版本等
 */
public class PackageUtils {

    /**
     * 按名称取资源ID
     * 
     * @param context - 上下文
     * @param type - "id"、"layout"、"drawable"、"style"、"color"等
     * @param name - 资源名
     * @return 资源ID，找不到时为0
     */
    public static int getIdByName(Context context, String type, String name) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static PackageInfo getPackageInfo() {
        Context context = Ct108Sdk.getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return 应用的versionCode，取不到时为0
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * @return 应用的versionName，取不到时为""
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 推荐人ID：游戏在TcyPluginWrapper.init参数中传入的RecommenderID
     * 
     * @return 推荐人ID，没有时为null（请求中不发送）
     */
    public static String getTcyRecommender(Context context, int gameId) {
        return TcyPluginWrapper.recommenderid;
    }
}
