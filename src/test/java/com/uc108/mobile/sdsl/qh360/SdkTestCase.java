package com.uc108.mobile.sdsl.qh360;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ct108.plugin.callback.TcySDKListener;
import com.ct108.sdk.usercenter.UserActivity;
import com.ct108.usersdk.tools.Countdown;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.lang.reflect.Field;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/**
 * Base of the tests: starts the stand-in server, clears the SDK's process-wide state before each
 * test (a game process starts with none), and plays the system's part: activities the SDK starts
 * (UserActivity) are launched, queued main-thread work is run, and background HTTP is waited for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    /** Every callback the game's listener heard, in order. */
    public static class Recorder implements TcySDKListener {
        /**
         * Synchronized because callbacks can come from the HTTP thread while the test thread reads
         * the list.
         */
        public final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

        @Override
        public void onCallback(int code, String message, Hashtable<String, String> extra) {
            calls.add(new Object[] { code, message, extra });
        }

        public boolean heard(int code) {
            return find(code) != null;
        }

        /** The extra of the first callback with this code, or null. */
        @SuppressWarnings("unchecked")
        public Hashtable<String, String> extra(int code) {
            Object[] c = find(code);
            return c == null ? null : (Hashtable<String, String>) c[2];
        }

        public String message(int code) {
            Object[] c = find(code);
            return c == null ? null : (String) c[1];
        }

        private Object[] find(int code) {
            // Iterating a synchronizedList needs its lock held by hand; only single calls like add
            // lock on their own.
            synchronized (calls) {
                for (Object[] c : calls) {
                    // onCallback stores the code boxed, so this cast unboxes it; find returns the
                    // first match, never a later one.
                    if ((Integer) c[0] == code)
                        return c;
                }
            }
            return null;
        }
    }

    protected Application app;
    /** Intents the SDK started that are not UserActivity (browser pages and the like). */
    protected final List<Intent> otherIntents = new ArrayList<Intent>();
    protected UserActivity userActivity;
    /** Runs the SDK's AsyncTasks (the 360 user lookup) so that none outlives its test. */
    private ExecutorService asyncTasks;

    @Before
    public void resetSdk() throws Exception {
        StandInServer.start();
        asyncTasks = Executors.newSingleThreadExecutor();
        // overrideExecutor sends every AsyncTask to this test's own single thread, so the @After
        // below can wait for them; a lookup still running could otherwise write into state that
        // the next test's reset has just cleared.
        ShadowPausedAsyncTask.overrideExecutor(asyncTasks);
        app = RuntimeEnvironment.getApplication();
        set("com.ct108.plugin.TcyPluginWrapper", "isInit", false);
        set("com.ct108.plugin.TcyPluginWrapper", "topContext", null);
        set("com.ct108.plugin.TcyPluginWrapper", "sMainThreadHandler", null);
        set("com.ct108.plugin.TcyPluginWrapper", "sGLSurfaceView", null);
        set("com.ct108.plugin.TcyPlugin", "tcyPlugin", null);
        set("com.ct108.plugin.TcyPlugin", "userInfo", null);
        set("com.ct108.plugin.TcyPlugin", "isPayOrder", false);
        set("com.ct108.plugin.TcyPlugin", "loginLoadingDialog", null);
        set("com.ct108.plugin.TcyPluginActivityWrapper", "wrapper", null);
        set("com.ct108.plugin.TcyListenerWrapper", "wrapper", null);
        set("com.ct108.plugin.ConfigInfo", "configInfo", null);
        set("com.ct108.sdk.usercenter.Ct108UserSdk", "instance", null);
        set("com.ct108.sdk.usercenter.Ct108UserSdk", "gameid", 0);
        set("com.ct108.sdk.usercenter.Ct108UserSdk", "extinfo", null);
        set("com.ct108.sdk.usercenter.Ct108UserSdk", "lastloginsucceed", true);
        set("com.ct108.sdk.usercenter.UserData", "mInstance", null);
        set("com.ct108.sdk.usercenter.UserContext", "isInited", false);
        set("com.ct108.sdk.usercenter.UserContext", "members", null);
        set("com.ct108.sdk.Ct108UserUtils", "inited", false);
        set("com.ct108.sdk.qh360.QH360Plugin", "qhuid", null);
        set("com.ct108.sdk.qh360.QH360Plugin", "sessionId", null);
        set("com.ct108.sdk.qh360.QH360Plugin", "_isLogined", false);
        set("com.ct108.sdk.pay.IPay", "isPay", false);
        set("com.ct108.sdk.common.HttpRequestFactory", "mainHandler", null);
        set("com.uc108.mobile.library.mcagent.BusinessUtils", "sActivity", null);
        ((CookieManager) get("com.ct108.sdk.common.HttpRequestFactory", "cookieManager"))
                .getCookieStore().removeAll();
        // Each test starts with exit answer 0 and an adult real-name answer; tests that need
        // others set them after this.
        Matrix.setExitAnswer(0);
        Matrix.setRealNameAdult(true);
        set("com.qihoo.gamecenter.sdk.matrix.Matrix", "sNextPayPaid", false);
        set("com.qihoo.gamecenter.sdk.matrix.Matrix", "sNextLoginCancelled", false);
        // Countdowns are process-wide; one left by an earlier test would hold its handler slot.
        for (int type = 0; type < 4; type++)
            Countdown.destoryCountDown(type);
        ((Map<?, ?>) get(Countdown.class.getName(), "mapHandler")).clear();
    }

    @After
    public void finishBackgroundWork() throws Exception {
        // shutdown lets queued tasks run to the end. awaitTermination then waits up to 15 s, and
        // its result is not checked, so a task still running after that is left behind without
        // failing the test.
        asyncTasks.shutdown();
        asyncTasks.awaitTermination(15, TimeUnit.SECONDS);
    }

    private static Field field(String cls, String name) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    protected static void set(String cls, String name, Object value) throws Exception {
        // A null receiver reaches static fields only; an instance field throws
        // NullPointerException.
        field(cls, name).set(null, value);
    }

    protected static Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    /**
     * Runs queued main-thread work and launches the activities the SDK started, as the system
     * would, until nothing is left to do.
     */
    protected void idle() {
        // Each round runs the main looper, then launches one started activity, which can queue
        // more work or start more activities. The loop stops at 20 launches, and work queued by
        // the last launch then waits for the next call.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent == null)
                return;
            ComponentName cn = intent.getComponent();
            if (cn != null && cn.getClassName().equals(UserActivity.class.getName())) {
                // setup() runs create, start and resume, so the activity shows its dialogs as a
                // real launch would; only the latest UserActivity is kept.
                userActivity = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
            } else {
                otherIntents.add(intent);
            }
        }
    }

    /** Idles until the condition holds (background HTTP included), or fails after 15 s. */
    protected void await(String what, Callable<Boolean> condition) throws Exception {
        // Absolute deadline: the condition is checked after each idle, so a slow idle leaves fewer
        // checks, not a longer wait.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call())
                return;
            // Gives background threads time to finish HTTP before the next idle runs their posted
            // results.
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    protected void awaitCode(final Recorder recorder, final int code) throws Exception {
        await("listener code " + code, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorder.heard(code);
            }
        });
    }

    /** The latest shown dialog that holds a view with this id name, or null. */
    protected Dialog showing(String idName) {
        Dialog found = null;
        // A later match replaces an earlier one, so the most recently shown dialog wins; dismissed
        // dialogs are passed over by isShowing.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id(idName)) != null)
                found = d;
        return found;
    }

    /** Waits until a dialog showing a view with this id name is up, and returns it. */
    protected Dialog awaitDialog(final String idName) throws Exception {
        await("dialog with " + idName, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return showing(idName) != null;
            }
        });
        return showing(idName);
    }

    protected int id(String name) {
        // getIdentifier returns 0 when the app has no id by this name.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    protected View view(Dialog dialog, String idName) {
        return dialog.findViewById(id(idName));
    }

    protected void click(Dialog dialog, String idName) {
        View v = view(dialog, idName);
        // fail throws, so a missing view is never clicked.
        if (v == null)
            fail("no view " + idName);
        v.performClick();
        idle();
    }

    protected void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    protected String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    /** Presses and releases the back key on the dialog, as a user does. */
    protected void pressBack(Dialog dialog) {
        // Both halves are sent: a dialog acts on back at key up, and only after it saw the key go
        // down.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The host's part: which activity ActivityManager reports on top of the task. */
    protected void setTopActivity(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context.getPackageName(), className);
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        tasks.add(task);
        // getRunningTasks now returns just this task, so code reading the top activity sees
        // className.
        shadowOf(am).setTasks(tasks);
    }
}
