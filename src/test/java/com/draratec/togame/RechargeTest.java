/*
 * Drives sdk.recharge through two routes: straight to Google Play billing when no other channel is
 * listed, and through the channel grid once the server adds one. Orders and verification are read
 * back from the server's received requests, the purchase screen from the activity's
 * started-for-result intents, and the outcome from onActivityResult and the callback strings.
 * IabHelper.setNextPurchasePaid decides whether the next billing result counts as paid, so each
 * test keeps the order recharge, purchaseStarted, then onActivityResult.
 */
package com.draratec.togame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.TextView;

import com.draratec.togame.config.TOGameSDKConfig;
import com.draratec.togame.standin.GameServerStandIn;
import com.draratec.togame.ui.TOGameSDKPay;
import com.draratec.togame.ui.TOGameSDKStoreValue;
import com.draratec.togame.ui.TOGameSDKWeb;
import com.draratec.togame.utils.IabHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Jobs 22-24: recharge through Google Play or a chosen channel, and the billing result hand-off. */
public class RechargeTest extends SdkTest {

    /**
     * Every recharge uses the same description, server, role, product id and remarks, so requests
     * and the purchase intent can be checked against gem300 and r1.
     */
    private void recharge(int amount) {
        sdk.recharge(activity, amount, "300 gems", "s1", "Hero", "gem300", "r1", "note");
    }

    /** Waits for the billing stand-in's purchase screen and checks it was started for 10001. */
    private void purchaseStarted() {
        // The wait uses peek so the intent stays queued; getNext then takes it off, so a later
        // recharge's purchase screen is not confused with this one.
        await("purchase flow", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, started.requestCode);
        assertEquals("gem300", started.intent.getStringExtra("sku"));
    }

