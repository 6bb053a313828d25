/*
 * Bridges a Unity game, through MainActivity.sendMessageToUnity, to an account, payment and role
 * SDK reached via MITETORManager, plus AppsFlyer and Facebook event tracking and a Glink community
 * page. Init must run first. Its success callback gathers manifest metadata and device details
 * into a JsonData and reports "OnSDKInit". Login passes the returned User to a background thread,
 * which verifies uid and token against a login URL from metadata, signed with an MD5 hex digest,
 * and forwards the outcome as "OnSDKCallBack". mSPID is set only in Init's success callback and is
 * appended to the account on login, so login results depend on Init having succeeded.
 */
package com.vellevo.jpzc.ewan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.http.function.HttpFunction;
import com.naver.glink.android.sdk.Glink;
import com.mitetor.ULUInitListener;
import com.mitetor.ULULoginListener;
import com.mitetor.ULULogoutListener;
import com.mitetor.ULUOrder;
import com.mitetor.ULUPayListenter;
import com.mitetor.ULURole;
import com.mitetor.MITETORManager;
import com.mitetor.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

/**
 * Wraps one MainActivity, and keeps the state that the Init and Login callbacks share; the
 * constructor is package-private, so it is created from inside this package.
 */
public class YouLuSDK {

    /**
     * Holds the "spid" metadata value; it is set only when SDK init succeeds and stays null until
     * then.
     */
    private String mSPID;

    /**
     * Holds the "badao_appid" metadata integer as a decimal string, echoed to Unity as "appId" in
     * the init report.
     */
    private String mAPPID;

    /**
     * Holds the User from the latest successful login; the login worker thread reads this field
     * rather than the callback argument.
     */
    private User mLoginData;

    YouLuSDK(MainActivity activity) {
        mActivity = activity;
    }

    /**
     * Serves as the source of metadata and app info and as the channel for all Unity messages.
     */
    public MainActivity mActivity;

    public void Init() {
        // The metadata is read as an int and turned into its decimal text, e.g. 1024 becomes
        // "1024".
        mAPPID =   String.valueOf(mActivity.getMetaDataInt("badao_appid"));

        if(mAPPID == null)
        {
            mAPPID = "";
        }

        String singKey = mActivity.getMetaDataString("badao_singkey");

        String packageId = String.valueOf(mActivity.getMetaDataInt("packageId"));
        // All device and config reporting waits for the SDK success callback; on failure Unity
        // receives only the failure text, as "OnSDKError".
        MITETORManager.getInstance().init(mActivity, "YOUR_ULU_APP_ID", new ULUInitListener() {

            @Override
            public void onInitSuccess() {
                // The DeviceInfoManager getters below read from this static activity reference, so
                // it has to be assigned before getIMEI and the other calls.
                DeviceInfoManager.mainActivity = mActivity;
                JsonData jsonData = new JsonData();

                // Each value goes into jsonData under the key the Unity side reads, so strings
                // such as "deviceID" and "netMode" are part of that contract.
                int platform = mActivity.getMetaDataInt("platform");
                jsonData.setData("platform", platform);
                Log.d("platform________", Integer.toString( mActivity.getMetaDataInt("platform")));

                // mSPID is stored here rather than in Init itself, so it exists only after init
                // success; httpLoginHandle later appends it to the account.
                mSPID = mActivity.getMetaDataString("spid");
                jsonData.setData("spid", mSPID);
                Log.d("spid____________",mSPID);

                String appId = mAPPID;
                jsonData.setData("appId", appId);

                String imei = DeviceInfoManager.getIMEI();
                jsonData.setData("deviceID", imei);

                String macAddress = DeviceInfoManager.getMacAddress();
                jsonData.setData("deviceMac", macAddress);

                String deviceName = DeviceInfoManager.getDeviceName();
                jsonData.setData("deviceName", deviceName);

                String deviceSystemVersion = DeviceInfoManager.getDeviceSystemVersion();
                jsonData.setData("deviceSysVer", deviceSystemVersion);

                String deviceSystemName = mActivity.getMetaDataString("deviceSystemName");
                jsonData.setData("deviceSysName", deviceSystemName);

                String netWorkType =DeviceInfoManager.getNetworkType();
                jsonData.setData("netMode", netWorkType);

                boolean isHasExitAccount = mActivity.getMetaDataBoolean("isHasExitAccount");
                // The boolean is sent as 1 or 0, not as true or false.
                jsonData.setData("isHasExitAccount", isHasExitAccount == true ? 1 : 0);

                String versionUrl = mActivity.getMetaDataString("versionUrl");
                jsonData.setData("versionUrl", versionUrl);

                String logUrl = mActivity.getMetaDataString("logUrl");
                jsonData.setData("logUrl", logUrl);

                // Prefers the Wi-Fi address and falls back to the local interface address only
                // when getWifiIP returns null.
                String ip =  DeviceInfoManager.getWifiIP();
                if(ip == null)
                {
                    ip = DeviceInfoManager.getLocalIpAddress();
                }
                jsonData.setData("ip", ip);

                String packageName =  mActivity.getPackageName();
                jsonData.setData("packageName", packageName);

                String packageBuildVersion =  mActivity.getAppVersion();
                jsonData.setData("packageBuildVersion", packageBuildVersion);

                String appName =  mActivity.getAppName();
                jsonData.setData("appName", appName);


                String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(mActivity.getApplicationContext());
                jsonData.setData("AppsFlyerUID", appsFlyerId);

                // Reads the static field on MainActivity at this moment, so it carries whatever
                // MainActivity has stored by the time init succeeds.
                String googleADID = MainActivity.googleADID;
                jsonData.setData("AdvertisingID", googleADID);

                // 通知 Unity 初始化完成
                mActivity.sendMessageToUnity("OnSDKInit", jsonData.toString());
            }

            @Override
            public void onInitFail(String fail) {
                mActivity.sendMessageToUnity("OnSDKError", fail);
            }
        });
    }

