/* Stand-in for Unity's UnityPlayer: each message sent to the game is written to the Android log (tag "Unity"). */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String LOG_TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(LOG_TAG, gameObject + "." + method + " " + message);
    }
}
