/*
 * Each test first starts a provider sign-in and cancels it. It checks that nothing reaches
 * user/third_login and that the callbacks get only what the SDK reports. It then repeats the
 * sign-in with a successful result built by the provider class's resultFor. The test checks the
 * parameters the server received, the uid and reg type the SDK stored, the login record, and that
 * the dialog closed. Facebook is driven from the chooser (TOGameSDKLoginAll) and Google from the
 * TOGameSDKLogin dialog. The sign-in result is delivered by calling onActivityResult on that
 * fragment directly.
 */
package com.draratec.togame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.standin.GameServerStandIn;
import com.draratec.togame.ui.TOGameSDKLogin;
import com.draratec.togame.ui.TOGameSDKLoginAll;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 5 and 6: Facebook and Google sign-in, then user/third_login. */
public class ThirdPartyLoginTest extends SdkTest {

    @Test
    public void facebookInTheChooserLogsInAfterSignInAndACancelledSignInSendsNothing() {
        sdk.showLoginView(activity);
        TOGameSDKLoginAll chooser = shown(TOGameSDKLoginAll.class);
        click(chooser, R.id.t1gFacebookLogin);
        // The click starts a sign-in screen for a result under Facebook's request code.
        assertEquals(CallbackManager.REQUEST_CODE, signInStarted());
        chooser.onActivityResult(CallbackManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(server.last("user/third_login"));
        // A cancelled Facebook sign-in reaches no callback at all.
        assertTrue(calls.isEmpty());

        click(chooser, R.id.t1gFacebookLogin);
        // The request code comes from signInStarted(), which fails if the second click did not
        // start a new sign-in.
        chooser.onActivityResult(signInStarted(), Activity.RESULT_OK,
                CallbackManager.resultFor("fb7", "ann@mail.example", "Ann"));
        GameServerStandIn.Received sent = request("user/third_login");
        assertEquals("facebook", sent.params.get("type"));
        assertEquals("facebook-token-fb7", sent.params.get("token"));
        // The server keys the account on the email when one is sent, and on the name otherwise.
        assertEquals("ann@mail.example", sent.params.get("email"));
        assertEquals("Ann", sent.params.get("name"));
        String login = call("login ");
        String uid = TOGameSDKSharedPreferences.getUid(activity);
        // The server answers third_login with reg_type 2 for facebook, and the SDK stores it.
        assertEquals(2, TOGameSDKSharedPreferences.getRegType(activity));
        // The username in the record is the email, because the server names a new third-party
        // account after it.
        assertTrue(login.startsWith("login " + uid + " ann@mail.example "));
        // A successful login closes the chooser.
        assertNull(shown(TOGameSDKLoginAll.class));
    }

    @Test
    public void googleInTheLoginDialogReportsAFailedSignInThenLogsIn() {
        // Shows the dialog directly under the SDK's dialog tag, not through showLoginView.
        new TOGameSDKLogin().show(activity.getFragmentManager(), "togamesdk_dialog_tag");
        TOGameSDKLogin dialog = shown(TOGameSDKLogin.class);
        click(dialog, R.id.t1gIvGoogle);
        // Google sign-in is started under request code 9001.
        assertEquals(9001, signInStarted());
        dialog.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        // Unlike Facebook, a cancelled Google sign-in is reported: error() formats the exception
        // as its class name and status message.
        assertEquals("loginError ApiException 12501", call("loginError"));
        assertNull(server.last("user/third_login"));

        click(dialog, R.id.t1gIvGoogle);
        dialog.onActivityResult(signInStarted(), Activity.RESULT_OK, GoogleSignIn.resultFor("g7", "bob@mail.example", "Bob"));
        GameServerStandIn.Received sent = request("user/third_login");
        assertEquals("google", sent.params.get("type"));
        assertEquals("google-token-g7", sent.params.get("token"));
        assertEquals("bob@mail.example", sent.params.get("email"));
        String login = call("login ");
        String uid = TOGameSDKSharedPreferences.getUid(activity);
        // 22 is the reg_type the server returns for google.
        assertEquals(22, TOGameSDKSharedPreferences.getRegType(activity));
        assertTrue(login.startsWith("login " + uid + " bob@mail.example "));
        assertNull(shown(TOGameSDKLogin.class));
    }

    /** The request code of the sign-in screen the dialog started. */
    private int signInStarted() {
        // The entry is taken off the shadow's queue, so each started sign-in is read once. When
        // nothing was started this is null and reading requestCode throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started.requestCode;
    }
}
