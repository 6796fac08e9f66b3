/*
 * Opens TOGameSDKWeb through showWebView and fbFuns and reads the page's WebView through its
 * Robolectric shadow. Tests then close the dialog or hand top1game links to the page's
 * WebViewClient. They check what each path reports to the pay callback, what the page loaded and
 * with which headers, and whether the dialog is gone.
 */
package com.draratec.togame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.draratec.togame.ui.TOGameSDKWeb;

import org.junit.Test;

import java.net.URLEncoder;

/** Job 25: web pages a game opens, and the pay results and close of TOGameSDKWeb. */
public class WebPageTest extends SdkTest {

    private WebView page() {
        // shown() is null when no page is open, so this throws rather than returning a missing
        // view.
        return (WebView) view(shown(TOGameSDKWeb.class), R.id.t1gWv);
    }

    private void close() {
        click(shown(TOGameSDKWeb.class), R.id.t1gIvClose);
        // Every close is checked to have removed the dialog.
        assertNull(shown(TOGameSDKWeb.class));
    }

    @Test
    public void showWebViewShowsAValidUrlAndIgnoresABadOne() {
        sdk.showWebView(activity, "not a url");
        sdk.showWebView(activity, "");
        // Neither an unparsable string nor an empty one opens a page.
        assertNull(shown(TOGameSDKWeb.class));
        sdk.showWebView(activity, "https://www.example.com/event?id=7");
        assertEquals("https://www.example.com/event?id=7", shadowOf(page()).getLastLoadedUrl());
        // The headers carry the game id and sign that SdkTest passed to init.
        assertEquals("1001", shadowOf(page()).getLastAdditionalHttpHeaders().get("game-id"));
        assertEquals("test-sign", shadowOf(page()).getLastAdditionalHttpHeaders().get("sign"));
    }

    @Test
    public void closingReportsPayCancelExceptOnTheActiveList() {
        sdk.fbFuns(activity, "s1", "Hero");
        // fbFuns builds the active-list URL from the server id and role given, plus the SDK
        // version.
        assertEquals("https://www.sdk-host.example/active/lists?sid=s1&rid=Hero&sdk-version=1.8.1",
                shadowOf(page()).getLastLoadedUrl());
        close();
        // Closing the active list reports nothing to the callbacks.
        assertTrue(calls.isEmpty());

        sdk.showWebView(activity, "https://www.example.com/shop");
        close();
        // Closing any other page counts as a cancelled payment: a payCancel record and the SDK's
        // cancel toast.
        assertEquals("[payCancel]", calls.toString());
        assertEquals("用户已取消！", toast());

        // a game that set no pay callback
        sdk.setToGameSDKPayCallback(null);
        sdk.showWebView(activity, "https://www.example.com/shop");
        // With no pay callback set, close() must still remove the dialog without throwing.
        close();
    }

    @Test
    public void pageLinksReportTheirPayResults() throws Exception {
        sdk.showWebView(activity, "https://www.example.com/pay");
        String fail = "top1game://payment/fail?message=" + URLEncoder.encode("付款未完成", "UTF-8");
        // Returning true means the SDK handles the link itself; the encoded message reaches
        // onPayError decoded.
        assertTrue(shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), fail));
        assertEquals("[payError 付款未完成]", calls.toString());
        // a page that reported its result is closed without a cancel
        close();
        // Still one record: no payCancel was added on close.
        assertEquals(1, calls.size());

        sdk.showWebView(activity, "https://www.example.com/pay");
        String success = "top1game://payment/succeed?order_id=T404&from=page";
        assertTrue(shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), success));
        // The success link makes the SDK ask pay/order about T404. The server holds no such order
        // and answers code 21 with 訂單不存在. The SDK reports that as a payError and closes the page
        // without a cancel.
        assertEquals("T404", request("pay/order").params.get("order_id"));
        assertEquals("payError 訂單不存在", call("payError 訂單"));
        assertNull(shown(TOGameSDKWeb.class));
        assertFalse(calls.contains("payCancel"));
    }
}
