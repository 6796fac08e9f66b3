package com.draratec.togame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;

import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.standin.GameServerStandIn;
import com.draratec.togame.ui.TOGameSDKBindingAccount;
import com.draratec.togame.ui.TOGameSDKLoginAll;
import com.draratec.togame.ui.TOGameSDKModifyPassword;
import com.draratec.togame.ui.TOGameSDKValidateAccount;
import com.draratec.togame.ui.TOGameSDKValidateEmail;
import com.draratec.togame.ui.TOGameSDKValidatePhone;

import org.junit.Test;

import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Jobs 9-13: the account centre, its logout, bind, password change, email and phone checks. */
public class AccountCentreTest extends PlayerTest {

    @Test
    public void accountCentreShowsTheUserChecksStateAndLogsOut() {
        String[] login = loginGuest().split(" ");
        menu(R.id.t1gIvAccount);
        TOGameSDKValidateAccount centre = shown(TOGameSDKValidateAccount.class);
        assertEquals(login[2], text(centre, R.id.t1gTvAccount));
        assertEquals("(" + activity.getString(R.string.t1g_account_tourist) + ")"
                + activity.getString(R.string.t1g_should_binding_account), text(centre, R.id.t1gTvAccountTip));

        click(centre, R.id.t1gTvGetByEmail);
        assertEquals(login[3], request("user/state").headers.get("session"));
        awaitToast(activity.getString(R.string.t1g_need_email_check));
        click(centre, R.id.t1gTvGetByPhone);
        awaitToast(activity.getString(R.string.t1g_need_phone_check));

        click(centre, R.id.t1gLlLogout);
        assertEquals("logout " + login[1] + " " + login[2] + " " + login[3], call("logout "));
        assertEquals(login[3], request("user/logout").headers.get("session"));
        awaitShown(TOGameSDKLoginAll.class);
        assertNull(sdk.getUserId(activity));
        assertNull(TOGameSDKSharedPreferences.getSession(activity));
        assertNull(shown(TOGameSDKValidateAccount.class));
    }

    @Test
    public void bindFromTheAccountCentreMakesTheGuestAMember() throws Exception {
        String uid = loginGuest().split(" ")[1];
        sdk.showAccount();
        click(shown(TOGameSDKValidateAccount.class), R.id.t1gTvBindingAccount);
        TOGameSDKBindingAccount bind = awaitShown(TOGameSDKBindingAccount.class);
        assertNull(shown(TOGameSDKValidateAccount.class));
        assertEquals(activity.getString(R.string.t1g_account_tourist) + "：guest" + uid, text(bind, R.id.t1gTvTouristAccount));
        type(bind, R.id.t1gEtAccount, "player@example.com");
        type(bind, R.id.t1gEtPassword, "secret1");
        type(bind, R.id.t1gEtPasswordAgain, "secret1");
        click(bind, R.id.t1gTvBind);

        GameServerStandIn.Received sent = request("user/bind");
        assertEquals("player@example.com", sent.params.get("username"));
        assertEquals(md5("secret1"), sent.params.get("password"));
        assertEquals("bind 1", call("bind"));
        assertEquals(Integer.valueOf(1), server.userState(uid));
        assertEquals(1, sdk.getUserState(activity));
        assertEquals("player@example.com", TOGameSDKSharedPreferences.getUsername(activity));
        assertEquals("綁定成功", toast());
        assertNull(shown(TOGameSDKBindingAccount.class));
    }

    @Test
    public void changePasswordSendsBothDigests() throws Exception {
        bound("pwd@example.com");
        sdk.showAccount();
        click(shown(TOGameSDKValidateAccount.class), R.id.t1gTvModifyPwd);
        TOGameSDKModifyPassword modify = shown(TOGameSDKModifyPassword.class);
        type(modify, R.id.t1gEtOldPassword, "secret1");
        type(modify, R.id.t1gEtNewPassword, "secret2");
        type(modify, R.id.t1gEtNewPasswordAgain, "secret2");
        click(modify, R.id.t1gTvModify);

        GameServerStandIn.Received sent = request("user/change_pwd");
        assertEquals(md5("secret1"), sent.params.get("password"));
        assertEquals(md5("secret2"), sent.params.get("passwordnew"));
        awaitToast("密碼修改成功");
        assertNull(shown(TOGameSDKModifyPassword.class));
    }

