/*
 * Static entry point that a game calls to start the plugin and to forward its activity lifecycle
 * events. init registers the listener and a plugin activity for every calling context. Only the
 * first init call stores the top context, creates the main-thread handler and runs the plugin's
 * InitInActivity. onResume keeps the top context current, and each lifecycle call is passed on to
 * TcyPluginActivityWrapper. runOnMainThread and runOnGLThread let other classes reach the UI or GL
 * thread.
 */
package com.ct108.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.ct108.plugin.callback.TcySDKListener;
import com.ct108.sdk.common.ConfigReader;

import java.util.Hashtable;

/**
 * 插件管理包装类
 */
public class TcyPluginWrapper {
    private static final String TAG = "PluginWrapper";
    
    /**
     * Recommender ID from the latest init arguments; null when the latest init had none.
     */
    public static String recommenderid;
    
    /**
     * 当前上下文
     */
    protected static Context topContext = null;

    /**
     * GLView
     */
    protected static GLSurfaceView sGLSurfaceView = null;
    /**
     * 主线程Handler
     */
    protected static Handler sMainThreadHandler = null;

    /**
     * 插件初始化
     * 
     * @param context - 上下文
     * @param _listener - 渠道插件返回回调
     */
    public synchronized static void init(Context context, TcySDKListener _listener) {
        // Delegates with no arguments, which also clears recommenderid.
        init(context, _listener, null);
    }
    
    /**
     * Set by the first init and never cleared here, so later init calls skip the one-time setup
     * even after every activity has been destroyed.
     */
    private static boolean isInit=false;


    /**
     * 插件初始化
     * 
     * @param context - 上下文
     * @param _listener - 渠道插件返回回调
     * @param args - 初始化Hashtable参数
     */
    public synchronized static void init(Context context, TcySDKListener _listener, Hashtable<String, String> args) {

        TcyListenerWrapper.getInstance().addListener(context, _listener);
        TcyPluginActivityWrapper.getInstance().addPluginActivity(context);
        
        // Arguments are applied on every call, not only the first.
        initArgs(args);

        if(!isInit){
            isInit=true; 
            topContext = context;
            // new Handler() binds to the looper of the thread making the first init call, so that
            // thread must have a looper; runOnMainThread posts to it.
            if (sMainThreadHandler == null) sMainThreadHandler = new Handler();
            // The plugin must have loaded in TcyPlugin.init, since it is dereferenced here.
            TcyPlugin.getInstance().getPlugin().InitInActivity(getTopContext(), ConfigInfo.getInstance());	
        }	
    }

    /**
     * 退出插件
     * 
     * @param context - 需要退出插件的上下文
     */
    public synchronized static void onDestroy(Context context) {
        // The plugin activity is destroyed first, which destroys the plugin if it was the last
        // one, and then the context's listener receiver is unregistered.
        TcyPluginActivityWrapper.getInstance().onDestroy(context);
        TcyListenerWrapper.getInstance().unRegisterReceiver(context);
    }

    /**
     * 初始化自定义参数
     * 
     * @param args - 参数Hashtable
     */
    private static void initArgs(Hashtable<String, String> args){
        
        // Clearing first means a value from an earlier init does not survive a call whose args
        // lack RecommenderID.
        initargs();
        
        if(args == null || args.isEmpty())
            return;
        
        if(args.containsKey("RecommenderID")){
            recommenderid = args.get("RecommenderID");
        }
    }
	
	/**
	 * 初始化参数
	 */
	private static void initargs(){		
		
		recommenderid = null;
	}
	
	/**
	 * 获取当前插件
	 * 
	 * @return 插件
	 */
	public static PluginProtocol getPlugin() {
		return TcyPlugin.getInstance().getPlugin();
	}
    
	/**
	 * 设置GLSurfaceView
	 * @param mGLSurfaceView - GLSurfaceView对象
	 */
	public static void setGLSurfaceView(final GLSurfaceView mGLSurfaceView) {
		sGLSurfaceView = mGLSurfaceView;
	}

	/**
	 * 获取当前上下文
	 * @return 当前上下文
	 */
	public static Context getTopContext() {
		return topContext;
	}

	/**
	 * 在GLThread中执行
	 * @param r - Runnable对象
	 */
	public static void runOnGLThread(final Runnable r) {
		// Without a GL view the runnable runs at once on the calling thread instead of being
		// queued.
		if(sGLSurfaceView != null) {
			sGLSurfaceView.queueEvent(r);
		} else {
			Log.i(TAG, "runOnGLThread sGLSurfaceView is null");
			r.run();
		}
	}

	/**
	 * 在MainThread中执行
	 * @param r - Runnable对象
	 */
	public static void runOnMainThread(final Runnable r) {
		// Before init creates the handler, the runnable is dropped without running.
		if(sMainThreadHandler != null) {
			sMainThreadHandler.post(r);
		}
	}
	
	/**
	 * 切换到游戏Activity
	 * 
	 * @param activity - 游戏Activity
	 */
	public static void SwitchToGameActivity(Activity activity){
		// Only an empty name stops the switch; otherwise the class is loaded, the activity is
		// started, and the current activity is finished afterwards.
		String gameactivity = ConfigReader.getInstance().getGameactivity();
		if ("".equals(gameactivity)){
			Log.d(TAG, "未设置gameactivity");
			return;
		}
		try {
			Class<?> cls = Class.forName(gameactivity);
			Intent intent = new Intent(activity, cls);
			activity.startActivity(intent);
			
			activity.finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		
		
	}
	
	/**
	 * 让渠道的onResume得到调用
	 * 
	 * @param context - 当前上下文
	 */
	public static void onResume(Context context){
		// Updating topContext here makes the login dialog and similar calls use the most recently
		// resumed activity.
		topContext = context;
		TcyPluginActivityWrapper.getInstance().onResume(context);
	}
	
	/**
	 * 让渠道的onPause得到调用
	 * 
	 * @param context - 当前上下文
	 */
	public static void onPause(Context context){
		TcyPluginActivityWrapper.getInstance().onPause(context);
	}
	
	/**
	 * 让渠道的onStop得到调用
	 * 
	 * @param context - 当前上下文
	 */
	public static void onStop(Context context){
		TcyPluginActivityWrapper.getInstance().onStop(context);
	}
	
	/**
	 * 让渠道的finish得到调用
	 * 
	 * @param context - 当前上下文
	 */
	public static void finish(Context context){
		TcyPluginActivityWrapper.getInstance().finish(context);
	}
	
	/**
	 * 让渠道的onNewIntent得到调用
	 * 
	 * @param context - 当前上下文
	 * @param intent - 意图
	 */
	public static void onNewIntent(Context context, Intent intent){
		TcyPluginActivityWrapper.getInstance().onNewIntent(context, intent);
	}
	
	/**
	 * 让渠道的onActivityResult得到调用
	 * 
	 * @param context - 当前上下文
	 * @param requestCode - 请求码
	 * @param resultCode - 结果码
	 * @param data - 数据
	 */
	public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data){
		TcyPluginActivityWrapper.getInstance().onActivityResult(context, requestCode, resultCode, data);
	}
	
	/**
	 * 让渠道的onRestart得到调用
	 * 
	 * @param context - 当前上下文
	 */
	public static void onRestart(Context context){
		TcyPluginActivityWrapper.getInstance().onRestart(context);
	}
}
