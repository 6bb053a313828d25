/*
 * Drives the game-side start under Robolectric. It sets up MainActivity, starts the stub server
 * with the activity's badao_singkey meta-data, calls SDKInit then SDKLogin, and builds the login
 * screen from the intent SDKLogin recorded. It then prints every log line under
 * UnityPlayer.LOG_TAG and the text of the four buttons on the form that screen showed.
 */
package com.vellevo.jpzc.ewan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.mitetor.LoginActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * The start: does Unity's part and no more. Android (Robolectric) launches MainActivity, the game calls
 * SDKInit and SDKLogin, and this prints what reached the Unity stand-in and the SDK screen that opened.
 * Run with: mvn -q test -Dtest=UnityStartExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStartExample {
    @Test
    public void start() throws Exception {
        // Granted up front so init answers at once. Otherwise it would ask for the permission and
        // wait for onRequestPermissionsResult.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubServer.start(main.getMetaDataString("badao_singkey"));

        main.SDKInit();
        main.SDKLogin();
        // Robolectric only records started activities, so the login screen is built from that
        // intent here. With empty stored prefs there is no uid, so it shows the form rather than
        // auto login.
        Intent started = shadowOf(main).getNextStartedActivity();
        Robolectric.buildActivity(LoginActivity.class, started).setup();

        for (ShadowLog.LogItem message : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) {
            System.out.println("Unity received: " + message.msg);
        }
        System.out.println("SDK screen opened: " + started.getComponent().getClassName());
        Dialog form = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.ulu_account_login, R.id.ulu_guest_login, R.id.ulu_facebook_login, R.id.ulu_google_login}) {
            System.out.println("  login form button: " + ((Button) form.findViewById(id)).getText());
        }
    }
}
