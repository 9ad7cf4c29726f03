/*
 * Static helpers that build and create a game's storage directories and notify the platform of
 * game updates. When DeviceUtils reports an SD card, directories go on external storage; otherwise
 * they go in the app's private files directory. init must run first: it stores the Activity in a
 * shared static field and creates the temp directory. getTempDirectory, getUpdateDirectory() and
 * the no-SD-card case of getCommonDirectory use that field without a null check. Each directory is
 * made with a single-level mkdir whose result is ignored, so a path can be returned even if it was
 * not created.
 */
package com.uc108.mobile.library.mcagent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

/**
 * 包含业务初始化和操作的一些工具方法
 */
public class BusinessUtils {
	
	// 引擎版本号
	private static final String ENGINE_VERSION_STRING = "1.0.20151010";
	private static final String ENGINE_VERSION_CODE = "4";
    
    private final static String UPDATE_DIR = "/Update/";

    /**
     * Assigned only by init and null until then; it supplies the package name, the files directory
     * and the broadcast sender.
     */
    private static Activity sActivity;
	
    private static void makeTempDir() {
        String pkName = BusinessUtils.sActivity.getPackageName();
		// The leading dot makes the folder hidden, so package com.example.game gives
		// <external>/.com.example.game/temp.
		String savePath = Environment.getExternalStorageDirectory().getPath() + "/." + pkName;
		if(DeviceUtils.isSdCardSupported()) { // SD卡存在
		    // mkdir creates only the last path segment, so the package directory must exist before
		    // temp is created inside it.
		    File packageDir = new File(savePath);
			if (!packageDir.exists()) {
		        packageDir.mkdir();
			}
			savePath += "/temp";
			File file = new File(savePath);
	        if (!file.exists()) {
	            file.mkdir();
	        }
		} else {
		    // Without an SD card the temp folder goes under the private files directory instead.
		    savePath = sActivity.getFilesDir().getAbsolutePath() + "/temp";
			File file = new File(savePath);
            if (!file.exists()) {
                file.mkdir();
            }
		}
    }
    
    /**
     * 注入Activity，之后即可使用
     * @param activity 活动界面
     */
    public static void init(Activity activity) {
        sActivity = activity;
        // The temp directory is created right away, so later callers find it already in place.
        makeTempDir();
    }
    
    /**
     * 返回引擎版本字符串
     */
    public static String getEngineVersion() {
        return ENGINE_VERSION_STRING;
    }
    
    /**
     * 返回资源的下载目录
     */
    public static String getCommonDirectory() {
		String savePath;
		if (DeviceUtils.isSdCardSupported()) {
        	savePath = Environment.getExternalStorageDirectory().getPath() + "/tcy/";
        	File file = new File(savePath);
            if (!file.exists()) {
                file.mkdir();
            }
		} else {
			savePath = sActivity.getFilesDir().getAbsolutePath() + "/tcy/";
			File file = new File(savePath);
            if (!file.exists()) {
                file.mkdir();
            }
		}
		// The path ends with "/", so callers can append a file name directly.
		return savePath;
    }
    
    /**
     * 返回游戏缓存路径
     */
    public static String getTempDirectory() {
    	// This creates the directory first, so the SD-card branch below only rebuilds the same
    	// path with a trailing slash.
    	makeTempDir();
        String savePath;
    	if (DeviceUtils.isSdCardSupported()) {
    	    String pkName = BusinessUtils.sActivity.getPackageName();
    		savePath = Environment.getExternalStorageDirectory().getPath() + "/." + pkName + "/temp/";
    	} else {
    		savePath = sActivity.getFilesDir().getAbsolutePath() + "/temp/";
    		File file = new File(savePath);
            if (!file.exists()) {
                file.mkdir();
            }
    	}
    	return savePath;
    }
    
    /**
     * 返回更新资源的存储路径
     */
    public static String getUpdateDirectory() {
        String savePath;
        savePath = sActivity.getFilesDir().getAbsolutePath()
                + BusinessUtils.UPDATE_DIR;
        File file = new File(savePath);
        
        if (!file.exists()) { // 若不存在"Update"目录就创建
            file.mkdir();
        }
        return savePath;
    }
    
    /**
     * 返回更新资源的存储路径
     */
    public static String getUpdateDirectory(Context cxt) {
        String savePath;
        savePath = cxt.getFilesDir().getAbsolutePath()
                + BusinessUtils.UPDATE_DIR;
        File file = new File(savePath);
        
        if (!file.exists()) { // 若不存在"Update"目录就创建
            file.mkdir();
        }
        return savePath;
    }
    
    /**
     * 通知平台游戏已更新
     */
    public static void notifyPlatformToUpdateGame(String gamePackageName) {
        // Before init this does nothing, because the broadcast is sent through the stored
        // Activity.
        if(sActivity != null) {
            Intent intent = new Intent("com.uc108.mobile.action.gameUpdate");
            intent.putExtra("gamePackageName", gamePackageName);
            // An ordered broadcast reaches receivers one at a time in priority order, and the null
            // permission lets any receiver get it.
            sActivity.sendOrderedBroadcast(intent, null);
        }
    }

}