    /** Picks a channel in the TOGameSDKPay grid once it lists more than one. */
    private void choose(String name) {
        // The wait is on the grid listing more than one item, not just on the dialog being shown,
        // so the channels have arrived before any item is matched.
        await("pay channels", () -> shown(TOGameSDKPay.class) != null
                && ((RecyclerView) view(shown(TOGameSDKPay.class), R.id.t1gRvPay)).getAdapter().getItemCount() > 1);
        RecyclerView grid = (RecyclerView) view(shown(TOGameSDKPay.class), R.id.t1gRvPay);
        // The grid is measured and laid out at 900 by 600 so its item views exist as children.
        // Without layout, getChildCount is zero and no item could be clicked.
        grid.measure(MeasureSpec.makeMeasureSpec(900, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 600);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.t1gTvName)).getText().toString())) item.performClick();
        }
        idle();
    }

    @Test
    public void googlePlayRechargeReportsUnpaidThenPaid() {
        loginGuest();
        recharge(300);
        // Before ordering, recharge asks game/customer_help with the game version, then submits
        // the order with the amount, googleplay channel, product and role.
        assertEquals("2.0", request("game/customer_help").params.get("game_version"));
        GameServerStandIn.Received order = request("pay/submit_order");
        assertEquals("300", order.params.get("amount"));
        assertEquals("googleplay", order.params.get("pay_channel"));
        assertEquals("gem300", order.params.get("productid"));
        assertEquals("r1", order.params.get("role_id"));
        purchaseStarted();
        // Without setNextPurchasePaid the result is unpaid. onActivityResult still takes it, the
        // game gets payError, and no googleplay_ver request is sent.
        assertTrue(sdk.onActivityResult(activity, 10001, Activity.RESULT_OK, null));
        assertEquals("payError Error purchasing: Purchase not paid. (response: 6)", call("payError"));
        assertNull(server.last("pay/googleplay_ver"));

        recharge(300);
        purchaseStarted();
        // Marked paid, the same result leads to a googleplay_ver request whose order the server
        // marks paid, then to paySuccess and a toast.
        IabHelper.setNextPurchasePaid(true);
        assertTrue(sdk.onActivityResult(activity, 10001, Activity.RESULT_OK, null));
        String orderId = request("pay/googleplay_ver").params.get("order_id");
        assertEquals("paid", server.order(orderId).get("status"));
        assertEquals("paySuccess 支付成功", call("paySuccess"));
        assertEquals("支付成功", toast());
    }

    @Test
    public void amountOfZeroOrLessSendsNothing() {
        // Zero and a negative amount both stop before the billing helper is created, before any
        // request is sent and before any callback is made.
        recharge(0);
        recharge(-5);
        idle();
        assertNull(TOGameSDKConfig.mHelper);
        assertNull(server.last("game/customer_help"));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void activityResultIsTakenWithoutHelperAndLeftWhenTheHelperDoesNotTakeIt() {
        // With no billing helper yet, onActivityResult still claims the result.
        assertTrue(sdk.onActivityResult(activity, 10001, Activity.RESULT_OK, null));
        recharge(300);
        // the billing helper exists now but runs no purchase: the game's own result stays the game's
        assertFalse(sdk.onActivityResult(activity, 10001, Activity.RESULT_OK, null));
        // The customer_help request is awaited to show that recharge ran, and the game must have
        // received no callback.
        request("game/customer_help");
        assertTrue(calls.isEmpty());
    }

    @Test
    public void chosenWebChannelPaysThroughItsFormPage() throws Exception {
        loginGuest();
        // Adding a web channel makes the grid list Google Play and Web Pay, so recharge opens the
        // chooser instead of starting billing.
        server.addPayChannel("webpay", "Web Pay", "web");
        recharge(300);
        choose("Web Pay");
        assertNull(shown(TOGameSDKPay.class));
        TOGameSDKStoreValue store = shown(TOGameSDKStoreValue.class);
        assertEquals("Hero", text(store, R.id.t1gTvRole));
        assertEquals("Web Pay", text(store, R.id.t1gTvPayType));
        // The store dialog shows the amount followed by "TW $", and the description passed to
        // recharge as what the player gets.
        assertEquals("300TW $", text(store, R.id.t1gTvPayValue));
        assertEquals("300 gems", text(store, R.id.t1gTvWillGet));
        click(store, R.id.t1gTvStoreValue);
        assertEquals("webpay", request("pay/submit_order").params.get("pay_channel"));

        await("pay page", () -> shown(TOGameSDKWeb.class) != null);
        WebView page = (WebView) view(shown(TOGameSDKWeb.class), R.id.t1gWv);
        String form = shadowOf(page).getLastLoadedUrl();
        // The form URL carries the order id after its first '=', which is later compared with the
        // pay/order request.
        assertTrue(form, form.startsWith(server.url() + "/pay/form?order_id="));
        // the player pays on the form page, which then leads the page to its success link
        String success = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(form + "&pay=1").build()).execute().header("Location");
        // The SDK's web view client must take over the success link. It then checks the order
        // through pay/order, calls paySuccess and closes the page without reporting payCancel.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, success));
        assertEquals(form.substring(form.indexOf('=') + 1), request("pay/order").params.get("order_id"));
        assertEquals("paySuccess 支付成功", call("paySuccess"));
        assertNull(shown(TOGameSDKWeb.class));
        assertFalse(calls.contains("payCancel"));
    }

    @Test
    public void chosenGoogleChannelOrdersAndBillsInThePayDialog() {
        loginGuest();
        server.addPayChannel("webpay", "Web Pay", "web");
        recharge(300);
        // Choosing Google Play from the grid orders on the googleplay channel and starts billing,
        // and a paid result also closes the pay dialog.
        choose("Google Play");
        assertEquals("googleplay", request("pay/submit_order").params.get("pay_channel"));
        purchaseStarted();
        IabHelper.setNextPurchasePaid(true);
        assertTrue(sdk.onActivityResult(activity, 10001, Activity.RESULT_OK, null));
        String orderId = request("pay/googleplay_ver").params.get("order_id");
        assertEquals("paid", server.order(orderId).get("status"));
        assertEquals("paySuccess 支付成功", call("paySuccess"));
        assertNull(shown(TOGameSDKPay.class));
    }
}
