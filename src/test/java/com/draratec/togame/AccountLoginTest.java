package com.draratec.togame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.draratec.togame.bean.TOGameUserBean;
import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.standin.GameServerStandIn;
import com.draratec.togame.ui.TOGameSDKLogin;
import com.draratec.togame.ui.TOGameSDKRegister;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** Jobs 3 and 4: the account login and register dialogs, their checks, error codes and the account history. */
public class AccountLoginTest extends SdkTest {

    @Test
    public void loginSendsTheMd5PasswordStoresTheUserAndPutsItFirstInTheHistory() throws Exception {
        String uid = account("ann@mail.example", "secret1");
        login("ann@mail.example", "secret1");

        GameServerStandIn.Received sent = request("user/login");
        assertEquals("ann@mail.example", sent.params.get("username"));
        assertEquals(md5("secret1"), sent.params.get("password"));
        assertTrue(call("login ").startsWith("login " + uid + " ann@mail.example "));
        assertEquals(uid, TOGameSDKSharedPreferences.getUid(activity));
        assertEquals(uid, TOGameSDKSharedPreferences.getAccountHistory(activity).get(0).getUid());
        assertNull(shown(TOGameSDKLogin.class));
    }

    @Test
    public void historyStaysUniqueNewestFirstAndItsRowsFillTheFieldsOrDropTheAccount() throws Exception {
        final String ann = account("ann@mail.example", "secret1");
        final String bob = account("bob@mail.example", "secret2");
        login("ann@mail.example", "secret1");
        call("login " + ann);
        login("bob@mail.example", "secret2");
        call("login " + bob);
        assertEquals(List.of(bob, ann), history());

        TOGameSDKLogin dialog = openHistory();
        RecyclerView rows = (RecyclerView) view(dialog, R.id.t1gRvHistory);
        rows.getChildAt(1).performClick();
        assertEquals("ann@mail.example", text(dialog, R.id.t1gEtAccount));
        assertEquals("secret1", text(dialog, R.id.t1gEtPassword));
        click(dialog, R.id.t1gTvLogin);
        await("ann first again", () -> history().equals(List.of(ann, bob)));

        dialog = openHistory();
        rows = (RecyclerView) view(dialog, R.id.t1gRvHistory);
        rows.getChildAt(0).findViewById(R.id.t1gIvItemRemove).performClick();
        idle();
        assertEquals(List.of(bob), history());
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void wrongPasswordAndUnknownUserReachTheLoginError() throws Exception {
        account("ann@mail.example", "secret1");
        TOGameSDKLogin dialog = login("ann@mail.example", "secret2");
        assertEquals("loginError 11 密碼錯誤", call("loginError"));

        calls.clear();
        type(dialog, R.id.t1gEtAccount, "nobody@mail.example");
        click(dialog, R.id.t1gTvLogin);
        assertEquals("loginError 12 用戶不存在", call("loginError"));
        assertNull(TOGameSDKSharedPreferences.getUid(activity));
        assertNotNull(shown(TOGameSDKLogin.class));
    }

    @Test
    public void loginAndRegisterChecksShowTheirToastAndSendNothing() {
        TOGameSDKLogin login = login("", "secret1");
        assertEquals("請輸入信箱/手機號碼", toast());
        type(login, R.id.t1gEtAccount, "ann@mail.example");
        type(login, R.id.t1gEtPassword, "12345");
        click(login, R.id.t1gTvLogin);
        assertEquals(activity.getString(R.string.t1g_error_input_password_tip), toast());

        click(login, R.id.t1gTvRegister);
        TOGameSDKRegister register = shown(TOGameSDKRegister.class);
        String[][] cases = {
                {"ann", "secret1", "secret1", activity.getString(R.string.t1g_error_input_email)},
                {"ann@mail.example", "12345", "12345", activity.getString(R.string.t1g_error_input_password)},
                {"ann@mail.example", "secret1", "", activity.getString(R.string.t1g_error_input_password_again)},
                {"ann@mail.example", "secret1", "secret2", activity.getString(R.string.t1g_error_password_not_equals)},
        };
        for (String[] c : cases) {
            type(register, R.id.t1gEtAccount, c[0]);
            type(register, R.id.t1gEtPassword, c[1]);
            type(register, R.id.t1gEtPasswordAgain, c[2]);
            click(register, R.id.t1gTvRegister);
            assertEquals(c[3], toast());
        }
        idle();
        assertNull(server.last("user/login"));
        assertNull(server.last("user/register"));
    }

    @Test
    public void registerSendsTheMd5PasswordCallsBackAndStoresTheUser() throws Exception {
        new TOGameSDKRegister().show(activity.getFragmentManager(), "togamesdk_dialog_tag");
        TOGameSDKRegister dialog = shown(TOGameSDKRegister.class);
        type(dialog, R.id.t1gEtAccount, "ann@mail.example");
        type(dialog, R.id.t1gEtPassword, "secret1");
        type(dialog, R.id.t1gEtPasswordAgain, "secret1");
        click(dialog, R.id.t1gTvRegister);

        GameServerStandIn.Received sent = request("user/register");
        assertEquals("ann@mail.example", sent.params.get("username"));
        assertEquals(md5("secret1"), sent.params.get("password"));
        String register = call("register ");
        String uid = TOGameSDKSharedPreferences.getUid(activity);
        assertEquals(Integer.valueOf(1), server.userState(uid));
        assertEquals("register " + uid + " ann@mail.example " + TOGameSDKSharedPreferences.getSession(activity) + " 1",
                register);
        assertEquals(uid, TOGameSDKSharedPreferences.getAccountHistory(activity).get(0).getUid());
        assertNull(shown(TOGameSDKRegister.class));
    }

    private TOGameSDKLogin login(String account, String password) {
        new TOGameSDKLogin().show(activity.getFragmentManager(), "togamesdk_dialog_tag");
        TOGameSDKLogin dialog = shown(TOGameSDKLogin.class);
        type(dialog, R.id.t1gEtAccount, account);
        type(dialog, R.id.t1gEtPassword, password);
        click(dialog, R.id.t1gTvLogin);
        return dialog;
    }

    /** Opens a login dialog with its history list shown. */
    private TOGameSDKLogin openHistory() {
        new TOGameSDKLogin().show(activity.getFragmentManager(), "togamesdk_dialog_tag");
        TOGameSDKLogin dialog = shown(TOGameSDKLogin.class);
        click(dialog, R.id.t1gIvHistory);
        return dialog;
    }

    /** The uids in the stored account history, newest first. */
    private List<String> history() {
        List<String> uids = new ArrayList<>();
        for (TOGameUserBean user : TOGameSDKSharedPreferences.getAccountHistory(activity)) {
            uids.add(user.getUid());
        }
        return uids;
    }

    /** Registers an account on the server stand-in, as another device would, and returns its uid. */
    private String account(String email, String password) throws Exception {
        Request request = new Request.Builder().url("https://server.example/user/register")
                .post(new FormBody.Builder().add("username", email).add("password", md5(password)).build()).build();
        try (Response response = server.client().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").get("uid").getAsString();
        }
    }
}
