/*
 * Exercises the game-side helpers under Robolectric, using recording fakes in place of the real GL
 * and plugin-activity work so the tests can assert on counters and call strings. The lifecycle
 * test swaps a PluginLife into TcyPluginActivityWrapper's map, keyed by the activity's toString,
 * and follows which calls AloneActivity passes on and when it resumes its GL view, which depends
 * on the top activity recorded through setTopActivity. Other tests check that SwitchToGameActivity
 * follows the config's gameactivity entry, that runOnMainThread posts to the main looper, and that
 * runOnGLThread queues on the set view or runs inline. The last test checks which folders
 * BusinessUtils picks for each external storage state and the ordered broadcast it sends.
 */
package com.ct108.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.ct108.sdk.usercenter.UserActivity;
import com.uc108.mobile.library.mcagent.BusinessUtils;
import com.uc108.mobile.runtime.AloneActivity;
import com.uc108.mobile.sdsl.qh360.ExampleGame;
import com.uc108.mobile.sdsl.qh360.SdkTestCase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The game-side helpers: AloneActivity, TcyPluginWrapper's thread and switch calls, BusinessUtils. */
public class GameHelpersTest extends SdkTestCase {

    /** A GL view that records what is asked of it instead of running a GL thread. */
    public static class GlView extends GLSurfaceView {
        /**
         * Counts onResume calls; the override never calls super, so no GL thread is started under
         * Robolectric.
         */
        int resumes;
        /**
         * Holds every Runnable given to queueEvent, in order, without running it, so a test can
         * tell queued work from work that ran.
         */
        final List<Runnable> queued = new ArrayList<Runnable>();

        public GlView(Context context) {
            super(context);
        }

        @Override
        public void onResume() {
            resumes++;
        }

        @Override
        public void queueEvent(Runnable r) {
            queued.add(r);
        }
    }

