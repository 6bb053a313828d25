/*
 * Hosts the Unity player and bridges it to several native SDKs. At creation it builds the YouLuSDK
 * wrapper, fetches the Google advertising ID on a background thread, prepares the clipboard helper
 * and starts the MITETOR, AppsFlyer and Glink SDKs. Lifecycle callbacks are forwarded to
 * MITETORManager after the superclass call. The public SDK* methods take JSON strings, parse them
 * with JsonData and dispatch to mSDKInstance, mostly on the UI thread. Results go back through
 * sendMessageToUnity to the "Main Camera" object's OnSDKCallBack method, and manifest meta-data is
 * read lazily into a cached Bundle by the getMetaData* helpers.
 */
package com.vellevo.jpzc.ewan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.naver.glink.android.sdk.Glink;
import com.tencent.bugly.crashreport.CrashReport;
import com.mitetor.MITETORManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

public class MainActivity extends UnityPlayerActivity{
    /**
     * Created first thing in onCreate; the bridge methods and createBuglySDK dereference it, so
     * they depend on onCreate having run.
     */
    private YouLuSDK mSDKInstance;
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * Receiver name for every UnitySendMessage call; it has to match a GameObject name in the
     * running Unity scene.
     */
    private static final String UnityObjectName = "Main Camera";
    /**
     * Activity meta-data cache filled by initBundle on first use; it stays null if the lookup
     * fails.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onStart, whose createBuglySDK reads meta-data through mSDKInstance.
        createYouLuSDK();

        // The advertising-ID lookup blocks, so it runs off the main thread; googleADID keeps ""
        // until it finishes, or for good if any step fails.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GoogleApiAvailabilityLight apiAvailability = GoogleApiAvailabilityLight.getInstance();
                int resultCode = apiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
                // 0 is ConnectionResult.SUCCESS; any other status skips the lookup entirely.
                if (resultCode == 0) {
                    AdvertisingIdClient.Info adInfo = null;
                    // Only the repairable-services failure prints a trace; the other two failures
                    // are swallowed and leave adInfo null.
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    } catch (IOException e) {
                    } catch (GooglePlayServicesNotAvailableException e) {
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    }
                    if (adInfo != null) {
                        googleADID = adInfo.getId();
                    }
                }
            }
        }).start();
        // Caches the clipboard service so CopyText and PasteText work; later Init calls do nothing
        // once it is set.
        CopyFunction.Init(this);

        // ULU SDK 初始化步骤
        MITETORManager.getInstance().ULUOnCreat(this);
        // Every callback is empty, so attribution results are received but not acted on.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            }
            @Override
            public void onInstallConversionFailure(String errorMessage) {
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }
            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };

        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplicationContext());
        Log.d("Application________", "onCreate: ___" + getApplication());
        AppsFlyerLib.getInstance().startTracking(getApplication());
        // naver start
        Glink.init(this, "YOUR_NAVER_CLIENT_ID", "YOUR_NAVER_CLIENT_SECRET", 29821010);
        // naver end
    }

    /**
     * Written from the background thread started in onCreate; reads made before that thread
     * finishes see the initial empty string.
     */
    public static String googleADID = "";

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go only to MITETORManager; the superclass handler is not invoked.
        MITETORManager.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The platform calls this before onCreate, so MITETORManager receives the base context
        // ahead of ULUOnCreat.
        MITETORManager.getInstance().ULUattachBaseContext(base);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MITETORManager.getInstance().ULUOnActivityResult(requestCode,resultCode,data);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every onStart, so initCrashReport runs again each time the activity is
        // restarted from the stopped state.
        createBuglySDK();
        MITETORManager.getInstance().ULUOnStart(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MITETORManager.getInstance().ULUOnResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MITETORManager.getInstance().ULUOnPause(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        MITETORManager.getInstance().ULUOnStop(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MITETORManager.getInstance().ULUOnDestory(this);
    }


    /**
     * The SDK* wrappers post to the UI thread with runOnUiThread, so they can be called from any
     * thread; when called off the UI thread they return before the SDK work runs.
     */
    public void  SDKInit() {
        runOnUiThread (new Runnable() {
            @Override
            public void run () {
                mSDKInstance.Init();
            }
        });
    }

    public void SDKLogin(){
        runOnUiThread (new Runnable() {
           @Override
            public void run() {
               mSDKInstance.Login();
            }
        });
    }

    public void SDKSwitchAccount() {
        runOnUiThread (new Runnable() {
            @Override
            public void run() {
                mSDKInstance.SwithAccount();
            }
        });
    }

    /**
     * The argument is ignored; the call behaves exactly like the no-argument SDKLogin.
     */
    public void  SDKLogin(String p) {
        SDKLogin();
   }
    public void  SDKPay(String p){
      // Parsing happens on the calling thread so a malformed string is caught here; only the field
      // reads and the Pay call run on the UI thread.
      try{
          final JsonData payData = new JsonData(p);
          runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  if (payData != null) {
                      double price = payData.getDataDouble("price");
                      // If the double read yields -1.0, the field is reread with getDataInt and
                      // widened to double, so an int result of 6 becomes 6.0.
                      if (-1.0 == price) price = payData.getDataInt("price");
                      String productName = payData.getDataString("productName");
                      int  num = payData.getDataInt("num");
                      long roleID = payData.getDataLoog("roleID");
                      int serverID =payData.getDataInt("serverID");
                      // The caller's order ID arrives under the key "param".
                      String cpOrderID = payData.getDataString("param");
                      String sdkProductId = payData.getDataString("sdkProductId");
                      String roleName = payData.getDataString("roleName");
                      String  serverName = payData.getDataString("serverName");
                      // Argument order differs from read order: sdkProductId comes before roleName
                      // and serverName, and cpOrderID is passed last.
                      mSDKInstance.Pay(price,productName,num,roleID,serverID,sdkProductId, roleName,serverName,cpOrderID);
                  }
              }
          });
       }catch(JSONException e){
         e.printStackTrace();
       }
    }

    public void AFSDKSendEvent(String p){
        try {
            final JsonData afSendData = new JsonData(p);
            runOnUiThread(new Runnable() {
                @Override
                public void run(){
                    if(afSendData != null){
                        String activityName= afSendData.getDataString("activityName");
                        String stringValue = afSendData.getDataString("stringValue");
                        // intValue is read and forwarded as a string, not converted to a number.
                        String intValue = afSendData.getDataString("intValue");
                        final Context context = getApplicationContext();
                        mSDKInstance.AFSendEvent(context,activityName,stringValue,intValue);
                    }
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void FBSDKSendEvent(String p){
        try {
            final JsonData fbSendData = new JsonData(p);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(fbSendData != null){
                        String activityName = fbSendData.getDataString("activityName");
                        String stringValue = fbSendData.getDataString("stringValue");
                        String intValue = fbSendData.getDataString("intValue");
                        // Both values are logged before the event is forwarded, which shows what
                        // the SDK receives.
                        Log.d("__invalue","intValue: "+ intValue);
                        Log.d("stringValue","stringValue: "+ stringValue);
                        final Context context = getApplicationContext();
                        mSDKInstance.FBSendEvent(context, activityName, stringValue,intValue);
                    }
                }
            });
        }catch(JSONException e){
            e.printStackTrace();
        }
    }


    public void YouLuSDKCommunity(){
        // Unlike the wrappers above, this runs on the calling thread rather than posting to the UI
        // thread.
        mSDKInstance.YouLuSDKCommunity(this);
    }

    /**
     * Reports a payment result to Unity as a JSON object whose func is OnSDKPay and whose
     * stateCode is the given code, through the shared OnSDKCallBack entry point.
     */
    public  void  OnSDKPay(int stateCode){
       JsonData data = new JsonData();
       data.setData("func","OnSDKPay");
       data.setData("stateCode",stateCode);
       sendMessageToUnity("OnSDKCallBack",data.toString());
    }

    public void SDKExit(){

    }

    public void SDKLogout(){
        runOnUiThread (new Runnable () {
            @Override
            public void run () {
                mSDKInstance.Logout();
            }
        });
    }

    public void SDKCollectData (String p) {
        // Logs the raw payload before parsing, so it appears even when parsing then fails.
        Log.d("SDKCollectData",p);
        try {
            final JsonData collectData = new JsonData(p);
            runOnUiThread (new Runnable () {
                @Override
                public void run () {
                    if (collectData != null) {
                        int level = collectData.getDataInt("roleLevel");
                        String roleName = collectData.getDataString ("roleName");
                        String serverName = collectData.getDataString("serverName");
                        int serverId = collectData.getDataInt("serverID");
                        // VIP level is kept as a string while roleLevel and serverID are read as
                        // ints and roleID as a long.
                        String viplevel = collectData.getDataString("roleVipLevel");
                        long roleID = collectData.getDataLoog("roleID");
                        mSDKInstance.UpdateRoleInfo(level,roleName,serverName,serverId,viplevel,roleID);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void SDKStartService () {
        // Runs on the calling thread; no runOnUiThread hop is made here.
        mSDKInstance.openCustomerService();
    }

    public void StartUserCenter(){
        runOnUiThread(new Runnable(){
            @Override
            public void run () {
                mSDKInstance.openUserCenter();
            }
        });
    }




    private void createBuglySDK(){
        // Both values come from the getMetaData helpers on mSDKInstance.mActivity, keyed "buglyID"
        // and "buglyIsDebug".
        CrashReport.initCrashReport(this, mSDKInstance.mActivity.getMetaDataString("buglyID"),
                mSDKInstance.mActivity.getMetaDataBoolean("buglyIsDebug" ));
    }

    private  void createYouLuSDK(){
        mSDKInstance = new YouLuSDK(this);
    }


    public void CopyText(String p) {
        try {
            // The text to copy comes from the "text" field; a null read leaves the clipboard
            // untouched.
            JsonData data = new JsonData(p);
            String s = data.getDataString("text");
            if(s != null){
                CopyFunction.Copy(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the clipboard text back as an OnPaste callback; an empty clipboard, a non-text item or
     * a missing Init yields "" in the text field.
     */
    public void PasteText() {
        JsonData data = new JsonData();
        data.setData("func", "OnPaste");
        data.setData("text", CopyFunction.Paste());
        sendMessageToUnity("OnSDKCallBack", data.toString());
    }

    /**
     * Reads meta-data once; if getActivityInfo throws, the trace is printed and mBundle stays
     * null, so the next call tries again.
     */
    private void initBundle(){
        try {
            if(mBundle == null) {
                ActivityInfo actInfo = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
                mBundle = actInfo.metaData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  int   getMetaDataInt(String key){
        initBundle();
        // -1 is the missing-key default, so callers cannot tell a stored -1 from an absent key.
        return  mBundle.getInt(key,-1);
    }

    public  String getMetaDataString(String key){
        return  getMetaDataString(key,"");
    }

    public   String getMetaDataString(String key,String defaultValue) {
        initBundle();
        return  mBundle.getString(key,defaultValue);
    }

    /**
     * Tries the key as a string first, then as an int: a string value is returned as is, an int 42
     * becomes "42", and an absent key gives "".
     */
    private String  getMetaDataIntOrString(String key) {
        String ret = getMetaDataString(key,"");
        if (ret == ""){
            int value = getMetaDataInt(key);
            if (-1 ==value){
                return "";
            }
            else {
                return String.valueOf(value);
            }
        }
        return ret;
    }

    public Boolean getMetaDataBoolean(String key) {
        initBundle();
        return  mBundle.getBoolean(key,false);
    }


    /**
     * Returns "" if the package lookup fails.
     */
    public String getAppVersion() {
        String ret = "";
        try {
            ret = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String  getAppName() {
        try{
            PackageManager packageManager = this.getPackageManager();
            // labelRes is the resource ID of the app label; when the label has no resource ID the
            // getString lookup throws and the method falls through to "".
            int labelRes = packageManager.getPackageInfo(this.getPackageName(), 0).applicationInfo.labelRes;
            return this.getResources().getString(labelRes);
        }
        catch (Exception e){
          e.printStackTrace();
        }
     return "";
    }


    public void sendMessageToUnity(String methodName, String data){
        Log.v("sendMessageToUnity", "sendMessageToUnity data:" + data);
        // UnitySendMessage invokes methodName on the object named by UnityObjectName, passing data
        // as its single string argument.
        UnityPlayer.UnitySendMessage(UnityObjectName,methodName,data);
    }
    /**
     * text is final so the runnable can capture it; the toast is built and shown on the UI thread
     * with LENGTH_LONG.
     */
    public void ShowToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }


}
