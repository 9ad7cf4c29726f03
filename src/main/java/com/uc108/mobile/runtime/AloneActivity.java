/*
 * Game Activity that forwards stop, resume, pause and destroy to TcyPluginWrapper after the base
 * class handles each one. On start, it resumes the inherited GL surface view only when the top
 * activity of the running task is not this class, which is the case when an SDK screen is in
 * front.
 */
package com.uc108.mobile.runtime;

import android.app.ActivityManager;
import android.content.Context;

import com.ct108.plugin.TcyPluginWrapper;

import java.util.List;

/**
 * 这个业务层面的Activity与具体产品线相关
 */
public class AloneActivity extends AppActivity {

    @Override
    public void onStop() {
        super.onStop();
        TcyPluginWrapper.onStop(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TcyPluginWrapper.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TcyPluginWrapper.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TcyPluginWrapper.onDestroy(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        resumeGLSurfaceView();
    }
    
    /**
     * 是否启动了SDK中的Activity，例如登陆界面，关于界面等
     * @return true，栈顶是SDK中的Activity；false，栈顶是游戏自己的Activity
     */
    private boolean isStartSdkActivty() {
        String cn = this.getClass().getName();
        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is fetched, and get(0) assumes the list is not empty.
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        // Only the class name is compared, ignoring case, so another instance of this same class
        // on top still counts as not an SDK screen.
        return !rti.get(0).topActivity.getClassName().equalsIgnoreCase(cn);
    }

    /**
     * 恢复GLSurfaceView
     */
    private void resumeGLSurfaceView() {
        if (isStartSdkActivty()) {
            try {
                // The surface view is inherited and may not exist yet; any exception from onResume
                // is printed so onStart still completes.
                if (mGLSurfaceView != null) {
                    mGLSurfaceView.onResume();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
}
