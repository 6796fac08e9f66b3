/*
 * Drives the floating menu through the SDK's lifecycle and menu calls and through touches on its
 * logo, using PlayerTest's logo, touch, tap and inMenu helpers to find the menu window. The first
 * test checks which calls attach the logo and which remove it. The second checks the side menu a
 * tap opens and the hide question a long press raises. Each check sees the window manager only
 * after pending work has run, because logo() idles first.
 */
package com.draratec.togame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Job 1: the floating menu. */
public class FloatMenuTest extends PlayerTest {

    @Test
    public void lifecycleAndMenuCallsShowAndRemoveTheLogo() {
        // The first logo is kept so later checks can tell whether the same view comes back or a
        // new one is built.
        View logo = logo();
        assertNotNull(logo);
        sdk.onPause();
        assertNull(logo());
        sdk.onResume(activity);
        assertSame(logo, logo());
        sdk.onStop();
        assertNull(logo());
        sdk.showMenu(activity);
        assertSame(logo, logo());
        sdk.hideMenu();
        assertNull(logo());
        sdk.openMenu(activity);
        assertSame(logo, logo());
        sdk.closeMenu();
        assertNull(logo());
        sdk.openMenu(activity);
        assertNotNull(logo());
        // After closeMenu, openMenu brings back a different logo view, whereas after hideMenu it
        // brought back the same one.
        assertNotSame(logo, logo());
        sdk.onDestory();
        assertNull(logo());
    }

    @Test
    public void tapOpensTheSideMenuAndLongPressAsksToHide() {
        View logo = logo();
        tap(logo);
        // A tap hides the logo while the side menu is shown, and the loop then checks that the
        // menu's four buttons are visible in the menu window.
        assertFalse(logo.isShown());
        for (int id : new int[]{R.id.t1gIvAccount, R.id.t1gIvActive, R.id.t1gIvCustomer, R.id.t1gLlMsg}) {
            assertNotNull(inMenu(id));
        }
        tap(inMenu(R.id.t1gIvFloatView));
        assertTrue(logo.isShown());
        assertNull(inMenu(R.id.t1gIvAccount));

        // The negative button keeps the logo attached. The question is then asked again and
        // accepted, which detaches the logo until onResume reattaches the same view.
        longPress(logo).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertSame(logo, logo());
        AlertDialog ask = longPress(logo);
        assertEquals("您確定要隱藏GameHub懸浮按鈕嗎？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(logo());
        sdk.onResume(activity);
        assertSame(logo, logo());
    }

    private static AlertDialog longPress(View logo) {
        touch(logo, MotionEvent.ACTION_DOWN);
        // The main looper is advanced 50 ms past the platform long-press timeout between down and
        // up, so the view's long-press callback fires; its dialog is then taken as the latest one
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        touch(logo, MotionEvent.ACTION_UP);
        idle();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        return ask;
    }
}
