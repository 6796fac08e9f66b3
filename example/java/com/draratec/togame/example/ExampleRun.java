/*
 * Drives one login end to end. It starts a local server through GameServerStandIn, points
 * OkHttpUtils at that server's client, builds and resumes ExampleGameActivity, clicks the guest
 * login inside the chooser fragment, and polls until the create-role callback arrives. The asserts
 * check that a uid was recorded, that a create-role line was printed, and that the server holds an
 * account for that uid. The activity then runs through the rest of its lifecycle and the server
 * stops.
 */
package com.draratec.togame.example;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draratec.togame.R;
import com.draratec.togame.standin.GameServerStandIn;
import com.draratec.togame.ui.TOGameSDKLoginAll;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example game under Robolectric against the game-server stand-in: starts the game,
 * presses the guest login in the chooser, and waits for the login and create-role callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        GameServerStandIn server = GameServerStandIn.start();
        System.out.println("game-server stand-in at " + server.url());
        // Must come before the activity starts, so the chooser's requests go through this client.
        OkHttpUtils.initClient(server.client());

        // setup() runs create, start and resume, so onResume has already asked for the login view.
        ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        ExampleGameActivity game = controller.get();
        // Drains queued main-thread work so the chooser fragment is attached before it is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        TOGameSDKLoginAll chooser = (TOGameSDKLoginAll) game.getFragmentManager().findFragmentByTag("togamesdk_dialog_tag");
        System.out.println("pressing the guest login");
        // The click starts the login request; its answer is handled later on the main looper,
        // hence waitFor.
        chooser.getDialog().findViewById(R.id.t1gLlLogin).performClick();
        waitFor(game, "create role");

        assertNotNull("no login callback", game.uid);
        assertTrue("no create-role callback", game.received.toString().contains("create role: "));
        assertNotNull("the stand-in made no account " + game.uid, server.userState(game.uid));
        System.out.println("the stand-in made uid " + game.uid + " (user_state " + server.userState(game.uid) + ")"
                + " and answered game/create_role with " + server.last("game/create_role").answer);
        // Drives the remaining lifecycle so onPause and onDestroy forward to the SDK before the
        // server goes away.
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Runs the main looper until a callback starting with the given text arrived (at most 10 s). */
    private static void waitFor(ExampleGameActivity game, String callback) throws InterruptedException {
        // 400 rounds with a 25 ms sleep bound the wait at about 10 s, plus the time spent idling.
        for (int i = 0; i < 400; i++) {
            // Callbacks posted to the main thread run only when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : game.received) {
                if (line.startsWith(callback)) return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + callback + " callback; received " + game.received);
    }
}
