/*
 * Checks the game-facing report calls: each sends one request carrying the role or session data
 * and answers the game with a callback string. The successful reports run after a guest login,
 * while the error test runs without one to show how each call passes on the server's refusal.
 */
package com.draratec.togame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draratec.togame.standin.GameServerStandIn;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 17-19 and 21: the game reports a role, entering and leaving, and sends feedback. */
public class ReportsTest extends SdkTest {

    @Test
    public void setRoleReportsTheRoleAndCallsBack() {
        loginGuest();
        sdk.setRole(activity, "s1", "r1", "Hero", "first");
        GameServerStandIn.Received sent = request("game/create_role");
        assertEquals("r1", sent.params.get("role_id"));
        assertEquals("Hero", sent.params.get("role_name"));
        // This report's request headers carry game id 1001 and the sign value.
        assertEquals("1001", sent.headers.get("game-id"));
        assertEquals("test-sign", sent.headers.get("sign"));
        assertEquals("create", call("create"));
    }

    @Test
    public void enterGameSendsTheRoleInfoAsJsonAndCallsBack() throws Exception {
        loginGuest();
        sdk.enterGame(activity, "s1", "r1", "Hero", "3", "40", "90", "1200", "55", "note");
        GameServerStandIn.Received sent = request("game/game_in");
        assertEquals("s1", sent.params.get("sid"));
        // The role details travel as one JSON string in role_info, so it is parsed to check each
        // field.
        JSONObject info = new JSONObject(sent.params.get("role_info"));
        assertEquals("3", info.getString("vip"));
        assertEquals("40", info.getString("level"));
        assertEquals("90", info.getString("tili"));
        assertEquals("1200", info.getString("money"));
        assertEquals("55", info.getString("balance"));
        assertEquals("note", info.getString("remarks"));
        assertEquals("enter", call("enter"));
    }

    @Test
    public void exitGameSendsTheStoredUidAndCallsBack() {
        String uid = loginGuest().split(" ")[1];
        sdk.exitGame(activity, "s9");
        GameServerStandIn.Received sent = request("game/game_out");
        // The uid sent is the stored login's, the second word of the login callback.
        assertEquals(uid, sent.params.get("uid"));
        assertEquals("s9", sent.params.get("sid"));
        assertEquals("out s9", call("out"));
    }

    @Test
    public void bigAmountSendsTheFeedbackAndCallsBack() {
        loginGuest();
        sdk.bigAmount(activity, "s1", "r1", "lost my gems");
        GameServerStandIn.Received sent = request("game/customer_feedback");
        assertEquals("s1", sent.params.get("sid"));
        assertEquals("r1", sent.params.get("role_id"));
        assertEquals("lost my gems", sent.params.get("gameextend"));
        assertEquals("2.0", sent.params.get("game_version"));
        assertEquals("com.draratec.togame", sent.params.get("package_name"));
        assertEquals("bigAmount", call("bigAmount"));
    }

    /** Nobody logged in: the server refuses with 100; each report passes it on in its own way. */
    @Test
    public void errorsReachTheGameWithTheirCodes() {
        sdk.setRole(activity, "s1", "r1", "Hero", "first");
        // setRole reports code 44, while bigAmount passes on 100 with the same message.
        assertEquals("createError 44 請先登入", call("createError"));
        // bigAmount without a note still sends the feedback, with an empty gameextend.
        sdk.bigAmount(activity, "s1", "r1");
        assertEquals("bigAmountError 100 請先登入", call("bigAmountError"));
        assertEquals("", request("game/customer_feedback").params.get("gameextend"));
        // exitGame reports its error to the game, and after idle no game/game_out request has
        // reached the server.
        sdk.exitGame(activity, "s9");
        assertEquals("outError 100 no login", call("outError"));
        idle();
        assertNull(server.last("game/game_out"));
    }
}
