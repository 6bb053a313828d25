/*
 * A single shared logger that writes errors to the Android log under the given tag.
 */
package com.mitetor;

import android.util.Log;

public class SdkLogger {
    private static final SdkLogger instance = new SdkLogger();

    public static SdkLogger getInstance() {
        return instance;
    }

    public void e(String tag, String message) {
        Log.e(tag, message);
    }
}
