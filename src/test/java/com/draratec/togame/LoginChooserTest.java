/*
 * Checks the login chooser that showLoginView opens: its guest login, its agreement and account
 * links, the activity it attaches to, and the cancelling of pending requests by URL. Requests are
 * read back through request() from the server held by SdkTest, and game callbacks through call()
 * as space-separated strings. The last test points OkHttpUtils at a local socket that never
 * answers, so requests stay pending until they are cancelled.
 */
package com.draratec.togame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.draratec.togame.base.TOGameSDKCommonBean;
import com.draratec.togame.callback.TOGameSDKCommonCallback;
import com.draratec.togame.net.TOGameSDKRequestData;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.standin.GameServerStandIn;
import com.draratec.togame.ui.TOGameSDKAgreement;
import com.draratec.togame.ui.TOGameSDKLoading;
import com.draratec.togame.ui.TOGameSDKLogin;
import com.draratec.togame.ui.TOGameSDKLoginAll;
import com.draratec.togame.utils.TOGameSDKRefUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/** Job 2: the login chooser, its guest login, agreement link and account button. */
public class LoginChooserTest extends SdkTest {

    @Test
    public void guestLoginPostsTheDeviceUuidStoresTheUserAndCallsBack() {
        // showLoginView returns false while nobody is logged in and opens the chooser. Its guest
        // button then posts the stored device uuid to user/fast_reg.
        assertFalse(sdk.showLoginView(activity));
        click(shown(TOGameSDKLoginAll.class), R.id.t1gLlLogin);

        GameServerStandIn.Received sent = request("user/fast_reg");
        assertEquals(TOGameSDKSharedPreferences.getUUID(activity), sent.params.get("uuid"));
        String login = call("login ");
        String uid = TOGameSDKSharedPreferences.getUid(activity);
        assertNotNull(uid);
        // The login callback's second word is the stored uid and its third is "guest" followed by
        // that same uid. User state 0 is stored, and the chooser is closed.
        assertTrue(login.startsWith("login " + uid + " guest" + uid + " "));
        assertEquals(0, TOGameSDKSharedPreferences.getUserState(activity));
        assertNull(shown(TOGameSDKLoginAll.class));
        // logged in now: the chooser is not shown again
        assertTrue(sdk.showLoginView(activity));
        assertNull(shown(TOGameSDKLoginAll.class));
    }

    @Test
    public void agreementLinkAndAccountButtonOpenTheirDialogs() {
        sdk.showLoginView(activity);
        TOGameSDKLoginAll chooser = shown(TOGameSDKLoginAll.class);

        // The agreement link opens the agreement dialog on top, and its agree button closes only
        // that dialog, leaving the chooser usable for the next click.
        click(chooser, R.id.t1gTvAgreement);
        TOGameSDKAgreement agreement = shown(TOGameSDKAgreement.class);
        assertNotNull(agreement);
        click(agreement, R.id.t1gTvAgree);
        assertNull(shown(TOGameSDKAgreement.class));

        // The account button replaces the chooser with the login dialog rather than stacking it.
        click(chooser, R.id.t1gTvTop1);
        assertNotNull(shown(TOGameSDKLogin.class));
        assertNull(shown(TOGameSDKLoginAll.class));
    }

    @Test
    public void theChooserOpensOnTheActivityItIsGiven() {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // The chooser goes to the fragment manager of the activity passed in, not the test's own
        // activity, so shown() on the test activity finds nothing.
        assertFalse(sdk.showLoginView(other));
        idle();
        assertTrue(other.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TOGameSDKLoginAll));
        assertNull(shown(TOGameSDKLoginAll.class));
    }

    @Test
    public void requestsStillRunningAreCancelledByTheirUrl() throws Exception {
        // a server that takes the requests and never answers
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The interceptor rewrites every URL to plain http on the silent socket's loopback
            // port. The one-minute read timeout keeps each call pending rather than letting it
            // fail early.
            OkHttpUtils.initClient(new OkHttpClient.Builder().readTimeout(1, TimeUnit.MINUTES)
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                            .scheme("http").host("127.0.0.1").port(silent.getLocalPort()).build()).build())).build());

            // closing the chooser cancels its guest login, which ends its loading
            sdk.showLoginView(activity);
            TOGameSDKLoginAll chooser = shown(TOGameSDKLoginAll.class);
            click(chooser, R.id.t1gLlLogin);
            assertNotNull(shown(TOGameSDKLoading.class));
            // Dismissing the chooser cancels its guest login. The loading dialog must then close,
            // and no login callback may reach the game.
            chooser.dismiss();
            await("loading closed", () -> shown(TOGameSDKLoading.class) == null);
            assertTrue(calls.isEmpty());

            final List<Boolean> cancelled = new ArrayList<>();
            String url = "https://api.example/user/state";
            // A request made directly through the SDK's request helper records in onError whether
            // OkHttp reports the call as cancelled.
            TOGameSDKRequestData.requestGet(activity, url, null, new TOGameSDKCommonCallback(TOGameSDKRefUtils.type(TOGameSDKCommonBean.class, String.class)) {
                public void onBody(String body) {
                }

                public void onError(Call call, Exception e, int id) {
                    cancelled.add(call.isCanceled());
                }

                public void onResponse(Object response, int id) {
                }
            });
            // Cancelling by the same URL string must fail the pending call with isCanceled true;
            // the await passes only once that error arrives.
            TOGameSDKRequestData.cancelRequest(url);
            await("cancelled", () -> cancelled.contains(true));
        }
    }
}
