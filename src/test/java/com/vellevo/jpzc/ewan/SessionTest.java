/*
 * Checks what follows a login. The user-center dialog must show the role, and its switch button
 * must log out. A logout the server refuses must send Unity nothing. ApiRequest.send must read
 * replies that have no Content-Length or no body. The last test runs its own HttpServer instead of
 * StubServer.
 */
package com.vellevo.jpzc.ewan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mitetor.ApiRequest;
import com.mitetor.SdkHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;

public class SessionTest extends UnityTestBase {
    @Test
    public void userCenterShowsTheRoleAndItsSwitchButtonLogsOut() throws Exception {
        launch(true);
        main.SDKInit();
        sdkLogin();
        press(R.id.ulu_guest_login);
        awaitCallback("OnSDKLogin", 0);
        // The role collected after login is what the user center shows, formatted as "Hero (55, Lv
        // 12, VIP 0) S3 #3"; VIP 0 is expected although no VIP level was sent.
        main.SDKCollectData("{\"roleLevel\":12,\"roleName\":\"Hero\",\"serverName\":\"S3\",\"serverID\":3,\"roleID\":55}");

        int before = messageCount();
        main.StartUserCenter();
        String info = ((TextView) dialogWith(R.id.ulu_switch_account).findViewById(R.id.ulu_user_info)).getText().toString();
        assertTrue(info, info.contains(SdkHelper.getUid()) && info.contains("Hero (55, Lv 12, VIP 0) S3 #3"));
        // The switch button logs out: the SDK screen opens, Unity gets OnSDKLogout, and the login
        // type returns to -1.
        press(R.id.ulu_switch_account);
        openSdkScreen();
        awaitCallback("OnSDKLogout", before);
        assertEquals(-1, SdkHelper.getLoginType());
    }

    @Test
    public void aLogoutTheServerRefusesTakesOnLogoutFail() throws Exception {
        launch(true);
        main.SDKInit();
        accountLogin("refused@example.com", "pw");
        revokeSession();

        // With the session revoked, the server refuses the logout. MainActivity is expected to
        // finish while the message count stays at before, so Unity hears nothing.
        int before = messageCount();
        main.SDKLogout();
        openSdkScreen();
        waitFor("onLogoutFail", () -> main.isFinishing());
        assertEquals(before, messageCount());
    }

    @Test
    public void sdkServerRepliesWithoutContentLengthOrEmptyAreReadAsSuch() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when building the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean chunked = exchange.getRequestURI().getPath().endsWith("chunked");
            // With the JDK HttpServer, length 0 sends a chunked body without Content-Length, and
            // -1 sends no body at all. So /chunked replies {"status":200} with no length, and
            // /empty replies with nothing, which send must return as "".
            exchange.sendResponseHeaders(200, chunked ? 0 : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (chunked) {
                    out.write("{\"status\":200}".getBytes());
                }
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/";
            assertEquals("{\"status\":200}", ApiRequest.send("{}", base + "chunked"));
            assertEquals("", ApiRequest.send("{}", base + "empty"));
        } finally {
            server.stop(0);
        }
    }
}
