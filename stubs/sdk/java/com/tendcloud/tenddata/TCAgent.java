package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's TCAgent, which is not served here. It sends nothing: it logs
 * each call, when LOG_ON is set.
 */
public class TCAgent {
    private static final String TAG = "TCAgent";

    public static boolean LOG_ON = true;

    public static void init(Context context, String appId, String channel) {
        log("init appId = " + appId + " channel = " + channel);
    }

    /**
     * The flag is only logged; the real SDK reports uncaught exceptions when it is true.
     */
    public static void setReportUncaughtExceptions(boolean report) {
        log("setReportUncaughtExceptions " + report);
    }

    public static void onEvent(Context context, String id, String label) {
        log("onEvent " + id + " : " + label);
    }

    private static void log(String msg) {
        if (LOG_ON) {
            Log.i(TAG, msg);
        }
    }
}
