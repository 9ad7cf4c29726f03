package com.uc108.mobile.sdsl.qh360;

import static org.junit.Assert.assertEquals;

import com.ct108.plugin.callback.TcySDKListener;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example game under Robolectric against the stand-in server, doing the system's part
 * (launching the SDK's activities), until the channel login has succeeded; then the game exits.
 */
public class ExampleGameTest extends SdkTestCase {

    @Test
    public void gameLogsInThroughTheChannel() throws Exception {
        // The game is reported as top activity before it is built, as it would be while running.
        setTopActivity(app, ExampleGame.class.getName());
        ActivityController<ExampleGame> controller = Robolectric.buildActivity(ExampleGame.class).setup();
        final ExampleGame game = controller.get();
        await("the game's login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game.lastCode == TcySDKListener.LOGIN_SUCCESSED;
            }
        });
        // The lifecycle is closed only after the wait. The assertion after teardown checks that
        // destroying reports no other code.
        controller.pause().stop().destroy();
        assertEquals(TcySDKListener.LOGIN_SUCCESSED, game.lastCode);
    }
}
