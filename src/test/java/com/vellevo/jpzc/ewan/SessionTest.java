package com.vellevo.jpzc.ewan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mitetor.SdkHelper;

import org.junit.Test;

public class SessionTest extends UnityTestBase {
    @Test
    public void userCenterShowsTheRoleAndItsSwitchButtonLogsOut() throws Exception {
        launch(true);
        main.SDKInit();
        sdkLogin();
        press(R.id.ulu_guest_login);
        awaitCallback("OnSDKLogin", 0);
        main.SDKCollectData("{\"roleLevel\":12,\"roleName\":\"Hero\",\"serverName\":\"S3\",\"serverID\":3,\"roleID\":55}");

        int before = messageCount();
        main.StartUserCenter();
        String info = ((TextView) dialogWith(R.id.ulu_switch_account).findViewById(R.id.ulu_user_info)).getText().toString();
        assertTrue(info, info.contains(SdkHelper.getUid()) && info.contains("Hero (55, Lv 12, VIP 0) S3 #3"));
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

        int before = messageCount();
        main.SDKLogout();
        openSdkScreen();
        waitFor("onLogoutFail", () -> main.isFinishing());
        assertEquals(before, messageCount());
    }
}
