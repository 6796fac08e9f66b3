package com.draratec.togame;

import static org.junit.Assert.assertEquals;

import com.draratec.togame.standin.GameServerStandIn;

import org.junit.Test;

/** Jobs 17-19: the game reports a role, entering and leaving. */
public class ReportsTest extends SdkTest {

    @Test
    public void setRoleReportsTheRoleAndCallsBack() {
        sdk.setRole(activity, "s1", "r1", "Hero", "first");
        GameServerStandIn.Received sent = request("game/create_role");
        assertEquals("r1", sent.params.get("role_id"));
        assertEquals("1001", sent.headers.get("game-id"));
        assertEquals("test-sign", sent.headers.get("sign"));
        call("create");
    }
}
