/*
 * Wraps an org.json object behind lenient accessors that answer null or -1 for missing or mistyped
 * keys instead of throwing. Only the text constructor can throw.
 */
package com.vellevo.jpzc.ewan;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object carrying one request from the game or one message back to it. */
public class JsonData {
    private final JSONObject json;

    public JsonData() {
        json = new JSONObject();
    }

    public JsonData(String text) throws JSONException {
        json = new JSONObject(text);
    }

    public void setData(String key, Object value) {
        try {
            // A failed put, e.g. a NaN double, is logged and leaves the object unchanged.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void remove(String key) {
        json.remove(key);
    }

    /** null when the key is missing, else the text of its value. */
    public String getDataString(String key) {
        // A JSON null value gives the text null, not a null reference.
        return json.has(key) ? json.opt(key).toString() : null;
    }

    /** -1 when the key is missing or not an int. */
    public int getDataInt(String key) {
        Object value = json.opt(key);
        // Only an Integer counts, so a Long or a Double such as 3.0 gives -1.
        return value instanceof Integer ? (Integer) value : -1;
    }

    /** -1 when the key is missing or not a whole number. */
    public long getDataLoog(String key) {
        Object value = json.opt(key);
        return value instanceof Integer || value instanceof Long ? ((Number) value).longValue() : -1;
    }

    /** -1 when the key is missing or not a decimal number. */
    public double getDataDouble(String key) {
        Object value = json.opt(key);
        // A value parsed from 3 is an Integer and gives -1 here, while one parsed from 3.0 gives
        // 3.0.
        return value instanceof Double ? (Double) value : -1;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
