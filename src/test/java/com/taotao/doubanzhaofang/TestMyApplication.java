/*
 * Subclasses MyApplication for the test runtime: it writes a one-element signature array into the
 * package info Robolectric keeps for the app, then hands over to the parent's startup, so the
 * signature is present when that startup reads it.
 */
package com.taotao.doubanzhaofang;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.Shadows;

/**
 * The host's part under Robolectric, which creates this class in place of the manifest's
 * MyApplication. A device gives every installed package a signature, which MyApplication.onCreate
 * reads; Robolectric's package has none, so one is added before onCreate runs.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        PackageInfo info = Shadows.shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{new Signature("30820122300d06092a864886f70d0101")};
        super.onCreate();
    }
}
