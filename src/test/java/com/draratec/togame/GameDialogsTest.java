/*
 * Shows each of the SDK's dialog fragments on the test activity, checks the values it displays and
 * closes it through its own button. open and close wrap the fragment manager and SdkTest's shown
 * lookup, so each step asserts that the dialog is found after showing and gone after the click.
 * Separate tests cover a gift dialog given no code, which removes itself, and the result dialog,
 * which ignores back and keeps its message when the activity is recreated.
 */
package com.draratec.togame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.DialogFragment;
import android.content.ClipboardManager;

import com.draratec.togame.bean.TOGameSDKCdkeyBean;
import com.draratec.togame.ui.TOGameSDKAgreement;
import com.draratec.togame.ui.TOGameSDKGetGiftSuccess;
import com.draratec.togame.ui.TOGameSDKMyCard;
import com.draratec.togame.ui.TOGameSDKRegisterSuccess;
import com.draratec.togame.ui.TOGameSDKServiceEmail;
import com.draratec.togame.ui.TOGameSDKTest;
import com.google.gson.Gson;

import org.junit.Test;

/** Job 28: the dialogs a game may open itself. */
public class GameDialogsTest extends SdkTest {

    /**
     * Every dialog is shown under the same tag, and shown must find this exact instance. The
     * dialog is returned so calls can be chained as close(open(...)).
     */
    private <T extends DialogFragment> T open(T dialog) {
        dialog.show(activity.getFragmentManager(), "togamesdk_dialog_tag");
        assertSame(dialog, shown(dialog.getClass()));
        return dialog;
    }

    /**
     * The button click must remove the dialog, so shown finds nothing of its class afterwards.
     */
    private void close(DialogFragment dialog, int button) {
        click(dialog, button);
        assertNull(shown(dialog.getClass()));
    }

    @Test
    public void eachOpensAndClosesAndTheGiftCodeIsCopied() {
        TOGameSDKRegisterSuccess registered = new TOGameSDKRegisterSuccess();
        registered.setUsername("hero@example.com");
        registered.setPassword("secret1");
        open(registered);
        assertEquals("hero@example.com", text(registered, R.id.t1gTvAccount));
        assertEquals("secret1", text(registered, R.id.t1gTvPassword));
        close(registered, R.id.t1gIvClose);
        close(open(new TOGameSDKServiceEmail()), R.id.t1gIvClose);
        close(open(new TOGameSDKMyCard()), R.id.t1gIvClose);
        close(open(new TOGameSDKAgreement()), R.id.t1gIvClose);
        TOGameSDKTest result = new TOGameSDKTest();
        result.setMsg("支付结果失败");
        open(result);
        assertEquals("支付结果失败", text(result, R.id.t1gTvMsg));
        close(result, R.id.tvOk);

        TOGameSDKGetGiftSuccess gift = new TOGameSDKGetGiftSuccess();
        // The bean is parsed from JSON with Gson, so the mapping of the cdkey and gift_name keys
        // onto the bean is part of what is checked.
        gift.setCdkeyBean(new Gson().fromJson("{\"cdkey\":\"K7Q2X9\",\"gift_name\":\"信箱驗證禮包\"}", TOGameSDKCdkeyBean.class));
        open(gift);
        assertEquals("信箱驗證禮包", text(gift, R.id.t1gTvGiftName));
        // The copy button puts the cdkey, not the gift name, on the system clipboard and shows a
        // toast.
        click(gift, R.id.t1gTvCopy);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("K7Q2X9", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("複製成功", toast());
        close(gift, R.id.t1gIvClose);
    }

    @Test
    public void theGiftDialogWithoutACodeClosesItself() {
        TOGameSDKGetGiftSuccess gift = new TOGameSDKGetGiftSuccess();
        gift.show(activity.getFragmentManager(), "togamesdk_dialog_tag");
        // idle lets the fragment run its lifecycle. With no bean set it removes itself, so it is
        // no longer among the manager's fragments.
        idle();
        assertFalse(activity.getFragmentManager().getFragments().contains(gift));
    }

    @Test
    public void theResultDialogIgnoresBackAndKeepsItsMessageWhenTheGameIsRecreated() {
        TOGameSDKTest result = new TOGameSDKTest();
        result.setMsg("支付结果失败");
        open(result);
        // Back on the dialog is ignored: the same instance is still shown.
        result.getDialog().onBackPressed();
        assertSame(result, shown(TOGameSDKTest.class));

        // Recreation destroys and rebuilds the activity, so activity is reassigned and the dialog
        // is looked up again. The restored fragment must still show the message set before.
        controller.recreate();
        activity = controller.get();
        assertEquals("支付结果失败", text(shown(TOGameSDKTest.class), R.id.t1gTvMsg));
    }
}
