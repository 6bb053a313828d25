/*
 * Shows a dialog over the SDK login screen that submits an email and password as an account login
 * (type 2) while SdkHelper's bind flag is set.
 */
package com.mitetor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/** The prompt that binds a guest to an email: email + password, submitted as an account login. */
public class BindEmail {
    public void bindEmail(final ULULoginListener listener, int loginType) {
        final MITETORManager manager = MITETORManager.getInstance();
        final Dialog dialog = new Dialog(manager.loginScreen);
        dialog.setContentView(ResourceHelper.getIdentifier("ulu_bind_email", "layout"));
        // Cancelling a dialog also dismisses it, so the bind flag is cleared on every way out.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                SdkHelper.setBindRequest(false);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // Backing out of the prompt closes the whole login screen, not just this dialog.
                manager.loginScreen.finish();
            }
        });
        dialog.findViewById(ResourceHelper.getIdentifier("ulu_bind", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.controller.submitLogin(listener, 2, LoginActivity.text(dialog, "ulu_email"),
                        LoginActivity.text(dialog, "ulu_password"), dialog);
            }
        });
        // Set before show so isBindRequest is already true while the prompt is up.
        SdkHelper.setBindRequest(true);
        dialog.show();
    }
}
