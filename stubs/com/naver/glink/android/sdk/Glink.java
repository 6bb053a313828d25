/* Stand-in for the Naver community SDK (Glink): records its calls in the Android log (tag "Glink"); no community page is shown. */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.util.Log;

public class Glink {
    private static final String TAG = "Glink";

    public static void init(Activity activity, String clientId, String clientSecret, int cafeId) {
        Log.i(TAG, "init " + clientId + " cafe " + cafeId);
    }

    public static void startHome(Activity activity) {
        Log.i(TAG, "startHome " + activity.getClass().getName());
    }
}