    @Test
    public void aVerifiedUserWhoseStoredStateIsStaleMayChangeThePassword() throws Exception {
        bound("pwd@example.com");
        TOGameSDKValidateEmail email = new TOGameSDKValidateEmail();
        email.show(activity.getFragmentManager(), "togamesdk_dialog_tag");
        idle();
        type(email, R.id.t1gEtEmail, "check@example.com");
        click(email, R.id.t1gTvSendEmail);
        call("email");
        String mail = server.mail("check@example.com");
        new OkHttpClient().newCall(new Request.Builder().url(mail.substring(mail.indexOf("http"))).build()).execute().close();
        TOGameSDKSharedPreferences.updateUserState(activity, 0);

        sdk.showAccount();
        click(shown(TOGameSDKValidateAccount.class), R.id.t1gTvModifyPwd);
        request("user/state");
        awaitShown(TOGameSDKModifyPassword.class);
        assertEquals(11, sdk.getUserState(activity));
        assertNull(shown(TOGameSDKBindingAccount.class));
    }

    @Test
    public void aGuestIsSentToBindUnlessTheCentreIsClosedFirst() {
        loginGuest();
        sdk.showAccount();
        TOGameSDKValidateAccount centre = shown(TOGameSDKValidateAccount.class);
        click(centre, R.id.t1gTvModifyPwd);
        request("user/state");
        awaitToast(activity.getString(R.string.t1g_customer_bind_first));
        click(centre, R.id.t1gIvClose);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shown(TOGameSDKBindingAccount.class));
    }

    @Test
    public void verifyEmailSendsTheCheckMail() {
        bound("mail@example.com");
        sdk.showAccount();
        click(shown(TOGameSDKValidateAccount.class), R.id.t1fTvEmailValidate);
        TOGameSDKValidateEmail email = awaitShown(TOGameSDKValidateEmail.class);
        type(email, R.id.t1gEtEmail, "check@example.com");
        click(email, R.id.t1gTvSendEmail);

        assertEquals("check@example.com", request("user/bind_email").params.get("email"));
        assertEquals("email 1", call("email"));
        awaitToast("驗證信已寄出");
        assertTrue(server.mail("check@example.com").contains("/user/email_check?token="));
        assertNull(shown(TOGameSDKValidateEmail.class));
    }

    @Test
    public void verifyPhoneWithTheTextedCode() {
        String uid = bound("phone@example.com");
        sdk.showAccount();
        click(shown(TOGameSDKValidateAccount.class), R.id.t1gTvPhoneValidate);
        TOGameSDKValidatePhone phone = awaitShown(TOGameSDKValidatePhone.class);
        request("tools/phone_code");
        await("area code", () -> "台灣+886".equals(text(phone, R.id.t1gTvPhoneArea)));

        type(phone, R.id.t1gEtPhone, "912345678");
        click(phone, R.id.t1gTvGetCode);
        assertEquals("+886912345678", request("user/phone_ver_bind").params.get("telephone"));
        await("countdown", () -> "60s".equals(text(phone, R.id.t1gTvGetCode)));
        assertFalse(view(phone, R.id.t1gTvGetCode).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(view(phone, R.id.t1gTvGetCode).isEnabled());

        type(phone, R.id.t1gEtCode, server.phoneCode("+886912345678"));
        click(phone, R.id.t1gTvValidateOK);
        assertEquals("+886912345678", request("user/phone_bind").params.get("telephone"));
        assertEquals("phone 1", call("phone"));
        assertEquals(Integer.valueOf(12), server.userState(uid));
        assertNull(shown(TOGameSDKValidatePhone.class));
    }

    @Test
    public void phoneCheckWithNoAreaCodesAsksForOne() {
        TOGameSDKSharedPreferences.updateAreaCode(activity, "[]");
        server.stop();
        TOGameSDKValidatePhone phone = new TOGameSDKValidatePhone();
        phone.show(activity.getFragmentManager(), "togamesdk_dialog_tag");
        idle();
        type(phone, R.id.t1gEtPhone, "912345678");
        click(phone, R.id.t1gTvGetCode);
        assertEquals(activity.getString(R.string.t1g_please_select_areacode), toast());
    }

    @Test
    public void inputChecksToastAndSendNothing() {
        sdk.showBindView();
        TOGameSDKBindingAccount bind = shown(TOGameSDKBindingAccount.class);
        int[] bindFields = {R.id.t1gEtAccount, R.id.t1gEtPassword, R.id.t1gEtPasswordAgain};
        rejects(bind, R.id.t1gTvBind, R.string.t1g_error_input_email, bindFields, "player", "secret1", "secret1");
        rejects(bind, R.id.t1gTvBind, R.string.t1g_error_input_password, bindFields, "a@b.com", "12345", "12345");
        rejects(bind, R.id.t1gTvBind, R.string.t1g_error_input_password_again, bindFields, "a@b.com", "secret1", "");
        rejects(bind, R.id.t1gTvBind, R.string.t1g_error_password_not_equals, bindFields, "a@b.com", "secret1", "secret2");

        TOGameSDKModifyPassword modify = new TOGameSDKModifyPassword();
        modify.show(activity.getFragmentManager(), "togamesdk_dialog_tag");
        idle();
        int[] pwdFields = {R.id.t1gEtOldPassword, R.id.t1gEtNewPassword, R.id.t1gEtNewPasswordAgain};
        rejects(modify, R.id.t1gTvModify, R.string.t1g_please_input_old_password, pwdFields, "12345", "secret2", "secret2");
        rejects(modify, R.id.t1gTvModify, R.string.t1g_error_input_password, pwdFields, "secret1", "12345", "12345");
        rejects(modify, R.id.t1gTvModify, R.string.t1g_error_input_password_again, pwdFields, "secret1", "secret2", "");
        rejects(modify, R.id.t1gTvModify, R.string.t1g_error_password_not_equals, pwdFields, "secret1", "secret2", "secret3");

        TOGameSDKValidateEmail email = new TOGameSDKValidateEmail();
        email.show(activity.getFragmentManager(), "togamesdk_dialog_tag");
        idle();
        rejects(email, R.id.t1gTvSendEmail, R.string.t1g_error_input_email, new int[]{R.id.t1gEtEmail}, "mail@");

        TOGameSDKValidatePhone phone = new TOGameSDKValidatePhone();
        phone.show(activity.getFragmentManager(), "togamesdk_dialog_tag");
        request("tools/phone_code");
        int[] phoneFields = {R.id.t1gEtPhone, R.id.t1gEtCode};
        rejects(phone, R.id.t1gTvGetCode, R.string.t1g_please_input_phone_number, phoneFields, "", "");
        rejects(phone, R.id.t1gTvValidateOK, R.string.t1g_please_input_code, phoneFields, "912345678", "");
        rejects(phone, R.id.t1gTvValidateOK, R.string.t1g_please_input_phone_number, phoneFields, "", "123456");

        for (String path : new String[]{"user/bind", "user/change_pwd", "user/bind_email", "user/phone_ver_bind", "user/phone_bind"}) {
            assertNull(path, server.last(path));
        }
    }

    private void rejects(DialogFragment dialog, int button, int message, int[] fields, String... values) {
        for (int i = 0; i < fields.length; i++) {
            type(dialog, fields[i], values[i]);
        }
        click(dialog, button);
        assertEquals(activity.getString(message), toast());
        assertNotNull(dialog.getDialog());
    }
}