    /** A game activity with a GL view that inits the SDK, as a game does. */
    public static class Game extends AloneActivity {
        /**
         * Kept as a GlView so tests can read its counters; the same object is stored in the
         * inherited mGLSurfaceView, which is the view whose resumes the lifecycle test counts.
         */
        GlView gl;

        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            mGLSurfaceView = gl = new GlView(this);
            // This init is what puts a plugin activity for this Game into
            // TcyPluginActivityWrapper's map, which the lifecycle test checks right after create.
            TcyPluginWrapper.init(this, new Recorder());
        }
    }

    /**
     * Appends one word per lifecycle call so the whole order can be compared as one string;
     * onDestroy adds no trailing space, so the expected string ends in "destroy".
     */
    static class PluginLife extends IPluginActivity {
        final StringBuilder calls = new StringBuilder();

        PluginLife(Context c) {
            super(c);
        }

        @Override public void onResume() { calls.append("resume "); }
        @Override public void onPause() { calls.append("pause "); }
        @Override public void onStop() { calls.append("stop "); }
        @Override public void onDestroy() { calls.append("destroy"); }
    }

    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aloneActivityForwardsLifecycleAndResumesGlOnlyUnderSdkActivity() {
        // A plain activity is initialised first so it is the top context until Game resumes; the
        // check after start shows start alone does not change it.
        Activity first = activity();
        TcyPluginWrapper.init(first, new Recorder());
        // With Game recorded as the top activity, start must leave the GL view's resume count at
        // zero.
        setTopActivity(app, Game.class.getName());
        ActivityController<Game> c = Robolectric.buildActivity(Game.class).create();
        Game game = c.get();
        GlView gl = game.gl;
        HashMap<String, IPluginActivity> map = TcyPluginActivityWrapper.getInstance().map;
        assertNotNull("init made its plugin activity", map.get(game.toString()));
        // The config names no pluginActivity class, so watch the calls through a recording one.
        PluginLife life = new PluginLife(game);
        map.put(game.toString(), life);
        c.start();
        assertEquals("game on top: GL view left alone", 0, gl.resumes);
        assertSame(first, TcyPluginWrapper.getTopContext());
        c.resume();
        assertSame(game, TcyPluginWrapper.getTopContext());
        // After pause and stop, recording UserActivity as top means the restart below finds an SDK
        // activity on top and resumes the GL view once.
        c.pause().stop();
        setTopActivity(app, UserActivity.class.getName());
        c.restart();
        assertEquals("SDK activity on top: GL view resumed", 1, gl.resumes);
        c.stop().destroy();
        // One word per forwarded call: resume from c.resume, pause, the stop before the restart,
        // the stop after it, then destroy; onStart is not overridden, so the restart adds nothing.
        assertEquals("resume pause stop stop destroy", life.calls.toString());
        // Destroy must drop the entry keyed by the activity's string, or the map would keep the
        // finished activity.
        assertFalse(map.containsKey(game.toString()));
    }

    @Test
    public void switchToGameActivityStartsConfiguredGameAndFinishes() throws Exception {
        Activity a = activity();
        TcyPluginWrapper.SwitchToGameActivity(a);
        assertEquals(ExampleGame.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The parsed config root is shared by later tests, so the old gameactivity value is put
        // back in the finally block even if an assertion fails.
        JSONObject root = (JSONObject) get("com.ct108.sdk.common.ConfigReader", "jsonRoot");
        Object name = root.get("gameactivity");
        root.put("gameactivity", "");
        try {
            Activity b = activity();
            TcyPluginWrapper.SwitchToGameActivity(b);
            // With an empty gameactivity nothing is started and the calling activity is not
            // finished.
            assertNull(shadowOf(b).getNextStartedActivity());
            assertFalse(b.isFinishing());
        } finally {
            root.put("gameactivity", name);
        }
    }

    @Test
    public void runOnMainAndGlThreadRunWhereTheySay() throws Exception {
        TcyPluginWrapper.init(activity(), new Recorder());
        // The first run fills slot 0 and every later run fills slot 1, so the two runs can be
        // checked apart.
        final Thread[] ranOn = new Thread[2];
        final Runnable work = new Runnable() {
            @Override
            public void run() {
                ranOn[ranOn[0] == null ? 0 : 1] = Thread.currentThread();
            }
        };
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                TcyPluginWrapper.runOnMainThread(work);
            }
        });
        t.start();
        // After the join the posting thread is done, yet slot 0 is still null: runOnMainThread
        // only posted the work.
        t.join();
        assertNull(ranOn[0]);
        // Running the main looper's queue runs the posted work, on the main looper's thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);

        GlView gl = new GlView(app);
        TcyPluginWrapper.setGLSurfaceView(gl);
        TcyPluginWrapper.runOnGLThread(work);
        assertEquals(1, gl.queued.size());
        // The very Runnable is handed to queueEvent; GlView stores it rather than running it, so
        // slot 1 stays empty.
        assertSame(work, gl.queued.get(0));
        assertNull("queued, not run", ranOn[1]);
        // With no GL view set, runOnGLThread runs the work on the calling thread before returning.
        TcyPluginWrapper.setGLSurfaceView(null);
        TcyPluginWrapper.runOnGLThread(work);
        assertSame("no GL view: run at once", Thread.currentThread(), ranOn[1]);
    }

    @Test
    public void businessUtilsMakesFoldersAndNotifiesPlatform() {
        Activity a = activity();
        String ext = Environment.getExternalStorageDirectory().getPath();
        String files = a.getFilesDir().getAbsolutePath();
        String pkg = a.getPackageName();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage: temp goes in a hidden folder named after the package on external
        // storage and common in tcy there; update is always under the app's files dir.
        assertFolders(a, ext + "/." + pkg + "/temp/", ext + "/tcy/", files + "/Update/");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFolders(a, files + "/temp/", files + "/tcy/", files + "/Update/");

        final List<String> heard = new ArrayList<String>();
        // Records whether the broadcast came ordered and its gamePackageName extra, so one string
        // checks both.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(isOrderedBroadcast() + " " + intent.getStringExtra("gamePackageName"));
            }
        }, new IntentFilter("com.uc108.mobile.action.gameUpdate"));
        BusinessUtils.notifyPlatformToUpdateGame("com.example.game");
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true com.example.game]", heard.toString());
    }

    private void assertFolders(Activity a, String temp, String common, String update) {
        // init is called again after each storage-state change because the folder paths checked
        // below depend on that state; only temp's existence shows init itself made it.
        BusinessUtils.init(a);
        assertTrue("init made " + temp, new File(temp).isDirectory());
        assertEquals(temp, BusinessUtils.getTempDirectory());
        assertEquals(common, BusinessUtils.getCommonDirectory());
        assertEquals(update, BusinessUtils.getUpdateDirectory());
        assertTrue(new File(common).isDirectory() && new File(update).isDirectory());
    }
}
