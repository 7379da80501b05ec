/*
 * Starts ACTION_VIEW intents from an activity: a market link built from this app's package name,
 * or any URL for a browser.
 */
package com.lanlerio.rr.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 打开系统的应用市场或浏览器
 */
public class StartSystemActivityUtil {

    /**
     * Opens this app's page in a store app; a Toast tells when no app can take the market link.
     */
    public static void openMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openBrowser(Activity activity, String url) {
        // Unlike openMarket, this method does not catch ActivityNotFoundException, so that
        // exception reaches the caller when no app can open the URL.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
