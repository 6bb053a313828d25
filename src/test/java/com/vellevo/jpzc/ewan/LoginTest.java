/*
 * Drives each way of logging in through the SDK's LoginActivity dialogs, as a player would, and
 * checks the OnSDKCallBack messages Unity gets. The ways covered are account and password, guest,
 * a guest asked to bind an email, Facebook, Google, automatic login from a stored session, and a
 * refused game login. Logins go to the running StubServer, so tests wait for callbacks while the
 * main looper runs. Counting messages before an action lets awaitCallback ignore earlier answers.
 * Every successful login is checked by assertLoggedIn.
 */
package com.vellevo.jpzc.ewan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.mitetor.LoginActivity;
import com.mitetor.SdkHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends UnityTestBase {
    /**
     * A successful OnSDKLogin has account equal to openid plus "&7", where openid is "u" and
     * digits. For example, openid u12 gives account u12&7, together with sbid 0, areaid 9999 and
     * no errmessage.
     */
    private void assertLoggedIn(JSONObject message) throws Exception {
        assertTrue(message.toString(), message.getString("account").matches("u\\d+&7"));
        assertEquals(message.getString("openid") + "&7", message.getString("account"));
        assertEquals(0, message.getInt("sbid"));
        assertEquals(9999, message.getInt("areaid"));
        assertFalse(message.has("errmessage"));
    }

    @Test
    public void accountLoginRegistersThenChecksThePassword() throws Exception {
        launch(true);
        main.SDKInit();
        LoginActivity screen = sdkLogin();
        // A first submit with an unknown email logs in. The SDK screen then finishes, while
        // MainActivity stays.
        submitForm("player@example.com", "secret", R.id.ulu_account_login);
        JSONObject login = awaitCallback("OnSDKLogin", 0);
        assertLoggedIn(login);
        assertTrue(screen.isFinishing());
        assertFalse(main.isFinishing());

        // After a logout, the same email with a wrong password must be refused with the
        // ulu_error_401 text, and the form stays open. The right password then brings back the
        // very same account, so the first submit stored it.
        logoutFromGame();
        int before = messageCount();
        LoginActivity again = sdkLogin();
        submitForm("player@example.com", "wrong", R.id.ulu_account_login);
        waitFor("refusal", () -> logged("onLoginFail", again.getString(R.string.ulu_error_401)));
        assertFalse(again.isFinishing());

        submitForm("player@example.com", "secret", R.id.ulu_account_login);
        assertEquals(login.getString("account"), awaitCallback("OnSDKLogin", before).getString("account"));
    }

    @Test
    public void guestKeepsOneUidPerDevice() throws Exception {
        launch(true);
        main.SDKInit();
        sdkLogin();
        press(R.id.ulu_guest_login);
        JSONObject first = awaitCallback("OnSDKLogin", 0);
        assertLoggedIn(first);
        assertEquals(1, SdkHelper.getLoginType());

        int before = messageCount();
        // SDKSwitchAccount starts the SDK screen, which answers OnSDKLogout. A second guest login
        // on the same device must return the first account.
        main.SDKSwitchAccount();
        openSdkScreen();
        awaitCallback("OnSDKLogout", before);
        sdkLogin();
        press(R.id.ulu_guest_login);
        // before + 1 needs two new messages, the logout and then a login, so the logout alone or
        // the earlier login cannot end the wait.
        assertEquals(first.getString("account"), awaitCallback("OnSDKLogin", before + 1).getString("account"));
    }

    @Test
    public void guestWithBindEnabledIsAskedToBindAnEmail() throws Exception {
        launch(true);
        // Puts ulu_bind_enabled into the installed package's meta-data. The bind prompt below
        // depends on that flag.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName())
                .applicationInfo.metaData.putBoolean("ulu_bind_enabled", true);
        main.SDKInit();
        LoginActivity screen = sdkLogin();
        press(R.id.ulu_guest_login);
        String guest = awaitCallback("OnSDKLogin", 0).getString("account");
        // The guest login is reported to Unity first. Then a bind dialog appears, SdkHelper marks
        // a bind request, and the SDK screen stays open.
        waitFor("bind prompt", () -> dialogWith(R.id.ulu_bind) != null);
        assertTrue(SdkHelper.isBindRequest());
        assertFalse(screen.isFinishing());

        int before = messageCount();
        // Binding an email must report a second OnSDKLogin with a different account. It also
        // changes the login type from 1 to 2, clears the bind request and closes the screen.
        submitForm("bound@example.com", "pw", R.id.ulu_bind);
        String bound = awaitCallback("OnSDKLogin", before).getString("account");
        assertNotEquals(guest, bound);
        assertEquals(2, SdkHelper.getLoginType());
        assertFalse(SdkHelper.isBindRequest());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facebookLoginSubmitsTheFacebookUser() throws Exception {
        launch(true);
        main.SDKInit();
        LoginActivity screen = sdkLogin();
        press(R.id.ulu_facebook_login);
        // answerSignIn requires that the Facebook sign-in was started with request code 64206. The
        // id and token extras become the Facebook user, and the login type becomes 3.
        answerSignIn(screen, 64206, Activity.RESULT_OK, new Intent().putExtra("id", "fb-42").putExtra("token", "fb-token"));
        assertLoggedIn(awaitCallback("OnSDKLogin", 0));
        assertEquals(3, SdkHelper.getLoginType());
        logoutFromGame();
        // Logging out from the game must also clear Facebook's current AccessToken.
        assertNull("signed out of Facebook", AccessToken.getCurrentAccessToken());
    }

    @Test
    public void googleLoginSubmitsTheGoogleUserAndFailsWithoutOne() throws Exception {
        launch(true);
        main.SDKInit();
        LoginActivity screen = sdkLogin();
        press(R.id.ulu_google_login);
        // A cancelled Google sign-in is refused with the ulu_error_2 text and the screen stays, so
        // pressing Google again starts a new sign-in.
        answerSignIn(screen, 10000, Activity.RESULT_CANCELED, null);
        waitFor("refusal", () -> logged("onLoginFail", screen.getString(R.string.ulu_error_2)));
        assertFalse(screen.isFinishing());

        press(R.id.ulu_google_login);
        // A result carrying id, email and name logs in with login type 4.
        answerSignIn(screen, 10000, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-7").putExtra("email", "g7@example.com").putExtra("name", "Gee Seven"));
        assertLoggedIn(awaitCallback("OnSDKLogin", 0));
        assertEquals(4, SdkHelper.getLoginType());
        logoutFromGame();
    }

    /** SDKLogout as Unity calls it, answered by OnSDKExit. */
    private void logoutFromGame() throws Exception {
        // Counting before SDKLogout keeps an earlier OnSDKExit from ending the wait. The logout
        // answers only once the SDK screen it starts has been opened.
        int before = messageCount();
        main.SDKLogout();
        openSdkScreen();
        awaitCallback("OnSDKExit", before);
    }

    @Test
    public void autoLoginAfterRestartAndWithARevokedToken() throws Exception {
        launch(true);
        main.SDKInit();
        String account = accountLogin("auto@example.com", "pw").getString("account");

        // A new MainActivity is built in the same application, so whatever the SDK stored survives
        // as it would across a restart. sdkLogin then logs in from it without showing the login
        // form.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.SDKInit();
        int before = messageCount();
        sdkLogin();
        assertNull("no form with a stored session", dialogWith(R.id.ulu_guest_login));
        assertEquals(account, awaitCallback("OnSDKLogin", before).getString("account"));

        // revokeSession ends the session at the server while the device keeps its token. The
        // automatic login must then be refused with ulu_error_402, drop the login type to -1 and
        // show the form.
        revokeSession();
        LoginActivity screen = sdkLogin();
        waitFor("refusal", () -> logged("onLoginFail", screen.getString(R.string.ulu_error_402)));
        assertEquals(-1, SdkHelper.getLoginType());
        waitFor("login form", () -> dialogWith(R.id.ulu_guest_login) != null);
    }

    @Test
    public void gameLoginServerRefusesABadSign() throws Exception {
        launch(true);
        main.SDKInit();
        // getMetaDataString is called first. Then the private mBundle field is read by reflection
        // and its badao_singkey replaced, so later signing uses a key other than the one launch
        // gave StubServer.
        main.getMetaDataString("badao_singkey");
        java.lang.reflect.Field bundle = MainActivity.class.getDeclaredField("mBundle");
        bundle.setAccessible(true);
        ((android.os.Bundle) bundle.get(main)).putString("badao_singkey", "not-the-key");
        int before = messageCount();
        sdkLogin();
        press(R.id.ulu_guest_login);
        JSONObject refused = awaitCallback("OnSDKLogin", before);
        // The refusal still comes as OnSDKLogin, but with errmessage set and no account.
        assertEquals("sign mismatch", refused.getString("errmessage"));
        assertFalse(refused.has("account"));
    }
}
