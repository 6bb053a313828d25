/*
 * Builds login and logout requests from account data, device details and stored tokens, posts them
 * in the background and reports the server's answer to a listener. submitLogin assembles the JSON,
 * and requestServer picks the endpoint from the loginType field. handleResponse then parses the
 * status on the UI thread and calls back. Facebook and Google sign-ins store the account id in
 * userId, which is later sent as access_id; the host Activity must forward its results to
 * onActivityResult for either flow to finish. logout marks the stored type as -1 and reuses
 * submitLogin, so listener, type and dialog fields belong to whichever request ran last.
 */
package com.mitetor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The controller process is responsible for login requests and prompts to process the logout requests,
 * to organize the data and the server communication
 */
public class LoginController {

    private UluProgressDialog progressDialog;
    /**
     * This comes from submitLogin callers and may be null. handleResponse only tolerates null for
     * auto login (0) and logout (-1), since it skips dismissing the dialog for those types.
     */
    private Dialog loadingDialog;
    private String imei = "", imsi = "";
    /**
     * Holds the JSON body built by submitLogin, which is handed to the background task as its only
     * argument.
     */
    private String requestParams;
    /**
     * Set from the Facebook or Google account id and sent as access_id for types 3 and 4, so a
     * social sign-in must finish before those submissions.
     */
    private String userId;
    private ULULoginListener loginListener;
    private ULULogoutListener logoutListener;
    private CallbackManager callbackManager; //facebook call back
    private Activity activity;
    private int status;
    private JSONObject userInfo;
    /**
     * Holds the type of the request in flight: 0 for auto login, -1 (INVALID_VALUE) for logout,
     * otherwise the chosen login method. The background task and handleResponse both read it.
     */
    private int loginType;
    private GoogleSignInClient googleClient;

    public LoginController(UluProgressDialog dialog, Activity context) {
        this.progressDialog = dialog;
        this.activity = context;
    }

    /**
     * Builds the request JSON for the given type and starts the background request. The listener
     * and dialog passed in replace any earlier ones.
     */
    public void submitLogin(ULULoginListener uluLoginListener, int loginType, String account, String password, Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
        loginListener = uluLoginListener;
        String pwd = password;
        // For type 2, the account and the unhashed password are saved joined by &, and only the
        // MD5 hash is put in the request.
        if(loginType == 2){
            SdkHelper.saveLoginInfo(account+"&"+password);
            pwd = SdkHelper.md5(password);//sub pwd for md5
        }
        this.loginType = loginType;
        String deviceId = SdkHelper.getDeviceId(); //device id
        String clientId = SdkHelper.getClientId(); //clientId
        String channelId = DeviceInfo.getMetaData(activity, "channel_id"); //channel id
        String ipAddress = DeviceInfo.getIpAddress(activity); //register ip
        String phoneMode = Build.DEVICE;//phone mode
        String sysVersion = Build.VERSION.RELEASE; //system version
        imsi = SdkHelper.getImsi();//sim number
        imei = SdkHelper.getImei();//IMEI number
        String screenSize = DeviceInfo.getScreenSize(activity);//screen size
        //dpi
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        String dpi = dm.densityDpi + "";
        String local = DeviceInfo.getLanguage(activity);//get default language

        JSONObject json = new JSONObject();
        try {
            // Logout passes an empty account, so its body has no mail or password.
            if (!TextUtils.isEmpty(account)){
                json.put("mail", account);
                json.put("password", pwd);
            }
            if (loginType == 3 || loginType == 4){
                json.put("access_id", userId);
            }
            // Auto login and logout authenticate with the stored token and uid and leave the
            // stored type alone. Every other type sends itself as register_type and persists it.
            if(loginType == SdkConstants.INVALID_VALUE || loginType == 0) {//auto login and logout send the stored token
                json.put("access_token", SdkHelper.getAccessToken());
                json.put("uid", SdkHelper.getUid());
            } else {
                json.put("register_type", loginType);
                SdkHelper.setLoginType(loginType);
            }

            json.put("device_id", deviceId);
            json.put("client_id", clientId);
            json.put("channel_id", channelId);
            json.put("register_ip", ipAddress);
            json.put("platform", "1");
            json.put("device_name", phoneMode);
            json.put("sys_version", sysVersion);
            json.put("imei", imei);
            json.put("imsi", imsi);
            json.put("screen_size", screenSize);
            json.put("dpi", dpi);
            json.put("sdk_version", SdkHelper.getSdkVersion(activity,true));
            json.put("language", local);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Kept in the field and passed to execute, which delivers it to doInBackground as
        // requestParams[0].
        requestParams = json.toString();
        requestServer(); // send request for parameters into the background
    }

    /**
     * Logs out of any current Facebook session, starts a new Facebook login and waits for the callback
     * @param uluLoginListener  ULULoginListener
     */
    public void facebookLogin(final ULULoginListener uluLoginListener) {
        //logout before login
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An active, unexpired session is logged out first, so the login flow starts from scratch.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if(isLoggedIn) {
            LoginManager.getInstance().logOut();
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));

        loginListener = uluLoginListener;

        // A fresh CallbackManager replaces any earlier one. onActivityResult forwards the 64206
        // result to it, which is how the callback registered below is reached.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();//after Login in successfully ,a token can get userId,etc
                        handleFacebookToken(accessToken);
                    }

