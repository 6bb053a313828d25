/*
 * Checks start-up. Launching MainActivity must start AppsFlyer and Glink, and SDKInit must answer
 * Unity's OnSDKInit with the app settings and device details. When READ_PHONE_STATE is not
 * granted, that answer must wait for the permission request to come back. MITETORManager.init must
 * refuse an empty app id through its fail callback.
 */
package com.vellevo.jpzc.ewan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.appsflyer.AppsFlyerLib;
import com.mitetor.MITETORManager;
import com.mitetor.ULUInitListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class LaunchInitTest extends UnityTestBase {
    @Test
    public void launchStartsTheSdksAndInitSendsTheSettingsAndDevice() throws Exception {
        launch(true);
        assertTrue(logged("AppsFlyer", "startTracking"));
        assertTrue(logged("Glink", "init"));
        // googleADID is set some time after launch, not during it. Waiting for it before SDKInit
        // makes the AdvertisingID comparison below meaningful.
        waitFor("advertising id", () -> !MainActivity.googleADID.isEmpty());

        main.SDKInit();
        JSONObject init = lastMessage("OnSDKInit");
        assertEquals("7", init.getString("spid"));
        assertEquals("1001", init.getString("appId"));
        assertEquals(2, init.getInt("platform"));
        assertEquals("android", init.getString("deviceSysName"));
        assertEquals(Build.VERSION.RELEASE, init.getString("deviceSysVer"));
        assertEquals(0, init.getInt("isHasExitAccount"));
        assertEquals("http://127.0.0.1:18089/log", init.getString("logUrl"));
        assertEquals("com.vellevo.jpzc.ewan", init.getString("packageName"));
        assertEquals("Ewan", init.getString("appName"));
        assertEquals("1.0", init.getString("packageBuildVersion"));
        // The AppsFlyer UID is kept in shared preferences once made, so asking again returns the
        // value SDKInit already sent.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(main), init.getString("AppsFlyerUID"));
        assertEquals(MainActivity.googleADID, init.getString("AdvertisingID"));
        // These values depend on the emulated device, so only their presence is checked, and for
        // netMode that it is not empty.
        assertFalse(init.getString("netMode").isEmpty());
        assertTrue(init.has("ip") && init.has("deviceID") && init.has("deviceMac"));
    }

    @Test
    public void initAnswersOnlyAfterThePhoneStateRequestComesBack() throws Exception {
        // launch(false) leaves READ_PHONE_STATE ungranted, so SDKInit must request it and hold
        // back OnSDKInit.
        launch(false);
        main.SDKInit();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        assertNull(lastMessage("OnSDKInit"));

        // Even a denial releases the answer: OnSDKInit follows the permission result, whatever the
        // result is.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(lastMessage("OnSDKInit"));
    }

    @Test
    public void initFailsOnAnEmptyAppId() throws Exception {
        launch(true);
        String[] failure = new String[1];
        // An empty app id must reach onInitFail with the ulu_init_no_app_id text. onInitSuccess
        // fails the test outright.
        MITETORManager.getInstance().init(main, "", new ULUInitListener() {
            @Override
            public void onInitSuccess() {
                fail("init with no app id succeeded");
            }

            @Override
            public void onInitFail(String reason) {
                failure[0] = reason;
            }
        });
        assertEquals(main.getString(R.string.ulu_init_no_app_id), failure[0]);
    }
}
