/*
 * Static device reads for the game side, most of them delegating to DeviceInfo and SdkHelper.
 * getNetworkType and getWifiIP go through the static mainActivity, which must be set before either
 * is called.
 */
package com.vellevo.jpzc.ewan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.mitetor.DeviceInfo;
import com.mitetor.SdkHelper;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** Device reads for the OnSDKInit message; mainActivity must be set first. */
public class DeviceInfoManager {
    public static MainActivity mainActivity;

    public static String getIMEI() {
        return SdkHelper.getImei();
    }

    /** The hardware address of the first non-loopback interface that shows one, "" when none does. */
    public static String getMacAddress() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = network.getHardwareAddress();
                // Loopback interfaces are skipped, as are interfaces that report no address or an
                // empty one.
                if (!network.isLoopback() && mac != null && mac.length > 0) {
                    StringBuilder text = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte becomes two uppercase hex digits, joined by colons. For
                        // example, bytes 0x02, 0xAB and 0xFF give 02:AB:FF, since Formatter treats
                        // a negative byte as unsigned.
                        text.append(text.length() == 0 ? "" : ":").append(String.format("%02X", b));
                    }
                    return text.toString();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getDeviceSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** WIFI or MOBILE for the active network, or NONE when not connected. */
    public static String getNetworkType() {
        // Reads through mainActivity, so it must be set first.
        ConnectivityManager connectivity = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return "NONE";
        }
        // Any connected network other than Wi-Fi, Ethernet included, reports MOBILE.
        return network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /** null when not on Wi-Fi. */
    public static String getWifiIP() {
        return DeviceInfo.getWifiIp(mainActivity);
    }

    public static String getLocalIpAddress() {
        return DeviceInfo.getLocalIpAddress();
    }
}
