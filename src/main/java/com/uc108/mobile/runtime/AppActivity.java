package com.uc108.mobile.runtime;

import android.app.Activity;
import android.opengl.GLSurfaceView;

/**
 * 引擎的Activity基类，持有游戏的GLSurfaceView（由引擎/游戏设置，可能为null）。
 */
public class AppActivity extends Activity {

    protected GLSurfaceView mGLSurfaceView;

}
