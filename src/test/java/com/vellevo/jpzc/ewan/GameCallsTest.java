/*
 * Checks MainActivity's calls other than login: payment, customer service, AppsFlyer and Facebook
 * events, the clipboard, the community screen, pay state and toasts. Each test launches with the
 * phone-state permission granted and makes the call as Unity would. It then asserts on what the
 * call leaves behind: lines in the Android log under a library's tag, messages that reach
 * UnityPlayer, a started Intent or a toast. The payment test also calls
 * MITETORManager.uluGooglePay directly and flips BillingClient.setPaidForTest to reach both
 * listener branches.
 */
package com.vellevo.jpzc.ewan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.mitetor.MITETORManager;
import com.mitetor.ULUOrder;
import com.mitetor.ULUPayListenter;
import com.mitetor.ULURole;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GameCallsTest extends UnityTestBase {
    /**
     * Order fields with no braces and no price, so each SDKPay call can put its own price in front
     * and close the object. The "param" value shows up as the billing extras and "sdkProductId" as
     * productId, as the log checks below expect.
     */
    private static final String ORDER = "\"productName\":\"Gems\",\"num\":1,\"roleID\":5,\"serverID\":3,"
            + "\"param\":\"cp-1|x\",\"sdkProductId\":\"gems_10\",\"roleName\":\"Hero\",\"serverName\":\"S3\"";

    @Test
    public void payHandsTheOrderToBillingWhichAnswersUnpaid() throws Exception {
        launch(true);
        // SDKPay is called from a thread other than the main one. After join, idling the main
        // looper runs anything those calls posted there, so the Billing lines exist before they
        // are checked.
        Thread unity = new Thread(() -> {
            main.SDKPay("{\"price\":10," + ORDER + "}");
            main.SDKPay("{\"price\":9.99," + ORDER + "}");
        });
        unity.start();
        unity.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The whole-number price 10 is logged as 10.0 because BillingClient takes the price as a
        // double. The trailing space ends the value, so a longer number that begins the same would
        // not match.
        assertTrue(logged("Billing", "productId=gems_10 productName=Gems price=10.0 "));
        assertTrue(logged("Billing", "price=9.99 "));
        assertTrue(logged("Billing", "extras=cp-1|x"));

        ULUOrder order = new ULUOrder();
        order.setCpOrderId("cp-9");
        String[] result = new String[1];
        ULUPayListenter listener = new ULUPayListenter() {
            @Override
            public void onPaySuccess(String orderID, String msg) {
                result[0] = "paid " + orderID;
            }

            @Override
            public void onPayFail(String orderID, String msg) {
                result[0] = "failed " + orderID;
            }
        };
        // BillingClient answers unpaid by default, so this first call must reach onPayFail,
        // carrying the order's cp order id.
        MITETORManager.getInstance().uluGooglePay(order, new ULURole(), listener);
        assertEquals("failed cp-9", result[0]);
        // setPaidForTest sets static state shared by every test. It is turned off again before the
        // assertion, so a failing check cannot leave later tests answered as paid.
        BillingClient.setPaidForTest(true);
        MITETORManager.getInstance().uluGooglePay(order, new ULURole(), listener);
        BillingClient.setPaidForTest(false);
        assertEquals("paid cp-9", result[0]);
    }

    @Test
    public void customerServiceOpensWithTheCollectedRole() throws Exception {
        launch(true);
        // The role given to SDKCollectData is what SDKStartService puts into the service URI. No
        // one has logged in here, so uid is expected as an empty query value.
        main.SDKCollectData("{\"roleLevel\":3,\"roleName\":\"Mage\",\"serverName\":\"S1\",\"serverID\":1,\"roleID\":77}");
        main.SDKStartService();
        // The next started activity must be the customer-service view; getNextStartedActivity also
        // removes it from Robolectric's queue.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertEquals("/service", uri.getPath());
        assertEquals("77", uri.getQueryParameter("role_id"));
        assertEquals("Mage", uri.getQueryParameter("role_name"));
        assertEquals("", uri.getQueryParameter("uid"));
    }

    @Test
    public void appsFlyerEventTakesStringValueThenIntValue() throws Exception {
        launch(true);
        // When both stringValue and intValue are present, stringValue wins ("ten"). With only
        // intValue, the number is sent ("250"). A non-numeric intValue is expected to give 0
        // instead of failing the call.
        main.AFSDKSendEvent("{\"activityName\":\"level_up\",\"stringValue\":\"ten\",\"intValue\":10}");
        assertTrue(logged("AppsFlyer", "trackEvent level_up {value=ten}"));
        main.AFSDKSendEvent("{\"activityName\":\"gold\",\"intValue\":250}");
        assertTrue(logged("AppsFlyer", "trackEvent gold {value=250}"));
        main.AFSDKSendEvent("{\"activityName\":\"bad\",\"intValue\":\"x1\"}");
        assertTrue(logged("AppsFlyer", "trackEvent bad {value=0}"));
    }

    @Test
    public void facebookEventsAndThePurchaseWithItsPrice() throws Exception {
        launch(true);
        main.FBSDKSendEvent("{\"activityName\":\"tutorial\"}");
        assertTrue(logged("FacebookAppEvents", "logEvent tutorial"));
        // A purchase event turns its intValue into price and adds fb_currency KRW. The parameters
        // are logged sorted by key, so fb_currency comes first in the expected text.
        main.FBSDKSendEvent("{\"activityName\":\"in_app_purchase\",\"intValue\":1100}");
        assertTrue(logged("FacebookAppEvents", "logEvent in_app_purchase {fb_currency=KRW, price=1100}"));
    }

    @Test
    public void clipboardCommunityPayStateAndToast() throws Exception {
        launch(true);
        // Pasting before anything was copied still answers Unity, with an empty text.
        main.PasteText();
        assertEquals("", lastMessage("OnSDKCallBack").getString("text"));
        main.CopyText("{\"text\":\"invite-code 42\"}");
        main.PasteText();
        assertEquals("OnPaste", lastMessage("OnSDKCallBack").getString("func"));
        assertEquals("invite-code 42", lastMessage("OnSDKCallBack").getString("text"));
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri(null, Uri.parse("content://photos/1")));
        // A clip that holds only a content URI and no text also pastes as empty text.
        main.PasteText();
        assertEquals("", lastMessage("OnSDKCallBack").getString("text"));

        main.YouLuSDKCommunity();
        assertTrue(logged("Glink", "startHome"));
        // The whole JSON string is compared, so OnSDKPay must send exactly func and stateCode, in
        // that order, with no other field.
        main.OnSDKPay(3);
        assertEquals("{\"func\":\"OnSDKPay\",\"stateCode\":3}", lastMessage("OnSDKCallBack").toString());
        main.ShowToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }
}
