/*
 * A central singleton that the game calls for lifecycle hooks, init, login, logout, Google Play
 * pay, role updates, the user center and customer service. ULUattachBaseContext must run first: it
 * keeps the context that ResourceHelper and SdkHelper read through and sets the server URLs. Every
 * SDK screen opens from the kept game activity. The package-private fields are filled by
 * LoginActivity and read by BindEmail and thirdLogin, so those flows need that screen to have been
 * created.
 */
package com.mitetor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

/** The SDK's entry point: the game's lifecycle hooks, init, login, logout, pay and the user center. */
public class MITETORManager {
    /**
     * The request code that ties the permission answer back to a pending init.
     */
    private static final int PHONE_STATE_REQUEST = 1001;
    private static MITETORManager instance;

    /**
     * Set only by ULUattachBaseContext and null before it. Every resource lookup and stored read
     * goes through it.
     */
    Context context;
    Activity loginScreen;
    LoginController controller;
    Dialog loginDialog;
    int thirdLoginType;
    ULULoginListener loginListener;
    ULULogoutListener logoutListener;

    private Activity gameActivity;
    /**
     * The init listener waiting on the READ_PHONE_STATE request. It is cleared once answered, so a
     * repeated result does not answer twice.
     */
    private ULUInitListener pendingInit;
    private ULULogoutListener userCenterLogoutListener;
    private ULURole role;
    private final BindEmail bindEmail = new BindEmail();

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized MITETORManager getInstance() {
        if (instance == null) {
            instance = new MITETORManager();
        }
        return instance;
    }

    /** Keeps the context that stored state and resources are read from. */
    public void ULUattachBaseContext(Context base) {
        context = base;
        ApiRequest.setServerUrl(DeviceInfo.getMetaData(base, "ulu_server_url"));
    }

    /** Keeps the game activity that the SDK's screens open from. */
    public void ULUOnCreat(Activity activity) {
        gameActivity = activity;
    }

    public void ULUOnStart(Activity activity) {
    }

    public void ULUOnResume(Activity activity) {
        gameActivity = activity;
    }

    public void ULUOnPause(Activity activity) {
    }

    public void ULUOnStop(Activity activity) {
    }

    public void ULUOnDestory(Activity activity) {
        // Only the kept activity is dropped. Destroying an older activity after a newer one
        // resumed leaves the newer one in place.
        if (gameActivity == activity) {
            gameActivity = null;
        }
    }

    /**
     * Fails on an empty app id. Asks for READ_PHONE_STATE (for IMEI and IMSI) when it is not granted and
     * answers once the request comes back, granted or not; answers at once when it is granted.
     */
    public void init(Activity activity, String appId, ULUInitListener listener) {
        gameActivity = activity;
        if (TextUtils.isEmpty(appId)) {
            listener.onInitFail(activity.getString(ResourceHelper.getStringId("ulu_init_no_app_id")));
            return;
        }
        // The app id is kept in memory only, not in the stored prefs.
        SdkHelper.setClientId(appId);
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            listener.onInitSuccess();
        } else {
            pendingInit = listener;
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_STATE_REQUEST);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read: a pending init is answered with success whether or not the
        // permission was granted. Other request codes are ignored.
        if (requestCode == PHONE_STATE_REQUEST && pendingInit != null) {
            ULUInitListener listener = pendingInit;
            pendingInit = null;
            listener.onInitSuccess();
        }
    }

    public void ULUOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any login screen has created a controller are dropped.
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Opens the SDK login screen: auto login with a stored session, else the login form. */
    public void login(ULULoginListener listener) {
        loginListener = listener;
        // Needs a game activity from init, ULUOnCreat or ULUOnResume.
        gameActivity.startActivity(new Intent(gameActivity, LoginActivity.class));
    }

    /** Opens the SDK screen that logs out at the SDK server and clears the stored session. */
    public void logout(ULULogoutListener listener) {
        logoutListener = listener;
        gameActivity.startActivity(new Intent(gameActivity, LoginActivity.class).putExtra(LoginActivity.EXTRA_LOGOUT, true));
    }

    /** Submits the Facebook (3) or Google (4) sign-in that just came back, on the login screen's controller. */
    public void thirdLogin() {
        // Uses the type stored by the form's Facebook or Google button and the form dialog kept by
        // showForm. The controller must already exist.
        controller.submitLogin(loginListener, thirdLoginType, "", "", loginDialog);
    }

    public BindEmail getmBidEmail() {
        return bindEmail;
    }

    public void uluGooglePay(final ULUOrder order, ULURole role, final ULUPayListenter listener) {
        BillingClient.launchBillingFlow(gameActivity, order.getProductId(), order.getProductName(),
                order.getProductPrice(), order.getCpOrderId(), order.getExtrasParams(),
                new BillingClient.PurchaseListener() {
                    @Override
                    public void onPurchaseResult(boolean paid, String message) {
                        // The order's cpOrderId goes back with either answer, with the billing
                        // message as its text.
                        if (paid) {
                            listener.onPaySuccess(order.getCpOrderId(), message);
                        } else {
                            listener.onPayFail(order.getCpOrderId(), message);
                        }
                    }
                });
    }

    public void updateRoleInfo(boolean isUpdate, ULURole role) {
        this.role = role;
    }

    public void setUluLogoutListener(ULULogoutListener listener) {
        userCenterLogoutListener = listener;
    }

    /** A dialog over the game with the uid, login type and role, and a switch-account button that logs out. */
    public void enterUserCenter() {
        final Dialog dialog = new Dialog(gameActivity);
        dialog.setContentView(ResourceHelper.getIdentifier("ulu_user_center", "layout"));
        // A null role shows -; otherwise the line reads, e.g., Hero (r1, Lv 10, VIP 2) S1 #1001.
        String roleText = role == null ? "-" : role.getRoleName() + " (" + role.getRoleId() + ", Lv " + role.getRoleLevel()
                + ", VIP " + role.getVipLevel() + ") " + role.getServerName() + " #" + role.getServerId();
        ((TextView) dialog.findViewById(ResourceHelper.getIdentifier("ulu_user_info", "id"))).setText(gameActivity.getString(
                ResourceHelper.getStringId("ulu_user_info"), SdkHelper.getUid(), SdkHelper.getLoginType(), roleText));
        dialog.findViewById(ResourceHelper.getIdentifier("ulu_switch_account", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Switching account is a full SDK logout, reported to the listener given to
                // setUluLogoutListener.
                logout(userCenterLogoutListener);
            }
        });
        dialog.show();
    }

    /** Opens the ulu_service_url setting with the uid and the kept role as query parameters. */
    public void openCustomerService() {
        // The parameters are added to any query the setting already carries. uid is always
        // present; the role fields appear only while a role is kept.
        Uri.Builder uri = Uri.parse(DeviceInfo.getMetaData(context, "ulu_service_url")).buildUpon()
                .appendQueryParameter("uid", SdkHelper.getUid());
        if (role != null) {
            uri.appendQueryParameter("role_id", role.getRoleId())
                    .appendQueryParameter("role_name", role.getRoleName())
                    .appendQueryParameter("server_id", role.getServerId());
        }
        gameActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
    }
}
