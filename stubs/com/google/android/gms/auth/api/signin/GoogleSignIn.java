/*
 * Stand-in for Google's GoogleSignIn: a run supplies the signed-in user in the result Intent of the sign-in
 * screen (request code 10000) as the extras "id", "email" and "name"; a result without "id" fails with ApiException.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /**
     * The activity is ignored here; Google's client is bound to it.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null || id.isEmpty()) {
            return new Task<>(null, new ApiException("Google sign-in returned no account"));
        }
        return new Task<>(new GoogleSignInAccount(id, data.getStringExtra("email"), data.getStringExtra("name")), null);
    }
}
