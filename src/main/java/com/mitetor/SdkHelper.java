/*
 * Wraps the SDK's stored session in a private SharedPreferences file, read through the context on
 * MITETORManager. It also holds in-memory state for the app id and the bind prompt, and reads the
 * device through TelephonyManager. Parsing a login reply stores the uid and access token that
 * LoginActivity checks, together with the login type, to choose auto login on the next start.
 */
package com.mitetor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.vellevo.jpzc.ewan.YouLuSDK;

import org.json.JSONObject;

import java.util.UUID;

/** The SDK's stored state (SharedPreferences of the context kept by ULUattachBaseContext) and device reads. */
public class SdkHelper {
    private static final String PREFS = "ulu_sdk";
    /**
     * Memory only, and empty until init stores the app id.
     */
    private static String clientId = "";
    private static boolean bindRequest;

    private static Context context() {
        return MITETORManager.getInstance().context;
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        // A missing key reads as empty text, so callers test with isEmpty rather than for null.
        return prefs().getString(key, "");
    }

    private static void put(String key, String value) {
        // apply writes in the background, but reads see the new value at once.
        prefs().edit().putString(key, value).apply();
    }

    /** "account&password" of the last account login, to fill the login form. */
    public static void saveLoginInfo(String info) {
        put("login_info", info);
    }

    public static String getLoginInfo() {
        return get("login_info");
    }

    public static String md5(String text) {
        return YouLuSDK.stringToMD5(text);
    }

    /** A random id made once per install. */
    public static String getDeviceId() {
        // The first call stores a fresh UUID, and every later call returns that same one while the
        // prefs are kept.
        String id = get("device_id");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            put("device_id", id);
        }
        return id;
    }

    static void setClientId(String appId) {
        clientId = appId;
    }

    public static String getClientId() {
        return clientId;
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** "" when READ_PHONE_STATE is not granted or the system refuses the read. */
    public static String getImsi() {
        try {
            String imsi = telephony().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            // A missing permission shows up as a SecurityException, which is a RuntimeException,
            // and reads as empty text just like a null id.
            return "";
        }
    }

    /** "" when READ_PHONE_STATE is not granted or the system refuses the read. */
    public static String getImei() {
        try {
            String imei = telephony().getImei();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getAccessToken() {
        return get("access_token");
    }

    public static String getUid() {
        return get("uid");
    }

    public static void setLoginType(int loginType) {
        prefs().edit().putInt("login_type", loginType).apply();
    }

    /** SdkConstants.INVALID_VALUE after a logout and before the first login. */
    public static int getLoginType() {
        // With no stored type, or INVALID_VALUE stored, LoginActivity stays off the auto-login
        // path.
        return prefs().getInt("login_type", SdkConstants.INVALID_VALUE);
    }

    public static String getSdkVersion(Context context, boolean withBuildType) {
        // With the build type, both parts are joined by a dash, e.g. version-buildtype.
        return withBuildType ? SdkConstants.VERSION_NAME + "-" + SdkConstants.BUILD_TYPE : SdkConstants.VERSION_NAME;
    }

    /** The Facebook or Google user id of the last third-party sign-in. */
    public static void setAccessId(String accessId) {
        put("access_id", accessId);
    }

    /** True only while the bind prompt is open. */
    public static boolean isBindRequest() {
        return bindRequest;
    }

    static void setBindRequest(boolean open) {
        // Set by BindEmail before its prompt shows, and cleared when the prompt is dismissed.
        bindRequest = open;
    }

    /** The ulu_bind_enabled setting; off unless it is "true". */
    public static boolean isBindEnabled() {
        return "true".equals(DeviceInfo.getMetaData(context(), "ulu_bind_enabled"));
    }

    /** The string ulu_error_<status>, or ulu_error_general for a status that has none. */
    public static String getErrorMessage(int status, Activity activity) {
        // A status with no string of its own gets id 0 from the lookup. For example, status 7
        // without ulu_error_7 falls back to ulu_error_general.
        int id = ResourceHelper.getStringId("ulu_error_" + status);
        return activity.getString(id != 0 ? id : ResourceHelper.getStringId("ulu_error_general"));
    }

    /** Builds the user from the server's reply and stores uid and access token for auto login. */
    public static User parseUser(int loginType, JSONObject userInfo) {
        User user = new User();
        // optString gives empty text for a missing field. That empty uid or token is stored too,
        // which turns off auto login next time.
        user.setUid(userInfo.optString("uid"));
        user.setToken(userInfo.optString("access_token"));
        put("uid", user.getUid());
        put("access_token", user.getToken());
        return user;
    }

    public static void setSession(String session) {
        put("session", session);
    }

    public static void setIp(String ip) {
        put("ip", ip);
    }

    public static void setUrl(String url) {
        put("url", url);
    }
}
