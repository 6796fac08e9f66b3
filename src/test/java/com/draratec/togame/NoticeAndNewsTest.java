/*
 * Covers the customer service, news and notice features reached from the floating menu or called
 * by the game. Pages opened as activities are read from the intents the shadow activity records.
 * Dialog pages are found with shown, and their web views through the shadow's last loaded URL. The
 * news tests steer the unread dot through the stored read time: cms/msgs is asked with that time,
 * and its status answer sets or keeps the stored status and the dot. notices counts
 * game/game_notice requests, which shows when showActive reaches the server and when the not-today
 * box holds it back.
 */
package com.draratec.togame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.draratec.togame.config.TOGameSDKConfig;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.standin.GameServerStandIn;
import com.draratec.togame.ui.TOGameSDKActive;
import com.draratec.togame.ui.TOGameSDKCustomerService;
import com.draratec.togame.ui.TOGameSDKWebActivity;
import com.draratec.togame.ui.TOGameSDKWebSmallSize;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 14-16: customer service, the news and its unread dot, the notice banner. */
public class NoticeAndNewsTest extends PlayerTest {

    @Test
    public void customerServiceOpensQaAndLiveChatPages() {
        // The QA button starts the web page activity with the QA URL for game 1001 and closes the
        // customer service dialog.
        menu(R.id.t1gIvCustomer);
        click(shown(TOGameSDKCustomerService.class), R.id.t1gTvFacebookServe);
        assertEquals("https://portal.example/cms/qa?gid=1001", startedPage());
        assertNull(shown(TOGameSDKCustomerService.class));

        menu(R.id.t1gIvCustomer);
        click(shown(TOGameSDKCustomerService.class), R.id.t1gTvCustomerServe);
        // peek leaves the intent queued, so startedPage can still take it. The intent then builds
        // the page activity, whose web view must load the chat URL.
        Intent chat = shadowOf(activity).peekNextStartedActivity();
        assertEquals("https://portal.example/cms/customer_chat?gid=1001", startedPage());
        TOGameSDKWebActivity page = Robolectric.buildActivity(TOGameSDKWebActivity.class, chat).setup().get();
        assertEquals("https://portal.example/cms/customer_chat?gid=1001",
                shadowOf((WebView) page.findViewById(R.id.t1gWv)).getLastLoadedUrl());
        // The page's close button finishes its activity.
        page.findViewById(R.id.t1gIvClose).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void newsButtonOpensTheNewsAndMarksItRead() {
        loginGuest();
        // A read time of 1000 makes the msgs answer for that time carry status 1, and the dot on
        // the logo then turns visible.
        TOGameSDKSharedPreferences.saveMsgStatusTs(activity, 1000);
        server.addNews();
        sdk.getMsgs(activity);
        assertTrue(msgs(1000).contains("\"status\":1"));
        View dot = logo().findViewById(R.id.t1gIvMsgDotNotify);
        await("dot", () -> dot.getVisibility() == View.VISIBLE);

        tap(logo());
        assertNotNull(inMenu(R.id.t1gIvMsgDot));
        // Opening the news loads the news page in the small web dialog, hides both dots, stores a
        // read time later than 1000 and resets the stored status to 0.
        inMenu(R.id.t1gLlMsg).performClick();
        TOGameSDKWebSmallSize news = shown(TOGameSDKWebSmallSize.class);
        assertEquals("https://www.sdk-host.example/cms/news?gid=1001",
                shadowOf((WebView) view(news, R.id.t1gWv)).getLastLoadedUrl());
        assertEquals(View.GONE, dot.getVisibility());
        tap(logo());
        assertNull(inMenu(R.id.t1gIvMsgDot));
        long read = TOGameSDKSharedPreferences.getMsgStatusTs(activity);
        assertTrue(read > 1000);
        assertEquals(0, TOGameSDKSharedPreferences.getMsgStatus(activity));

        // Asked again with the new read time, the server answers status 0 and the dot stays
        // hidden.
        sdk.getMsgs(activity);
        assertTrue(msgs(read).contains("\"status\":0"));
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void unreadDotKeepsTheStoredStatusUntilTheNewsIsOpened() {
        loginGuest();
        TOGameSDKSharedPreferences.saveMsgStatusTs(activity, 1000);
        server.addNews();
        sdk.getMsgs(activity);
        await("status stored", () -> TOGameSDKSharedPreferences.getMsgStatus(activity) == 1);

        // nothing newer than the last read time: the zero answer leaves the stored status and the dot
        long later = System.currentTimeMillis() / 1000 + 60;
        // The read time is stored in epoch seconds, so later is one minute ahead of now. Reopening
        // the menu is what sends the next msgs request with that time.
        TOGameSDKSharedPreferences.saveMsgStatusTs(activity, later);
        sdk.closeMenu();
        sdk.openMenu(activity);
        View dot = logo().findViewById(R.id.t1gIvMsgDotNotify);
        // The dot is checked before and after the answer arrives, showing that the status-0 reply
        // neither hides it nor changes the stored status of 1.
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertTrue(msgs(later).contains("\"status\":0"));
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(1, TOGameSDKSharedPreferences.getMsgStatus(activity));

        // Only opening the news clears the dot, and it stays cleared when the menu is rebuilt.
        menu(R.id.t1gLlMsg);
        assertEquals(View.GONE, dot.getVisibility());
        sdk.closeMenu();
        sdk.openMenu(activity);
        assertEquals(View.GONE, logo().findViewById(R.id.t1gIvMsgDotNotify).getVisibility());
    }

    @Test
    public void noticeBannerShowsTheListAndOpensTheLink() {
        // The notice has an empty first field and a link. showActive sends game/game_notice with
        // type, game version and package name, then shows the banner dialog.
        server.addNotice("", "https://game.example/event");
        sdk.showActive(activity);
        GameServerStandIn.Received sent = request("game/game_notice");
        assertEquals("android", sent.params.get("type"));
        assertEquals("2.0", sent.params.get("game_version"));
        assertEquals(activity.getPackageName(), sent.params.get("package_name"));
        TOGameSDKActive notice = awaitShown(TOGameSDKActive.class);
        ((Banner) view(notice, R.id.t1gBanner)).getChildAt(0).performClick();
        // Clicking the first banner item starts an ACTION_VIEW intent whose data is the notice
        // link.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://game.example/event", open.getDataString());
        click(notice, R.id.t1gIvClose);
        assertNull(shown(TOGameSDKActive.class));

        // Opening notices from the menu sends a second request, so notices() counts 2.
        menu(R.id.t1gIvActive);
        awaitShown(TOGameSDKActive.class);
        assertEquals(2, notices());
    }

    @Test
    public void notTodayBoxStopsShowActiveUntilUnchecked() {
        server.addNotice("", "https://game.example/event");
        sdk.showActive(activity);
        TOGameSDKActive notice = awaitShown(TOGameSDKActive.class);
        CheckBox notToday = (CheckBox) view(notice, R.id.t1gCbShow);
        assertFalse(notToday.isChecked());
        // With the box checked and the dialog closed, the next showActive sends nothing, while the
        // menu button still requests and shows the notices, hence 2 rather than 3. The box comes
        // back checked.
        notToday.performClick();
        click(notice, R.id.t1gIvClose);

        sdk.showActive(activity);
        menu(R.id.t1gIvActive);
        notice = awaitShown(TOGameSDKActive.class);
        assertEquals(2, notices());
        notToday = (CheckBox) view(notice, R.id.t1gCbShow);
        assertTrue(notToday.isChecked());
        // Unchecking it lets showActive reach the server again, giving the third request.
        notToday.performClick();
        click(notice, R.id.t1gIvClose);

        sdk.showActive(activity);
        awaitShown(TOGameSDKActive.class);
        assertEquals(3, notices());
    }

    @Test
    public void aBannerLinkThatNoAppOpensDoesNothing() {
        server.addNotice("", "game.example/event");
        // checkActivities makes startActivity fail when no activity resolves the intent. The link
        // without a scheme resolves to none, so nothing starts and the notice dialog stays open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        sdk.showActive(activity);
        TOGameSDKActive notice = awaitShown(TOGameSDKActive.class);
        ((Banner) view(notice, R.id.t1gBanner)).getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(shown(TOGameSDKActive.class));
    }

    /** The page URL of the next started TOGameSDKWebActivity. */
    private String startedPage() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Asserts that the intent targets the web page activity, and reads the page URL from its
        // HTTP_URL extra.
        assertEquals(TOGameSDKWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(TOGameSDKConfig.HTTP_URL);
    }

    /** Waits for the cms/msgs request sent with the read time and returns the server's answer. */
    private String msgs(long timestr) {
        // The match is on path, timestr and a set answer, so a msgs request sent with another read
        // time is not taken. idle then runs pending work so the SDK has handled the answer before
        // the caller checks the dot.
        await("cms/msgs since " + timestr, () -> server.received().stream().anyMatch(
                r -> r.path.equals("cms/msgs") && r.params.get("timestr").equals("" + timestr) && r.answer != null));
        idle();
        return server.received().stream().filter(r -> r.path.equals("cms/msgs")
                && r.params.get("timestr").equals("" + timestr)).findFirst().get().answer;
    }

    /**
     * Counts every game/game_notice request the server received, whether showActive or the menu
     * sent it.
     */
    private long notices() {
        return server.received().stream().filter(r -> r.path.equals("game/game_notice")).count();
    }
}
