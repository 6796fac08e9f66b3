/*
 * Base class of the job tests, holding the per-test fixture and the helpers that drive the SDK.
 * startGame builds a fresh server and points OkHttpUtils at it. It then builds a set-up activity,
 * inits the SDK, registers one Recorder for every callback and resumes the SDK; stopGame undoes
 * the singleton state afterwards. Tests act through the UI helpers (shown, click, type, text,
 * toast). They wait through await, request and call. Those poll the paused main looper because the
 * server's answers arrive on okhttp threads and reach the SDK's callbacks only once main-looper
 * work runs. Every callback becomes a string in calls, which tests compare or search by prefix.
 */
package com.draratec.togame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.bean.TOGameSDKBigAmountBean;
import com.draratec.togame.bean.TOGameSDKRoleBean;
import com.draratec.togame.callback.TOGameSDKBigAmountCallback;
import com.draratec.togame.callback.TOGameSDKBindCallback;
import com.draratec.togame.callback.TOGameSDKCreateRoleCallback;
import com.draratec.togame.callback.TOGameSDKEnterGameCallback;
import com.draratec.togame.callback.TOGameSDKLoginCallback;
import com.draratec.togame.callback.TOGameSDKLogoutCallback;
import com.draratec.togame.callback.TOGameSDKOutGameCallback;
import com.draratec.togame.callback.TOGameSDKPayCallback;
import com.draratec.togame.callback.TOGameSDKRegisterCallback;
import com.draratec.togame.callback.TOGameSDKVEmailCallback;
import com.draratec.togame.callback.TOGameSDKVPhoneCallback;
import com.draratec.togame.config.TOGameSDKConfig;
import com.draratec.togame.exception.TOGameSDKException;
import com.draratec.togame.standin.GameServerStandIn;
import com.draratec.togame.ui.TOGameSDKLoginAll;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Host for the job tests: a game activity that inits the SDK and resumes it (which builds the
 * floating menu and so the FragmentManager the SDK's dialogs use), the game-server stand-in that
 * OkHttpUtils is pointed at, and one recorder set as every SDK callback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    /**
     * A process-wide instance shared by every test; stopGame clears what each test leaves in it.
     */
    protected final TOGameSDK sdk = TOGameSDK.getInstance();
    protected GameServerStandIn server;
    protected ActivityController<Activity> controller;
    protected Activity activity;
    /** What the SDK's callbacks received, in order. */
    protected final List<String> calls = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        // A new server per test, so its accounts, sessions and orders start empty.
        server = GameServerStandIn.start();
        // This must come before any SDK request. The client's interceptor rewrites the scheme,
        // host and port of each URL to the local server and keeps the path and query.
        OkHttpUtils.initClient(server.client());
        // setup() takes the activity through create, start and resume, so its FragmentManager can
        // show dialogs.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Game id "1001" and sign "test-sign" are read back by WebPageTest as the web page's
        // game-id and sign headers.
        sdk.init("1001", "test-channel", "test-sign", "2.0");
        // One instance for all eleven setters, so the callbacks of every kind append to the same
        // ordered list.
        Recorder recorder = new Recorder();
        sdk.setLoginCallback(recorder);
        sdk.setRegisterCallback(recorder);
        sdk.setLogoutCallback(recorder);
        sdk.setToGameSDKPayCallback(recorder);
        sdk.setToGameSDKCreateRoleCallback(recorder);
        sdk.setToGameSDKEnterGameCallback(recorder);
        sdk.setToGameSDKOutGameCallback(recorder);
        sdk.setToGameSDKBigAmountCallback(recorder);
        sdk.setToGameSDKBindCallback(recorder);
        sdk.setToGameSDKVPhoneCallback(recorder);
        sdk.setToGameSDKVEmailCallback(recorder);
        // Called after init and the setters; idle() then runs what it posted before the test body
        // starts.
        sdk.onResume(activity);
        idle();
    }

    @After
    public void stopGame() {
        // the SDK is a process-wide singleton: drop what this test left in it
        sdk.onDestory();
        // A static field of the config: it is cleared by hand so the next test's init does not
        // find this test's value.
        TOGameSDKConfig.mHelper = null;
        // Stopping with a delay of 0 closes the listener at once.
        server.stop();
    }

    protected static void idle() {
        // Robolectric's main looper is paused, so posted tasks run only when a test idles it; this
        // runs everything due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the stand-in answers on okhttp's threads). */
    protected static void await(String what, BooleanSupplier condition) {
        // Up to 400 rounds with a 25 ms sleep each, so about ten seconds plus idling time before
        // the wait fails.
        for (int i = 0; i < 400; i++) {
            idle();
            // The condition is checked after idling, so callbacks that okhttp threads posted to
            // the main looper have already run.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure rather than swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits for the request to a path (e.g. "user/login") and returns what the stand-in received. */
    protected GameServerStandIn.Received request(final String path) {
        // The wait ends only once the request is recorded and answered; send() sets answer before
        // it writes the body. The extra idle runs main-looper work already queued. The newest
        // request on the path is returned, so a repeat request replaces an earlier one.
        await(path, () -> server.last(path) != null && server.last(path).answer != null);
        idle();
        return server.last(path);
    }

    /** Waits for a callback whose record starts with the text. */
    protected String call(final String prefix) {
        // The message string is built once, so a timeout shows calls as they were when the wait
        // began. The loop then returns the first matching record, not the newest. A test expecting
        // a second record with the same prefix must clear calls first, as loginGuest does.
        await("callback " + prefix + " in " + calls, () -> calls.stream().anyMatch(c -> c.startsWith(prefix)));
        for (String c : calls) {
            if (c.startsWith(prefix)) return c;
        }
        return null;
    }

    /** The newest shown fragment of the class, or null. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T shown(Class<T> type) {
        idle();
        // The fragments come in the order they were added. Scanning from the end returns the
        // latest, and a fragment that is being removed is skipped, so a dialog just dismissed
        // gives null.
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            // The unchecked cast is backed by the isInstance test just before it.
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) return (T) f;
        }
        return null;
    }

    protected static View view(DialogFragment dialog, int id) {
        // getView() is null until the dialog's view is created. Callers get the dialog from
        // shown(), which idles first.
        return dialog.getView().findViewById(id);
    }

    protected static void click(DialogFragment dialog, int id) {
        // performClick runs the listener at once; the idle then runs what it posted, such as a
        // request or a new dialog.
        view(dialog, id).performClick();
        idle();
    }

    /**
     * Sets the text without idling or clicking; a later click sends it.
     */
    protected static void type(DialogFragment dialog, int id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    protected static String text(DialogFragment dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /** The text of the newest SDK toast (its own t1g_toast view), or null. */
    protected static String toast() {
        idle();
        // Null when no toast was shown. The SDK's toast uses its own view, so the text is read
        // from t1gTvToast in that view.
        if (ShadowToast.getLatestToast() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.t1gTvToast)).getText().toString();
    }

    private static String error(Exception e) {
        // Builds the record for an error callback: the SDK's exceptions give their error code and
        // message. Any other exception gives its simple class name and message, for example
        // "ApiException 12501" in ThirdPartyLoginTest.
        if (e instanceof TOGameSDKException) {
            return ((TOGameSDKException) e).getErrorCode() + " " + e.getMessage();
        }
        return e.getClass().getSimpleName() + " " + e.getMessage();
    }

    /**
     * Not static, so every record goes into the calls list of the running test.
     */
    private class Recorder implements TOGameSDKLoginCallback, TOGameSDKRegisterCallback, TOGameSDKLogoutCallback,
            TOGameSDKPayCallback, TOGameSDKCreateRoleCallback, TOGameSDKEnterGameCallback, TOGameSDKOutGameCallback,
            TOGameSDKBigAmountCallback, TOGameSDKBindCallback, TOGameSDKVPhoneCallback, TOGameSDKVEmailCallback {

        // the login callback receives uid, username, session, group_id and user_state in this order
        public void onTOGameSDKLogin(String uid, String username, String session, int groupId, int userState) {
            // groupId is left out of the record, so tests match "login uid username session
            // state".
            calls.add("login " + uid + " " + username + " " + session + " " + userState);
        }

        public void onTOGameSDKLoginError(Exception e) {
            calls.add("loginError " + error(e));
        }

        public void onTOGameSDKRegister(String uid, String username, String session, int groupId, int userState) {
            calls.add("register " + uid + " " + username + " " + session + " " + userState);
        }

        public void onTOGameSDKRegisterError(Exception e) {
            calls.add("registerError " + error(e));
        }

        public void onTOGameSDKLogout(String uid, String username, String session) {
            calls.add("logout " + uid + " " + username + " " + session);
        }

        public void onPaySuccess(String param) {
            calls.add("paySuccess " + param);
        }

        public void onPayError(String msg) {
            calls.add("payError " + msg);
        }

        public void onNetError(String msg) {
            calls.add("netError " + msg);
        }

        public void onPayCancel() {
            calls.add("payCancel");
        }

        public void onTOGameSDKCreate(TOGameSDKRoleBean data) {
            calls.add("create");
        }

        public void onTOGameSDKCreateError(Exception e) {
            calls.add("createError " + error(e));
        }

        public void onTOGameSDKEnter(TOGameSDKRoleBean data) {
            calls.add("enter");
        }

        public void onTOGameSDKEnterError(Exception e) {
            calls.add("enterError " + error(e));
        }

        public void onTOGameSDKOut(String data) {
            calls.add("out " + data);
        }

        public void onTOGameSDKOutError(Exception e) {
            calls.add("outError " + error(e));
        }

        public void onTOGameSDKBigAmount(TOGameSDKBigAmountBean data) {
            calls.add("bigAmount");
        }

        public void onTOGameSDKBigAmountError(Exception e) {
            calls.add("bigAmountError " + error(e));
        }

        public void onTOGameSDKBind(TOGameSDKCommonBean data) {
            // The bind, phone and email records keep only the code of the bean they receive.
            calls.add("bind " + data.getCode());
        }

        public void onTOGameSDKBindError(Exception e) {
            calls.add("bindError " + error(e));
        }

        public void onTOGameSDKVPhone(TOGameSDKCommonBean data) {
            calls.add("phone " + data.getCode());
        }

        public void onTOGameSDKVPhoneError(Exception e) {
            calls.add("phoneError " + error(e));
        }

        public void onTOGameSDKVEmail(TOGameSDKCommonBean data) {
            calls.add("email " + data.getCode());
        }

        public void onTOGameSDKVEmailError(Exception e) {
            calls.add("emailError " + error(e));
        }
    }

    /** A guest login through the chooser, as a player would; returns "login uid username session state". */
    protected String loginGuest() {
        // Cleared first, so call("login ") finds this login and not an earlier one.
        calls.clear();
        sdk.showLoginView(activity);
        // t1gLlLogin is the chooser's guest button. The click sends the request, and call() then
        // waits for the login callback.
        click(shown(TOGameSDKLoginAll.class), R.id.t1gLlLogin);
        return call("login ");
    }

    protected static String md5(String s) throws Exception {
        // A signum of 1 makes the digest bytes an unsigned number. %032x pads it, so a digest with
        // a leading zero byte still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }
}
