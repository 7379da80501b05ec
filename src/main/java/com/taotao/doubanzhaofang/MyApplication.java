/*
 * Application subclass that publishes itself through a static field, loads a native library, and
 * at startup logs the package signatures and stores a string returned by native code. Only in the
 * main process does it also set up TalkingData analytics and a background HandlerThread. The
 * static instance is assigned in the constructor, so getApplication and getContext work once the
 * application object exists. runOnWorkThread depends on initWorkThread having run, and that
 * happens only in the main process.
 */
package com.taotao.doubanzhaofang;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.taotao.logger.Logger;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class MyApplication extends Application {

    /**
     * The system property post.host overrides the address; without it the default mobile site is
     * used.
     */
    public static final String HOST = System.getProperty("post.host", "https://m.douban.com");

    private static MyApplication application;

    private HandlerThread workThread;
    private Handler workHandler;

    public String authKey;

    public String getAuthKey() {
        return authKey;
    }

    public static MyApplication getApplication() {
        return application;
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }

    public MyApplication() {
        Logger.v("before on create " + application);
        application = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.init(false);
        getSignature(this);
        // Relies on native-lib having been loaded by the static initializer below; the returned
        // string is kept in authKey for getAuthKey.
        authKey = stringFromJNI();
        Logger.e("=========onCreate=========");
        if (isMainProcess()) {
            initTalkingData();
            initWorkThread();
        }
    }

    private void initTalkingData() {
        TCAgent.LOG_ON = false;
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", "baidu");
        TCAgent.setReportUncaughtExceptions(true);
    }

    public native String stringFromJNI();

    static {
        System.loadLibrary("native-lib");
    }

    /**
     * 判断是否为本进程
     */
    private boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // Looks for the entry with this pid whose process name equals the package name; a
        // secondary process with a suffixed name such as package:remote does not match, so the
        // method returns false for it.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            Logger.v(" PROCESS : " + info.pid + " : " + info.processName);
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取app签名
     *
     * @param context 上下文
     */
    public String getSignature(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            //注意，这里是GET_SIGNATURES
            Signature[] signs = packageInfo.signatures;
            for (Signature sign : signs) {
                Log.d("TAG", "signature = " + sign.toCharsString());
            }
            // Returns the first signature as its hex char string; if the package cannot be found,
            // the exception is caught and null is returned.
            return signs[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 执行业务逻辑到工作线程
     */
    public void runOnWorkThread(Runnable runnable) {
        // Null runnables are ignored; workHandler exists only after initWorkThread, which onCreate
        // calls only in the main process.
        if (runnable != null) {
            workHandler.post(runnable);
        }
    }

    private void initWorkThread() {
        workThread = new HandlerThread("work thread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper()); // 这里调用了getLooper, 所以start一定要放在之前
    }

}
