/*
 * A dialog with no title and only a spinner. It is not cancelable, so the back key cannot dismiss
 * it while a request runs.
 */
package com.mitetor;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/** The spinner shown while a request to the SDK server is under way. */
public class UluProgressDialog extends Dialog {
    public UluProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
