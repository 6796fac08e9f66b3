package com.draratec.togame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draratec.togame.sp.TOGameSDKSharedPreferences;

import org.junit.Test;

/** Job 20: the game logs the player out; the device keeps its uuid. */
public class LogoutTest extends PlayerTest {

    @Test
    public void logoutReportsTheStoredUserAndClearsItButNotTheDevice() {
        // The fields are "login", uid, name and session.
        String[] login = loginGuest().split(" ");
        String uuid = server.last("user/fast_reg").params.get("uuid");
        sdk.logout(activity);
        assertEquals("logout " + login[1] + " " + login[2] + " " + login[3], call("logout "));
        // The logout request carries the stored session as a header.
        assertEquals(login[3], request("user/logout").headers.get("session"));
        // The user is cleared asynchronously, after logout runs.
        await("user cleared", () -> sdk.getUserId(activity) == null);
        assertNull(TOGameSDKSharedPreferences.getUserInfo(activity));
        assertNull(TOGameSDKSharedPreferences.getSession(activity));

        // the same device uuid logs in again as the same guest
        assertTrue(loginGuest().startsWith("login " + login[1] + " " + login[2] + " "));
        // Logout leaves the device uuid unchanged.
        assertEquals(uuid, server.last("user/fast_reg").params.get("uuid"));
    }
}
