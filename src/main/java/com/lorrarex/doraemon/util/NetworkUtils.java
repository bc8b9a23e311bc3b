/*
 * Static checks of connectivity and Wi‑Fi state through the ConnectivityManager and WifiManager
 * system services.
 */
package com.lorrarex.doraemon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 判断网络
 */
public final class NetworkUtils {

    /**
     * 检查网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cmgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = null;
        // Any exception from the lookup is logged and treated as no network.
        try {
            net = cmgr.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return net != null && net.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cmgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = null;
        try {
            // Asks for the Wi‑Fi network only, so a connection over mobile data alone returns
            // false.
            net = cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return net != null && net.isConnected();
    }

    /**
     * wifi 是否已关闭
     */
    public static boolean isWifiDisabled(Context context) {

        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Only the fully disabled state counts; disabling, enabling or unknown states return
        // false.
        return wifiMgr.getWifiState() == WifiManager.WIFI_STATE_DISABLED;
    }

}
