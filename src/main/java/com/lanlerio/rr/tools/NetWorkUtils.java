/*
 * Asks ConnectivityManager for the active network and returns its type name.
 */
package com.lanlerio.rr.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtils {

    /**
     * The active network's type name, such as "WIFI" or "MOBILE"; "NONE" without one. It goes
     * into a request header, so it stays ASCII.
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which becomes NONE.
        return info == null ? "NONE" : info.getTypeName();
    }
}
