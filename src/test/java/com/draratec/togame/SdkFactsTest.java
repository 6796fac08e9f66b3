/*
 * Checks two things a game relies on, on the SdkTest host. A lifecycle listener registered on the
 * Application turns activity switches into foreground and background reports. The SDK reports its
 * version and the user saved in its preferences. A log switch decides whether the SDK writes its
 * error lines under the tag "togame".
 */
package com.draratec.togame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.draratec.togame.bean.TOGameUserBean;
import com.draratec.togame.listener.TOGameSDKActivityLifeCycleListener;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 26-27: the game's foreground/background listener, and the SDK's facts. */
public class SdkFactsTest extends SdkTest {

    @Test
    public void lifeCycleListenerReportsEveryResumeAndTheStopThatLeavesNoneStarted() {
        // Two separate activities. The callbacks tell them apart by identity with one.get(), so
        // any activity other than one is recorded as "two".
        final ActivityController<Activity> one = Robolectric.buildActivity(Activity.class);
        final ActivityController<Activity> two = Robolectric.buildActivity(Activity.class);
        final List<String> seen = new ArrayList<>();
        TOGameSDKActivityLifeCycleListener listener = new TOGameSDKActivityLifeCycleListener() {
            @Override
            public void onActivityResumedTOGame(Activity activity) {
                seen.add("resumed " + (activity == one.get() ? "one" : "two"));
            }

            @Override
            public void onActivityPausedTOGame(Activity activity) {
                seen.add("paused " + (activity == one.get() ? "one" : "two"));
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        // Registered on the Application so it sees both activities. It is unregistered in finally
        // so that a failing step does not leave it recording into later work.
        app.registerActivityLifecycleCallbacks(listener);
        try {
            // one opens two, as an in-app switch does: one pauses, two starts and resumes, one stops
            one.setup().pause();
            two.setup();
            one.stop();
            two.pause().stop();
            // Bringing two back after its stop is expected to give a second "resumed two".
            two.restart().resume();
        } finally {
            app.unregisterActivityLifecycleCallbacks(listener);
        }
        // Trace: one.setup gives "resumed one". One's pause is followed by two starting and is not
        // reported. two.setup gives "resumed two". two.pause().stop() leaves nothing started and
        // gives "paused two". The restart and resume give the last entry.
        assertEquals(Arrays.asList("resumed one", "resumed two", "paused two", "resumed two"), seen);
    }

    @Test
    public void versionStoredUserAndLogSwitch() {
        // The same version string appears as sdk-version in the URL that WebPageTest expects from
        // fbFuns.
        assertEquals("1.8.1", sdk.sdkVersion());
        // Before any user is saved, the id reads as null and the state reads as 0.
        assertNull(sdk.getUserId(activity));
        assertEquals(0, sdk.getUserState(activity));
        TOGameUserBean user = new TOGameUserBean();
        user.setUid("100777");
        user.setUser_state(12);
        // The user is written straight into the SDK's preferences, not through a login, and the
        // getters read it back from there.
        TOGameSDKSharedPreferences.saveUserInfo(activity, user);
        assertEquals("100777", sdk.getUserId(activity));
        assertEquals(12, sdk.getUserState(activity));

        // The line the SDK logs when recharge gets an amount of 0.
        String msg = "amount can not less than or equal to 0";
        try {
            sdk.logOpenOrClose(false);
            // Logging is off, so the zero-amount recharge must write no such line.
            sdk.recharge(activity, 0, "gems", "s1", "Hero", "gem", "r1", "");
            assertTrue(ShadowLog.getLogsForTag("togame").stream().noneMatch(l -> msg.equals(l.msg)));
            sdk.logOpenOrClose(true);
            sdk.recharge(activity, 0, "gems", "s1", "Hero", "gem", "r1", "");
            // With logging on, the same call must log the line at ERROR level.
            assertTrue(ShadowLog.getLogsForTag("togame").stream().anyMatch(l -> msg.equals(l.msg) && l.type == Log.ERROR));
        } finally {
            // The SDK is a singleton, so the switch is turned off again even if an assertion
            // fails, keeping later tests quiet.
            sdk.logOpenOrClose(false);
        }
    }
}
