/*
 * Shared harness for the tests. launch builds MainActivity under Robolectric and starts StubServer
 * with the activity's signing key. Unity's side is read from the Android log, where each message
 * to UnityPlayer appears under UnityPlayer.LOG_TAG as "Main Camera.<method> <json>". The player's
 * side is played by pressing buttons in shown dialogs and by building each LoginActivity the game
 * asks Android to start. The log keeps all earlier messages, so tests take messageCount before an
 * action and pass it to awaitCallback afterwards.
 */
package com.vellevo.jpzc.ewan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mitetor.ApiRequest;
import com.mitetor.LoginActivity;
import com.mitetor.SdkHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Does Unity's part for the tests: launches MainActivity, reads what reaches the Unity stand-in, plays the player. */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTestBase {
    /**
     * Set by launch and replaced by tests that rebuild the activity. sdkLogin, openSdkScreen and
     * the tests act on whichever activity it holds.
     */
    protected MainActivity main;

    /** Launches MainActivity as Unity does, with the SDK and game stub servers running. */
    protected MainActivity launch(boolean phoneStateGranted) throws Exception {
        // Granted before buildActivity, so the permission already holds when setup runs the
        // activity through onCreate and onResume.
        if (phoneStateGranted) {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // StubServer gets the same badao_singkey the activity reads, so signed game logins match.
        // Changing the activity's key afterwards gives a sign mismatch.
        StubServer.start(main.getMetaDataString("badao_singkey"));
        return main;
    }

    /** Number of messages Unity has received so far. */
    protected static int messageCount() {
        // Counts messages to every Unity method, not just one.
        return ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG).size();
    }

    /** The JSON of the last message sent to the method, or null. */
    protected static JSONObject lastMessage(String method) throws Exception {
        // The trailing space stops a method name from matching a longer name that starts the same
        // way. Each match overwrites last, so the newest wins. A matched message whose rest is not
        // JSON throws JSONException.
        String prefix = "Main Camera." + method + " ";
        JSONObject last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) {
            if (item.msg.startsWith(prefix)) {
                last = new JSONObject(item.msg.substring(prefix.length()));
            }
        }
        return last;
    }

    /** Waits for the OnSDKCallBack message with this func that comes after the first `after` messages. */
    protected static JSONObject awaitCallback(String func, int after) throws Exception {
        // count > after rules out answers given before the action, and the func check rules out
        // other callbacks. Only the newest OnSDKCallBack is looked at. For example, with after =
        // 4, messages 5 (OnSDKLogout) and 6 (OnSDKLogin) end a wait for OnSDKLogin. A parse
        // failure just counts as not yet.
        waitFor(func, () -> {
            try {
                JSONObject last = lastMessage("OnSDKCallBack");
                return messageCount() > after && last != null && func.equals(last.optString("func"));
            } catch (Exception e) {
                return false;
            }
        });
        // Read again after the wait, so the result is the newest OnSDKCallBack; normally that is
        // the one that ended the wait.
        return lastMessage("OnSDKCallBack");
    }

    /** Runs the main looper while background requests finish, until done holds. */
    protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Idling first runs work that background requests posted to the main looper, and the 20 ms
        // sleep gives those threads time. 500 rounds make roughly ten seconds before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Any substring of a message under the tag counts, not only the whole line.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Android starts the SDK screen that the game activity asked for. */
    protected LoginActivity openSdkScreen() {
        Intent started = shadowOf(main).getNextStartedActivity();
        // getNextStartedActivity removes the Intent from Robolectric's queue, so each started
        // screen is opened once. Anything other than LoginActivity fails here.
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started Intent, so the screen receives whatever the game put into it.
        return Robolectric.buildActivity(LoginActivity.class, started).setup().get();
    }

    /** SDKLogin as Unity calls it; returns the SDK screen that opens. */
    protected LoginActivity sdkLogin() {
        main.SDKLogin();
        return openSdkScreen();
    }

    /** The last dialog on screen that holds the view, or null. */
    protected static Dialog dialogWith(int viewId) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs that were dismissed stay in ShadowDialog's list, so isShowing filters them
            // out. The loop keeps the last match, which is the most recently shown.
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                found = dialog;
            }
        }
        return found;
    }

    /** The player presses a button of the SDK's login form. */
    protected static void press(int button) {
        // Throws NullPointerException if no shown dialog holds the button.
        dialogWith(button).findViewById(button).performClick();
    }

    /** The player fills the email and password of the dialog with that button and presses it. */
    protected static void submitForm(String email, String password, int button) {
        Dialog form = dialogWith(button);
        ((TextView) form.findViewById(R.id.ulu_email)).setText(email);
        ((TextView) form.findViewById(R.id.ulu_password)).setText(password);
        form.findViewById(button).performClick();
    }

    /** Logs in with a new account through the form and waits for OnSDKLogin. */
    protected JSONObject accountLogin(String email, String password) throws Exception {
        int before = messageCount();
        sdkLogin();
        submitForm(email, password, R.id.ulu_account_login);
        return awaitCallback("OnSDKLogin", before);
    }

    /** Revokes the stored session at the SDK server, as a logout elsewhere would. */
    protected static void revokeSession() throws Exception {
        // Uses the uid and token SdkHelper holds, so a login must come first. The server must
        // answer status 200, or the test fails here.
        JSONObject session = new JSONObject().put("uid", SdkHelper.getUid()).put("access_token", SdkHelper.getAccessToken());
        assertEquals(200, new JSONObject(ApiRequest.send(session.toString(), ApiRequest.logoutUrl)).getInt("status"));
    }

    /** The sign-in screen that the SDK screen started for result answers with this Intent. */
    protected static void answerSignIn(Activity screen, int requestCode, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(screen).receiveResult(started.intent, resultCode, data);
    }
}