    /**
     * Starts the SDK login. Success triggers server verification off the callback thread; failure
     * is only logged, and no message goes to Unity.
     */
    public void Login() {

        MITETORManager.getInstance().login(new ULULoginListener() {

            @Override
            public void onLoginSuccess(User data) {
                // 返回 uid token
                String mUid = data.getUid();
                mLoginData = data;

                Log.d("YouLuSDKLogin ", "登入成功,uid = "+mUid);
                Log.d("YouLuSDKLogin", "登入成功");

                // httpLoginHandle waits synchronously on HttpFunction.httpGet for the reply, so it
                // runs on a new thread instead of the SDK callback thread.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        if(mLoginData != null)
                        {
                            httpLoginHandle("OnSDKLogin", mLoginData);
                        }
                    }
                };
                thread.start();
            }

            @Override
            public void onLoginFail(String s) {
                Log.d("onLoginFail","登录失败" + s);
            }
        });
    }

    /**
     * Sends openid, token and sign to loginUrl, then turns the reply into an "OnSDKCallBack"
     * message tagged with func. A null or empty reply, or any non-zero errcode, logs the game
     * session out through SDKLogout.
     */
    private void httpLoginHandle(String func, User data) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("openid", data.getUid());
        dataMap.put("token", data.getToken());
        String singKey = mActivity.getMetaDataString("badao_singkey");
        // sign is the MD5 hex of uid, token and sign key joined by "|", e.g. uid "42" and token
        // "abc" give the digest of "42|abc|" followed by the key.
        dataMap.put("sign", stringToMD5(data.getUid() +"|"+data.getToken() +"|"+singKey));

        //登陆url
        String loginUrl = mActivity.getMetaDataString("loginUrl");
        Log.d("httpLoginHandle", "loginUrl  " + loginUrl);
        Log.d("httpLoginHandle", "url data map  " + dataMap.keySet().toString());


        //http post url
        String jsonString = HttpFunction.httpGet(loginUrl, dataMap);

        Log.d("http post url  ", "url");
        Log.d("http post param  ", "param");
        Log.d("jsonString____________1", jsonString);

        if(jsonString != null)
        {
            Log.d("httpLoginHandle", "http post Json String data" + jsonString);
        }

        try
        {
            // Drops leading characters one at a time until the text starts with "{", so
            // "xx{"errcode":0}" becomes "{"errcode":0}". A reply with no "{" shrinks to the empty
            // string and takes the failure branch.
            while (jsonString != null && jsonString.length() != 0 && !jsonString.startsWith("{"))
            {
                jsonString = jsonString.substring(1);
                Log.d("httpLoginHandle", "http post Json String change data  " + jsonString);
            }

            if(jsonString == null || jsonString.length() == 0)
            {
                Log.d("httpLoginHandle","登录post返回信息错误");
                mActivity.SDKLogout();
                JsonData callbackJsonData = new JsonData();
                callbackJsonData.setData("func", func);
                callbackJsonData.setData("errmessage", "登录失败");
                mActivity.sendMessageToUnity("OnSDKCallBack",callbackJsonData.toString());
            }
            else
            {
                // Parsing can throw JSONException, which is caught below and only printed, so
                // Unity gets no callback for a malformed reply.
                JsonData callbackJsonData = new JsonData(jsonString);
                Log.d("httpLoginHandle", "http post Json data  " + callbackJsonData.toString());
                callbackJsonData.setData("func", func);
                // A non-zero errcode means failure: the session is logged out, the server
                // errmessage is kept for Unity, and any "password" field is dropped.
                if(callbackJsonData.getDataInt("errcode") != 0)
                {
                    //登陆错误
                    String errmessage = callbackJsonData.getDataString("errmessage");
                    Log.d("httpLoginHandle", errmessage);
                    mActivity.SDKLogout();
                    callbackJsonData.remove("password");
                }
                else
                {
                    //登陆成功
                    String account = callbackJsonData.getDataString("openid");
                    account += "&" + mSPID;
                    callbackJsonData.setData("account", account);
                    callbackJsonData.setData("sbid", 0);
                    callbackJsonData.setData("areaid", 9999);
                    callbackJsonData.remove("errmessage");
                }
                // errcode is removed on both paths, so Unity tells the cases apart by the added
                // account field on success or the kept errmessage on failure.
                callbackJsonData.remove("errcode");
                Log.d("jsonString_________2",callbackJsonData.toString());
                mActivity.sendMessageToUnity("OnSDKCallBack",callbackJsonData.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A successful SDK logout reports "OnSDKExit" to Unity; a failed one finishes the activity
     * instead.
     */
    public void Logout() {
        // 登出
        MITETORManager.getInstance().logout(new ULULogoutListener() {

            @Override
            public void onLogoutSuccess() {

                JsonData jsonData = new JsonData();
                jsonData.setData("func", "OnSDKExit");
                mActivity.sendMessageToUnity("OnSDKCallBack", jsonData.toString());

            }

            @Override
            public void onLogoutFail(String error) {
                mActivity.finish();
            }
        });
    }

    /**
     * Builds an order and a role and starts the SDK Google Play purchase; the pay callbacks send
     * nothing back to Unity.
     */
    public void Pay(double price, String itemName, int bundleNum
            , long playerId, int serverId, String productId, String roleName, String serverName, String param) {
        ULUOrder ulu = new ULUOrder();
        // param must not be null, since it is stored whole as the extras string and then split on
        // "|".
        ulu.setExtrasParams(param);

        String privateInforList[] = param.split("\\|");
        ulu.setProductId(productId);

        Log.d("param_____",param);
        ulu.setProductName(itemName);
        ulu.setProductPrice(price);

        // Every call gets a new random UUID as the client order id, so a repeated call creates a
        // separate order.
        String uuID = UUID.randomUUID().toString();
        ulu.setCpOrderId(uuID);

        ULURole uluRole = new ULURole();

        String playerIdStr = Long.toString(playerId);
        // The ids are always set, as decimal strings of the numeric arguments.
        uluRole.setRoleId(playerIdStr);

        String serverIdStr = Integer.toString(serverId);
        uluRole.setServerId(serverIdStr);

        // The name fields are set only when non-empty; otherwise the ULURole keeps whatever it had
        // on construction.
        if(roleName != null && !roleName.isEmpty())
        {
        	uluRole.setRoleName(roleName);
        }

        if(serverName != null && !serverName.isEmpty())
        {
            uluRole.setServerName(serverName);
        }

        MITETORManager.getInstance().uluGooglePay(ulu, uluRole, new ULUPayListenter() {

            @Override
            public void onPaySuccess(String orderID, String msg) {
            }

            @Override
            public void onPayFail(String orderID, String msg) {
            }
        });
    }

    /**
     * Runs the same SDK logout as Logout, but reports "OnSDKLogout"; a failed logout is ignored
     * here rather than finishing the activity.
     */
    public void SwithAccount()
    {
        // 登出
        MITETORManager.getInstance().logout(new ULULogoutListener() {

            @Override
            public void onLogoutFail(String error) {

            }

            @Override
            public void onLogoutSuccess() {
                JsonData jsonData = new JsonData();
                jsonData.setData("func", "OnSDKLogout");
                mActivity.sendMessageToUnity("OnSDKCallBack", jsonData.toString());
            }
        });

    }

    public void UpdateRoleInfo(int level, String roleName, String serverName, int areaId, String vipLevel, long playerId)
    {
        String roleLevel = Integer.toString(level);
        // areaId is what gets sent as the server id.
        String serverId = Integer.toString(areaId);
        String roleId = Long.toString(playerId);

        ULURole ulu = new ULURole();
        ulu.setRoleLevel(roleLevel);
        ulu.setRoleName(roleName);
        ulu.setServerName(serverName);
        ulu.setServerId(serverId);
        ulu.setRoleId(roleId);

        // A null vipLevel defaults to "0".
        if(vipLevel == null)
        {
            vipLevel = "0";
        }

        Log.d("UpdateRoleInfo____", "roleLevel ___ " +roleLevel + "___roleNme ___"+roleName +"___serverName___"+serverName+"___ServerId___"+serverId+"__roleId"+roleId);

        // Any other non-numeric vipLevel makes parseInt throw NumberFormatException out of this
        // method, after the role fields are set but before the SDK is told.
        ulu.setVipLevel(Integer.parseInt(vipLevel));

        MITETORManager.getInstance().updateRoleInfo(true, ulu);
    }

    public void openCustomerService()
    {
        MITETORManager.getInstance().openCustomerService();
    }

    public void openUserCenter() {
        // Registers a logout listener before opening the user center, so a logout done inside that
        // UI reports "OnSDKLogout" to Unity; each call registers a new listener.
        MITETORManager.getInstance().setUluLogoutListener(new ULULogoutListener() {
            @Override
            public void onLogoutFail(String s) {

            }

            @Override
            public void onLogoutSuccess() {
                JsonData jsonData = new JsonData();
                jsonData.setData("func", "OnSDKLogout");
                mActivity.sendMessageToUnity("OnSDKCallBack", jsonData.toString());
            }
        });

        MITETORManager.getInstance().enterUserCenter();
    }

    /**
     * Sends an AppsFlyer event. A non-empty eventValue is sent as a string; otherwise eventNum is
     * parsed as an int. With both null or empty, the event goes out with an empty map.
     */
    public void AFSendEvent(Context context, String eventName, String eventValue, String eventNum)
    {
        Map<String, Object> eventData = new HashMap<String, Object>();

        // Remains 0 if parsing fails, so an input such as "12a" is logged and sent as 0.
        int longValue = 0;

        Log.d("AFSendEvent", "AFSendEvent__stringValue___:" + eventValue + "_____intValue___" + eventNum + "______activityName____" + eventName);

        if(eventValue != null && !eventValue.isEmpty()){

            eventData.put("value", eventValue);
        }else if(eventNum != null && !eventNum.isEmpty()){
            try
            {
                longValue = Integer.parseInt(eventNum);
            }
            catch (Exception e)
            {
                Log.e("AFSendEventError", "AF_ActivityName: "+eventName+"非法字符"+eventNum);
            }

            eventData.put("value", longValue);
        }

        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventData);
    }

    /**
     * A null eventName sends nothing. Names other than "in_app_purchase" are logged with no
     * parameters.
     */
    public void FBSendEvent(Context context, String eventName, String eventValue, String eventNum)
    {
        Log.d("FBSendEvent", "FBSendEvent__stringValue___:" + eventValue + "_____intValue___" + eventNum + "______activityName____" + eventName);

        // The price falls back in order: non-empty eventValue, then non-empty eventNum, then this
        // "0".
        String eventValueStr = "0";

        if(eventName != null)
        {
            if(eventName.equals("in_app_purchase"))
            {
                if(eventValue != null && !eventValue.isEmpty()){

                    eventValueStr =  eventValue;
                }else if(eventNum != null && !eventNum.isEmpty()){

                    eventValueStr =  eventNum;
                }

                AppEventsLogger logger = AppEventsLogger.newLogger(context);

                Bundle params = new Bundle();
                // The currency is the fixed "KRW" for every purchase event, whatever the price
                // came from.
                params.putString("fb_currency", "KRW");  // 支付货币类型，例如 "USD"
                params.putString("price", eventValueStr);
                logger.logEvent(eventName, params);

            }
            else
            {
                AppEventsLogger logger = AppEventsLogger.newLogger(context);

                logger.logEvent(eventName);
            }
        }
    }

    public void YouLuSDKCommunity(Activity activity){
        // Opens the Glink community home screen on the activity passed in, not necessarily
        // mActivity.
        Glink.startHome(activity);
    }


    /**
     * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes, or null if the algorithm or
     * the encoding is unavailable.
     */
    public static String stringToMD5(String plainText) {
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(
                    plainText.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder sb = new StringBuilder(secretBytes.length * 2);
        for (byte b : secretBytes) {
            // Masking maps a negative byte such as -1 to 255, so toHexString gives "ff" instead of
            // "ffffffff" from the sign-extended int.
            int value = b & 0xFF;
            // Values below 16 yield one hex digit, so a "0" is added first; byte 0x0A becomes
            // "0a", keeping every byte at two characters.
            if (value < 16) {
                // 补0
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));
        }
        return sb.toString();
    }

    /**
     * Waits on Google Play services for the advertising id, so it has to run off the main thread.
     * IO and not-available failures are swallowed and end the call early, while the repairable
     * exception reaches the caller.
     */
    public void getGADIdThread(Context context) throws GooglePlayServicesRepairableException {


        AdvertisingIdClient.Info adInfo = null;

        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            //由于网络原因，服务缓慢或服务不可用。
        } catch (GooglePlayServicesNotAvailableException e) {
            //由于本地设备Google Play服务应用程序脱机，已关闭或已禁用。
        }

        // adInfo stays null only when one of the two caught exceptions occurred.
        if (adInfo == null) {
            return;
        }

        String adId = adInfo.getId();
        boolean limitAdTracking = adInfo.isLimitAdTrackingEnabled();

    }
}
