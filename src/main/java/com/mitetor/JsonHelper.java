/*
 * Reads an int from a JSON object, with a fallback for a missing or non-numeric value.
 */
package com.mitetor;

import org.json.JSONObject;

public class JsonHelper {
    /** The value of key as an int, or defaultValue when it is missing or not a number. */
    public static int getInt(JSONObject json, String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }
}
