/*
 * Checks a runtime permission and, when it is missing, starts the system request, whose answer
 * arrives later in the activity.
 */
package com.taotao.doubanzhaofang.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class PermissionUtil {

    /**
     * True when storage may be written. Otherwise asks for it with request code 200, which the
     * activity's onRequestPermissionsResult reads, and returns false.
     */
    public static boolean CHECK_WRITE_EXTERNAL_STORAGE(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous, so false here means not granted yet. The caller repeats its
        // action from onRequestPermissionsResult once the user agrees.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        return false;
    }
}