                    // Cancelling notifies no listener, so the caller receives neither success nor
                    // failure.
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {
                        loginListener.onLoginFail(e.getMessage());
                    }

                });

    }

    /**
     * Stores the Facebook user id and requests the user's profile
     * @param accessToken
     */
    public void handleFacebookToken(AccessToken accessToken) {
        // The id is kept both in this instance and in SdkHelper before the profile request, so it
        // is available as access_id for the later submission.
        userId = accessToken.getUserId();
        SdkHelper.setAccessId(userId);
        GraphRequest uluRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                    object.optString("name"); //user nickname
                    // A bind request only needs the id, so success is reported at once with a User
                    // carrying just that uid. Any other request goes on to
                    // MITETORManager.thirdLogin.
                    if(SdkHelper.isBindRequest()){
                        User user = new User();
                        user.setUid(userId);
                        loginListener.onLoginSuccess(user);
                    }else{
                        MITETORManager.getInstance().thirdLogin();
                    }
                }else{
                    // A missing profile object is reported as failure using error message 2.
                    loginListener.onLoginFail(SdkHelper.getErrorMessage(2,activity));
                }
            }
        });
        uluRequest.executeAsync();

    }

    /** Dispatches Google (10000) and Facebook (64206) sign-in results */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10000 is the request code that googleLogin starts the sign-in with.
        if(requestCode == 10000){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleResult(task);

        }else if (requestCode == 64206){
            // callbackManager is only created by facebookLogin, so that method must have run on
            // this instance before this branch is reached.
            callbackManager.onActivityResult(requestCode,resultCode,data);
        }
    }

    private void handleGoogleResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed, and the general catch below
            // handles it.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if(account != null){
                SdkLogger.getInstance().e("account","si:\n"+account.getEmail());
                String accountInfo = account.getEmail()+"---Email---\n"+account.getId()+"---Id---\n"
                        +account.getAccount().name+"---name---\n"+account.getDisplayName()+"---Display----\n"+account.getGivenName()+"--Given---\n";
                userId = account.getId();
                SdkHelper.setAccessId(userId);
                // This is the same split as the Facebook path: bind requests get the id directly,
                // while others continue through thirdLogin.
                if(SdkHelper.isBindRequest()){
                    User user = new User();
                    user.setUid(userId);
                    loginListener.onLoginSuccess(user);
                }else{
                    MITETORManager.getInstance().thirdLogin();
                }
            }else{

                // A failure during a bind request is only logged, and no listener is called.
                if(!SdkHelper.isBindRequest()){
                    loginListener.onLoginFail(SdkHelper.getErrorMessage(2,activity));
                }
                SdkLogger.getInstance().e("account","si为空:\n");
            }

        } catch (Exception e) {
            // The ApiException status code indicates the detailed failure reason.
            e.printStackTrace();
            SdkLogger.getInstance().e("account","si异常:\n");
            if(!SdkHelper.isBindRequest()){
                loginListener.onLoginFail(SdkHelper.getErrorMessage(2,activity));
            }
        }
    }

    public void googleLogin(ULULoginListener uluLoginListener) {
        loginListener = uluLoginListener;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // The client is kept so that logout can sign out of the same Google session.
        googleClient = GoogleSignIn.getClient(activity, gso);

        Intent signInIntent = googleClient.getSignInIntent();
        // The result returns through the host Activity to onActivityResult under code 10000.
        activity.startActivityForResult(signInIntent, 10000);
    }

    /**
     * request server data
     */
    @SuppressLint("StaticFieldLeak")
    public void requestServer() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... requestParams) {
                // Endpoints map as follows: 0 goes to auto login; 1, 3 and 4 go to login; -1 goes
                // to logout; anything else, such as 2, goes to account login. The loginType field
                // is read when the task runs, not when it was created.
                String host;
                //the login type selects the endpoint
                if(loginType == 0) {
                    host = ApiRequest.autoLoginUrl;
                } else {
                    if(loginType == 3 || loginType == 4 || loginType == 1) {
                        host = ApiRequest.loginUrl;
                    } else if(loginType == SdkConstants.INVALID_VALUE){
                        host = ApiRequest.logoutUrl;
                    } else {
                        host = ApiRequest.accountLoginUrl;
                    }
                }

                // Returns the raw response string, and handleResponse treats null or empty as a
                // network failure.
                return ApiRequest.send(requestParams[0], host);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Runs on the UI thread, so handleResponse may touch dialogs, listeners and the
                // activity.
                handleResponse(result);
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //logout requests show no progress dialog
                if(loginType == 3 || loginType == 4 || loginType == 1 || loginType == 2 || loginType == 0) {
                    progressDialog.show();
                }
            }
        }.execute(requestParams);
    }

    private void handleResponse(String jsonStr){
        // Dismissed every time, including after a logout, for which it was never shown.
        progressDialog.dismiss();
        if(TextUtils.isEmpty(jsonStr)){
            if(loginType==SdkConstants.INVALID_VALUE){
                logoutListener.onLogoutFail(activity.getResources().getString(ResourceHelper.getStringId("ulu_no_network")));
            }else{
                loginListener.onLoginFail(activity.getResources().getString(ResourceHelper.getStringId("ulu_no_network")));
            }
        }else{
            try {
                userInfo = new JSONObject(jsonStr);
                // A response without a status defaults to 0 and takes the error branch.
                status = JsonHelper.getInt(userInfo, "status", 0);
                if (status == 200) {//login success without any error
                    // This reads the persisted type rather than the field. After logout the
                    // persisted type is -1, so the activity finishes only when binding is
                    // disabled.
                    if(SdkHelper.getLoginType() == 3 || SdkHelper.getLoginType() == 4 || SdkHelper.getLoginType() == 2){
                        activity.finish();
                    }else{
                        if(!SdkHelper.isBindEnabled()){
                            activity.finish();
                        }
                    }
                    // Auto login and logout run without a loading dialog (logout passes null), so
                    // only the other types dismiss one.
                    if(loginType != 0 && loginType != SdkConstants.INVALID_VALUE) {
                        loadingDialog.dismiss();
                    }
                    if(loginType == SdkConstants.INVALID_VALUE){
                        logoutListener.onLogoutSuccess();
                    }else{
                        loginListener.onLoginSuccess(SdkHelper.parseUser(loginType, userInfo)); //loginListener that's callback interface
                    }
                    // After a type 1 success with binding enabled, email binding starts using the
                    // same login listener.
                    if(SdkHelper.getLoginType() == 1){
                        if(SdkHelper.isBindEnabled()){//bid enabled
                            MITETORManager.getInstance().getmBidEmail().bindEmail(loginListener,SdkHelper.getLoginType());
                        }
                    }
                } else { //error code according to a fault
                    if(loginType==SdkConstants.INVALID_VALUE){//logout request
                        logoutListener.onLogoutFail(SdkHelper.getErrorMessage(status, activity));
                    }else if(loginType == 0) {
                        // logout() replaces the login listener, so keep it for the failure callback
                        ULULoginListener failedListener = loginListener;
                        // logout calls submitLogin, which sets loginType to -1 and sends a logout
                        // request whose outcome this empty listener ignores.
                        logout(new ULULogoutListener(){
                            @Override
                            public void onLogoutSuccess() {
                            }
                            @Override
                            public void onLogoutFail(String errorMsg) {
                            }
                        });
                        failedListener.onLoginFail(SdkHelper.getErrorMessage(status, activity));
                    } else {
                        loginListener.onLoginFail(SdkHelper.getErrorMessage(status, activity));
                    }
                }
            } catch (JSONException e) {
                // An unparsable body is reported with the same no-network message as an empty one.
                e.printStackTrace();
                if(loginType==SdkConstants.INVALID_VALUE){
                    logoutListener.onLogoutFail(activity.getResources().getString(ResourceHelper.getStringId("ulu_no_network")));
                }else{
                    loginListener.onLoginFail(activity.getResources().getString(ResourceHelper.getStringId("ulu_no_network")));
                }
            }
        }
    }
    /**
     * Clears the stored login data and sends a logout request
     * @param uluLogoutListener
     */
    public void logout(ULULogoutListener uluLogoutListener){//-1 is logout mode
        logoutListener=uluLogoutListener;
        // Read before it is overwritten, so the matching social provider can be signed out.
        int lastLoginType = SdkHelper.getLoginType();
        // Persisting -1 before the request lets handleResponse's stored-type check see a logout
        // rather than the previous login method.
        SdkHelper.setLoginType(SdkConstants.INVALID_VALUE);//put login type invalid
        //clear the login
        SdkHelper.setSession("");//clear session
        SdkHelper.setIp("");//clear ip
        SdkHelper.setUrl("");//clear url
        if(lastLoginType==3){
            LoginManager.getInstance().logOut();
        } else if(lastLoginType == 4){//4 is google Login
            // googleClient is null when googleLogin never ran on this instance, so a default
            // client is built just to sign out.
            if(googleClient == null) googleClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN);
            googleClient.signOut();
        }
        // Null listener and dialog are acceptable only because, for type -1, handleResponse calls
        // logoutListener and never touches loadingDialog.
        submitLogin(null,SdkConstants.INVALID_VALUE,"", "",null);

    }

    /**
     * Null until a Facebook or Google sign-in has completed on this instance.
     */
    public String getUserId(){
        return userId;
    }

}
