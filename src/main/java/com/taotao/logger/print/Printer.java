/*
 * Maps a numeric level to the matching android.util.Log call.
 */
package com.taotao.logger.print;

import android.util.Log;

public class Printer {

    /**
     * Flags 1 to 6 select verbose, debug, info, warn, error and wtf in that order; any other flag
     * prints nothing.
     */
    static void print(int flag, String tag, String msg) {
        switch (flag) {
            case 1:
                Log.v(tag, msg);
                break;
            case 2:
                Log.d(tag, msg);
                break;
            case 3:
                Log.i(tag, msg);
                break;
            case 4:
                Log.w(tag, msg);
                break;
            case 5:
                Log.e(tag, msg);
                break;
            case 6:
                Log.wtf(tag, msg);
                break;
            default:
                break;
        }
    }

}
