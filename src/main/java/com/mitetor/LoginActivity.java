/*
 * Runs the SDK login screen. onCreate registers the screen and a new LoginController on the
 * MITETORManager singleton, then takes one of three paths. It logs out when the intent carries the
 * logout extra, or auto logs in when a uid, access token and login type are stored; otherwise it
 * shows the login form. The form's buttons submit account (2), guest (1), Facebook (3) or Google
 * (4) logins through the controller. Activity results go back to that controller through the
 * manager.
 */
package com.mitetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The SDK's own login screen, opened over the game by MITETORManager.login and logout. LoginController
 * finishes it once a login or logout is done.
 */
public class LoginActivity extends Activity {
    static final String EXTRA_LOGOUT = "logout";

    private MITETORManager manager;
    private LoginController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = MITETORManager.getInstance();
        controller = new LoginController(new UluProgressDialog(this), this);
        // Published before any request so that BindEmail, thirdLogin and ULUOnActivityResult reach
        // this screen and its controller.
        manager.loginScreen = this;
        manager.controller = controller;
        if (getIntent().getBooleanExtra(EXTRA_LOGOUT, false)) {
            // Captured now, so a later logout call that replaces manager.logoutListener does not
            // redirect this answer.
            final ULULogoutListener listener = manager.logoutListener;
            controller.logout(new ULULogoutListener() {
                @Override
                public void onLogoutSuccess() {
                    // The screen finishes before the game hears the result, for success and
                    // failure alike.
                    finish();
                    listener.onLogoutSuccess();
                }

                @Override
                public void onLogoutFail(String error) {
                    finish();
                    listener.onLogoutFail(error);
                }
            });
        } else if (!SdkHelper.getUid().isEmpty() && !SdkHelper.getAccessToken().isEmpty()
                && SdkHelper.getLoginType() != SdkConstants.INVALID_VALUE) {
            final ULULoginListener listener = manager.loginListener;
            // Type 0 with no credentials and no dialog. Success is passed straight on, while
            // failure also falls back to the form.
            controller.submitLogin(new ULULoginListener() {
                @Override
                public void onLoginSuccess(User user) {
                    listener.onLoginSuccess(user);
                }

                @Override
                public void onLoginFail(String error) {
                    listener.onLoginFail(error);
                    showForm();
                }
            }, 0, "", "", null);
        } else {
            showForm();
        }
    }

    private void showForm() {
        final ULULoginListener listener = manager.loginListener;
        final Dialog form = new Dialog(this);
        // Kept on the manager so thirdLogin can hand this form to the controller.
        manager.loginDialog = form;
        form.setContentView(ResourceHelper.getIdentifier("ulu_login", "layout"));
        // Cancelling the form closes the whole screen.
        form.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // Limit 2 splits at the first & only, so a password may contain &. For example, a@b&p&q
        // fills a@b and p&q, while empty info or info without & fills nothing.
        String[] saved = SdkHelper.getLoginInfo().split("&", 2);
        if (saved.length == 2) {
            ((TextView) form.findViewById(ResourceHelper.getIdentifier("ulu_email", "id"))).setText(saved[0]);
            ((TextView) form.findViewById(ResourceHelper.getIdentifier("ulu_password", "id"))).setText(saved[1]);
        }
        onClick(form, "ulu_account_login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.submitLogin(listener, 2, text(form, "ulu_email"), text(form, "ulu_password"), form);
            }
        });
        onClick(form, "ulu_guest_login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.submitLogin(listener, 1, "", "", form);
            }
        });
        onClick(form, "ulu_facebook_login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the sign-in starts so MITETORManager.thirdLogin submits the
                // returned sign-in as type 3.
                manager.thirdLoginType = 3;
                controller.facebookLogin(listener);
            }
        });
        onClick(form, "ulu_google_login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same for Google, as type 4.
                manager.thirdLoginType = 4;
                controller.googleLogin(listener);
            }
        });
        form.show();
    }

    private static void onClick(Dialog dialog, String id, View.OnClickListener listener) {
        dialog.findViewById(ResourceHelper.getIdentifier(id, "id")).setOnClickListener(listener);
    }

    static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResourceHelper.getIdentifier(id, "id"))).getText().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MITETORManager.getInstance().ULUOnActivityResult(requestCode, resultCode, data);
    }
}
