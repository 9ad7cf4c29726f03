package com.uc108.mobile.library.mcagent;

import android.os.Environment;

/**
 * 设备相关的工具方法
 */
public class DeviceUtils {

    /**
     * SD卡（外部存储）是否已挂载并且可写
     */
    public static boolean isSdCardSupported() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
