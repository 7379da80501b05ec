package com.meituan.android.walle;

import android.content.Context;

/**
 * Stand-in for the channel reader, which reads the channel written into the installed package. No
 * package built here carries one, so it answers null.
 */
public class WalleChannelReader {
    public static String getChannel(Context context) {
        return null;
    }
}
