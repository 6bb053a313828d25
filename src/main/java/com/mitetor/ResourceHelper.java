/*
 * Resolves SDK resources by name in the app's package, through the context kept on MITETORManager.
 */
package com.mitetor;

import android.content.Context;

/** Looks up the SDK's resources by name in the app's package, so the SDK needs no R class of its own. */
public class ResourceHelper {
    public static int getIdentifier(String name, String type) {
        Context context = MITETORManager.getInstance().context;
        // Android returns 0 for a name it cannot find, and getErrorMessage relies on that.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }
}
