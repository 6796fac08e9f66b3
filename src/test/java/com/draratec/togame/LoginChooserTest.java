package com.draratec.togame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draratec.togame.sp.TOGameSDKSharedPreferences;
import com.draratec.togame.standin.GameServerStandIn;
import com.draratec.togame.ui.TOGameSDKAgreement;
import com.draratec.togame.ui.TOGameSDKLogin;
import com.draratec.togame.ui.TOGameSDKLoginAll;

import org.junit.Test;

/** Job 2: the login chooser, its guest login, agreement link and account button. */
public class LoginChooserTest extends SdkTest {

    @Test
    public void guestLoginPostsTheDeviceUuidStoresTheUserAndCallsBack() {
        assertFalse(sdk.showLoginView(activity));
        click(shown(TOGameSDKLoginAll.class), R.id.t1gLlLogin);

        GameServerStandIn.Received sent = request("user/fast_reg");
        assertEquals(TOGameSDKSharedPreferences.getUUID(activity), sent.params.get("uuid"));
        String login = call("login ");
        String uid = TOGameSDKSharedPreferences.getUid(activity);
        assertNotNull(uid);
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

        click(chooser, R.id.t1gTvAgreement);
        TOGameSDKAgreement agreement = shown(TOGameSDKAgreement.class);
        assertNotNull(agreement);
        click(agreement, R.id.t1gTvAgree);
        assertNull(shown(TOGameSDKAgreement.class));

        click(chooser, R.id.t1gTvTop1);
        assertNotNull(shown(TOGameSDKLogin.class));
        assertNull(shown(TOGameSDKLoginAll.class));
    }
}
