/*
 * Reads application meta-data settings and device facts: the IP address (Wi-Fi first, then any
 * other interface), the screen size and the locale. Missing data yields empty text or null rather
 * than an exception, as each method notes.
 */
package com.mitetor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

public class DeviceInfo {
    /** The application's meta-data value of key as text, "" when it is missing. */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Meta-data that is not a string comes back as its text, e.g. the integer 42 as "42".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The Wi-Fi address, or else the first non-loopback IPv4 address. */
    public static String getIpAddress(Context context) {
        String ip = getWifiIp(context);
        return ip != null ? ip : getLocalIpAddress();
    }

    /** null when not on Wi-Fi. */
    public static String getWifiIp(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        // 0 means no connection info or no address, so it is treated as not on Wi-Fi.
        if (ip == 0) {
            return null;
        }
        // WifiInfo holds the first octet in the low byte, e.g. 0x0100A8C0 gives 192.168.0.1.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /** The first non-loopback IPv4 address of the device, "" when it has none. */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, so
            // with several networks the first match wins.
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            SdkLogger.getInstance().e("DeviceInfo", "no network interfaces: " + e.getMessage());
        }
        return "";
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width then height in pixels, e.g. 1080*1920.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getLanguage(Context context) {
        Locale locale = Locale.getDefault();
        // A locale with no country gives a trailing underscore, e.g. en_.
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
