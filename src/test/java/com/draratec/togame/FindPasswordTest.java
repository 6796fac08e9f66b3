package com.draratec.togame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.standin.GameServerStandIn;
import com.draratec.togame.ui.TOGameSDKFindPassword;
import com.draratec.togame.ui.TOGameSDKFindPasswordByEmail;
import com.draratec.togame.ui.TOGameSDKFindPasswordByPhone;
import com.draratec.togame.ui.TOGameSDKLogin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** Jobs 7 and 8: finding a password by email or by phone, their checks and the kept area codes. */
public class FindPasswordTest extends SdkTest {

    @Test
    public void byEmailSendsTheResetMailAndShowsTheServerMessage() throws Exception {
        post("user/register", null, "username", "ann@mail.example", "password", "x");
        click(openFindPassword(), R.id.t1gTvFindByEmail);
        TOGameSDKFindPasswordByEmail dialog = shown(TOGameSDKFindPasswordByEmail.class);
        type(dialog, R.id.t1gEtEmail, "ann@mail.example");
        click(dialog, R.id.t1gTvSendEmail);

        assertEquals("ann@mail.example", request("user/getpwd_email").params.get("email"));
        await("server message", () -> "重設密碼信件已寄出".equals(toast()));
        assertNotNull(server.mail("ann@mail.example"));
        assertNull(shown(TOGameSDKFindPasswordByEmail.class));
    }

    @Test
    public void byPhoneTakesTheAreaCodesSendsACodeWithCountdownAndResetsThePassword() throws Exception {
        String tel = "+852912345678";
        JsonObject guest = post("user/fast_reg", null, "uuid", "other-device");
        String session = guest.get("session").getAsString();
        post("user/phone_ver_bind", session, "telephone", tel);
        post("user/phone_bind", session, "telephone", tel, "ver_code", server.phoneCode(tel));

        click(openFindPassword(), R.id.t1gTvFindByPhone);
        final TOGameSDKFindPasswordByPhone dialog = shown(TOGameSDKFindPasswordByPhone.class);
        request("tools/phone_code");
        await("area codes", () -> "台灣+886".equals(text(dialog, R.id.t1gTvPhoneArea)));
        click(dialog, R.id.t1gTvPhoneArea);
        ((RecyclerView) view(dialog, R.id.t1gRvAreaNum)).getChildAt(1).performClick();
        assertEquals("香港+852", text(dialog, R.id.t1gTvPhoneArea));

        type(dialog, R.id.t1gEtPhone, "912345678");
        click(dialog, R.id.t1gTvGetCode);
        assertEquals(tel, request("user/phone_ver_pwd").params.get("telephone"));
        final TextView getCode = (TextView) view(dialog, R.id.t1gTvGetCode);
        await("countdown", () -> "60s".equals(getCode.getText().toString()));
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("取得驗證碼", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        type(dialog, R.id.t1gEtCode, server.phoneCode(tel));
        type(dialog, R.id.t1gEtNewPassword, "secret9");
        type(dialog, R.id.t1gEtNewPasswordAgain, "secret9");
        click(dialog, R.id.t1gTvResetPassword);
        GameServerStandIn.Received sent = request("user/chpwd_by_phone");
        assertEquals(tel, sent.params.get("telephone"));
        assertEquals(md5("secret9"), sent.params.get("password"));
        await("server message", () -> "密碼重設成功".equals(toast()));
        assertNull(shown(TOGameSDKFindPasswordByPhone.class));
    }

    @Test
    public void findPasswordChecksShowTheirToastAndSendNothing() {
        TOGameSDKFindPassword chooser = openFindPassword();
        click(chooser, R.id.t1gTvFindByEmail);
        TOGameSDKFindPasswordByEmail email = shown(TOGameSDKFindPasswordByEmail.class);
        type(email, R.id.t1gEtEmail, "ann@");
        click(email, R.id.t1gTvSendEmail);
        assertEquals(activity.getString(R.string.t1g_please_input_your_email), toast());
        click(email, R.id.t1gIvClose);

        click(chooser, R.id.t1gTvFindByPhone);
        final TOGameSDKFindPasswordByPhone phone = shown(TOGameSDKFindPasswordByPhone.class);
        await("area codes", () -> "台灣+886".equals(text(phone, R.id.t1gTvPhoneArea)));
        click(phone, R.id.t1gTvGetCode);
        assertEquals(activity.getString(R.string.t1g_please_input_phone_number), toast());
        type(phone, R.id.t1gEtPhone, "912345678");
        String[][] cases = {
                {"", "secret9", "secret9", activity.getString(R.string.t1g_please_input_code)},
                {"123456", "", "", activity.getString(R.string.t1g_please_input_new_password)},
                {"123456", "secret9", "secret8", activity.getString(R.string.t1g_error_password_not_equals)},
        };
        for (String[] c : cases) {
            type(phone, R.id.t1gEtCode, c[0]);
            type(phone, R.id.t1gEtNewPassword, c[1]);
            type(phone, R.id.t1gEtNewPasswordAgain, c[2]);
            click(phone, R.id.t1gTvResetPassword);
            assertEquals(c[3], toast());
        }
        assertNull(server.last("user/getpwd_email"));
        assertNull(server.last("user/phone_ver_pwd"));
        assertNull(server.last("user/chpwd_by_phone"));
    }

    @Test
    public void areaCodesAreKeptForNextTime() {
        click(openFindPassword(), R.id.t1gTvFindByPhone);
        final TOGameSDKFindPasswordByPhone first = shown(TOGameSDKFindPasswordByPhone.class);
        await("area codes", () -> "台灣+886".equals(text(first, R.id.t1gTvPhoneArea)));
        assertNotNull(TOGameSDKSharedPreferences.getAreaCode(activity));
        click(first, R.id.t1gIvClose);

        // next time the server is not reached, and the kept codes are shown
        server.stop();
        new TOGameSDKFindPasswordByPhone().show(activity.getFragmentManager(), "togamesdk_dialog_tag");
        TOGameSDKFindPasswordByPhone next = shown(TOGameSDKFindPasswordByPhone.class);
        assertEquals("台灣+886", text(next, R.id.t1gTvPhoneArea));
        assertEquals(4, ((RecyclerView) view(next, R.id.t1gRvAreaNum)).getAdapter().getItemCount());
    }

    private TOGameSDKFindPassword openFindPassword() {
        new TOGameSDKLogin().show(activity.getFragmentManager(), "togamesdk_dialog_tag");
        click(shown(TOGameSDKLogin.class), R.id.t1gTvFindPassword);
        return shown(TOGameSDKFindPassword.class);
    }

    /** Calls the server stand-in as another device would; returns the answer's data. */
    private JsonObject post(String path, String session, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request.Builder request = new Request.Builder().url("https://server.example/" + path).post(form.build());
        if (session != null) {
            request.header("session", session);
        }
        try (Response response = server.client().newCall(request.build()).execute()) {
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(answer.toString(), 1, answer.get("code").getAsInt());
            return answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : null;
        }
    }
}
