/*
 * Stand-in for Facebook's CallbackManager: turns the result Intent of the Facebook login stand-in into the
 * registered callback. A run supplies the signed-in user as the extras "id" and "token"; a cancelled result
 * calls onCancel, a result without "id" calls onError.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * requestCode is ignored, so any result reaches the login callback. Facebook's manager handles
     * only results for request codes it registered.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginCallback == null) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra("id");
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (userId == null || userId.isEmpty()) {
            loginCallback.onError(new FacebookException("Facebook login returned no user"));
        } else {
            AccessToken token = new AccessToken(data.getStringExtra("token"), userId);
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
