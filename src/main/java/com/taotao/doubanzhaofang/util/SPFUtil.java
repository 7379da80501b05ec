/*
 * Reads and writes three app settings (default city, device registration flag and prompt state) in
 * the private SharedPreferences file named settings, reached through MyApplication's context. Each
 * value has a default for when nothing is stored yet.
 */
package com.taotao.doubanzhaofang.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.taotao.doubanzhaofang.MyApplication;
import com.taotao.doubanzhaofang.data.Prompt;

/**
 * The app's settings in SharedPreferences.
 */
public class SPFUtil {
    private static final String SPF_NAME = "settings";
    private static final String KEY_DEFAULT_CITY = "default_city";
    private static final String KEY_REGISTERED_DEVICE = "registered_device";
    private static final String KEY_PROMPT = "prompt";

    private static SharedPreferences getSPF() {
        // This is fetched on every call; the framework keeps one instance for each file name, so
        // the repeated lookups return the same object.
        return MyApplication.getContext().getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved city code, "021" (上海) when none is saved.
     */
    public static String getDefaultCity() {
        return getSPF().getString(KEY_DEFAULT_CITY, "021");
    }

    public static void putDefaultCity(String cityCode) {
        // apply writes to disk in the background, but a later get in the same process sees the new
        // value at once.
        getSPF().edit().putString(KEY_DEFAULT_CITY, cityCode).apply();
    }

    public static boolean isRegisteredDevice() {
        return getSPF().getBoolean(KEY_REGISTERED_DEVICE, false);
    }

    public static void setRegisterDevice(boolean registered) {
        getSPF().edit().putBoolean(KEY_REGISTERED_DEVICE, registered).apply();
    }

    /**
     * The saved prompt state, stored as Gson JSON; a new Prompt when none is saved.
     */
    public static Prompt getPrompt() {
        String json = getSPF().getString(KEY_PROMPT, null);
        // A missing key gives a new Prompt. Fields absent from the saved JSON keep the defaults
        // Gson leaves them.
        return json == null ? new Prompt() : new Gson().fromJson(json, Prompt.class);
    }

    public static void putPrompt(Prompt prompt) {
        getSPF().edit().putString(KEY_PROMPT, new Gson().toJson(prompt)).apply();
    }
}
