/*
 * Reads the screen width and height in pixels and the density factor from the context's
 * DisplayMetrics on each call, and keeps nothing.
 */
package com.lanlerio.rr.tools;

import android.content.Context;

/**
 * 屏幕信息，取自 context 的 DisplayMetrics
 */
public class DeviceInfoUtil {

    public static int getSCREEN_WIDTH(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getSCREEN_HEIGHT(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDENSITY(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
