package com.draratec.togame;

import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.draratec.togame.ui.TOGameSDKBindingAccount;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;


/** The player's hand for the account, menu and notice tests: the floating menu, a guest login, a bind. */
public abstract class PlayerTest extends SdkTest {

    /** The menu's logo in an attached window, or null when no menu window is attached. */
    protected View logo() {
        // Finishes pending main-looper work, such as attaching or removing the menu window, before
        // looking.
        idle();
        View logo = null;
        // The logo is the parent of the message dot. Only attached roots count, and the last match
        // wins.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            View dot = root.findViewById(R.id.t1gIvMsgDotNotify);
            if (dot != null && root.isAttachedToWindow()) logo = (View) dot.getParent();
        }
        return logo;
    }

    protected static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        // The down time and event time are the same; the touch lands at (10, 10).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    protected static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        idle();
    }

    /** The shown view with the id in the menu's window (the logo or a side menu), or null. */
    protected View inMenu(int id) {
        // The logo's parent holds both the logo and the side menus. This needs an attached logo.
        ViewGroup window = (ViewGroup) logo().getParent();
        for (int i = 0; i < window.getChildCount(); i++) {
            View view = window.getChildAt(i).findViewById(id);
            // isShown skips hidden children, so a closed side menu gives null.
            if (view != null && view.isShown()) return view;
        }
        return null;
    }

    /** Taps the logo, then the side menu's button. */
    protected void menu(int id) {
        tap(logo());
        inMenu(id).performClick();
        idle();
    }

    protected <T extends Fragment> T awaitShown(final Class<T> type) {
        // The lambda's result is not kept, so the fragment is looked up again.
        await(type.getSimpleName(), () -> shown(type) != null);
        return shown(type);
    }

    protected static void awaitToast(final String text) {
        await("toast " + text, () -> text.equals(toast()));
    }

    /** A guest login bound to the email with the password "secret1"; returns the uid. */
    protected String bound(String email) {
        // The uid is the second field of the login callback line.
        String uid = loginGuest().split(" ")[1];
        sdk.showBindView();
        TOGameSDKBindingAccount bind = shown(TOGameSDKBindingAccount.class);
        type(bind, R.id.t1gEtAccount, email);
        type(bind, R.id.t1gEtPassword, "secret1");
        type(bind, R.id.t1gEtPasswordAgain, "secret1");
        click(bind, R.id.t1gTvBind);
        // Waits for the game's bind callback.
        call("bind 1");
        return uid;
    }
}
