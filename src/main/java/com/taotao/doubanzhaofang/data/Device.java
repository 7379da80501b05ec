/*
 * Request body for device registration. Gson serializes the private id and deviceId fields and the
 * nested DeviceInfo, whose public field names become the JSON keys exactly as written.
 * setDeviceInfo fills DeviceInfo from the application context, the ActivityManager and Build
 * constants, so it must be called before the object is sent. Otherwise deviceInfo stays null, and
 * Gson's default settings drop it from the JSON.
 */
package com.taotao.doubanzhaofang.data;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.lanlerio.rr.tools.DeviceInfoUtil;
import com.taotao.doubanzhaofang.MyApplication;

import java.util.Arrays;

// 注册device 传的参数  device

public class Device {

    private String id;
    private String deviceId;
    private DeviceInfo deviceInfo;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Takes no argument. Each call replaces deviceInfo with a fresh snapshot read from the running
     * device, and it needs MyApplication's context to be available.
     */
    public void setDeviceInfo() {
        Context context = MyApplication.getContext();
        this.deviceInfo = new DeviceInfo();
        deviceInfo.SCREEN_HEIGHT = DeviceInfoUtil.getSCREEN_HEIGHT(context);
        deviceInfo.SCREEN_WIDTH = DeviceInfoUtil.getSCREEN_WIDTH(context);
        deviceInfo.DENSITY = DeviceInfoUtil.getDENSITY(context);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The memory classes are the per-app heap limits the system reports, in megabytes.
        deviceInfo.LARGE_MEMORY_CLASS = activityManager.getLargeMemoryClass();
        deviceInfo.MEMORY_CLASS = activityManager.getMemoryClass();
        deviceInfo.BUILD_ID = Build.ID;
        deviceInfo.BRAND = Build.BRAND;
        deviceInfo.MODEL = Build.MODEL;
        deviceInfo.RELEASE = Build.VERSION.RELEASE;
        deviceInfo.SDK_INT = Build.VERSION.SDK_INT;
        deviceInfo.INCREMENTAL = Build.VERSION.INCREMENTAL;
        deviceInfo.BOARD = Build.BOARD;
        deviceInfo.PRODUCT = Build.PRODUCT;
        deviceInfo.DEVICE = Build.DEVICE;
        deviceInfo.FINGERPRINT = Build.FINGERPRINT;
        deviceInfo.TIME = Build.TIME;
        deviceInfo.DISPLAY = Build.DISPLAY;
        deviceInfo.MANUFACTURER = Build.MANUFACTURER;
        deviceInfo.CPU_ABI = Build.CPU_ABI;
        deviceInfo.CPU_ABI2 = Build.CPU_ABI2;
        // SUPPORTED_ABIS exists only from API 21; on older devices the field stays null.
        // Arrays.toString stores it as one string such as [arm64-v8a, armeabi-v7a].
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            deviceInfo.SUPPORTED_ABIS = Arrays.toString(Build.SUPPORTED_ABIS);
        }
        deviceInfo.SERIAL = Build.SERIAL;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public static class DeviceInfo {

        public int SCREEN_HEIGHT;
        public int SCREEN_WIDTH;
        public float DENSITY;
        public int LARGE_MEMORY_CLASS;
        public int MEMORY_CLASS;

        public String BUILD_ID;
        public String BRAND;
        public String MODEL;
        public String RELEASE;
        public int SDK_INT;
        public String INCREMENTAL;
        public String BOARD;
        public String PRODUCT;
        public String DEVICE;
        public String FINGERPRINT;
        public long TIME;
        public String DISPLAY;
        public String MANUFACTURER;
        public String CPU_ABI;
        public String CPU_ABI2;
        public String SUPPORTED_ABIS;
        public String SERIAL;

    }
}
