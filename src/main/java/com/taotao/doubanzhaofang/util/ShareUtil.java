/*
 * Sends an image file to another app through an ACTION_SEND intent. The three named entry points
 * each fix a package and activity class and pass them to shareToApp. shareToApp first checks that
 * the package is installed, then builds the intent with buildImageIntent and pins it to that exact
 * component. shareToMore sends the same intent without a target, through the system chooser, so
 * any app that accepts images can take it.
 */
package com.taotao.doubanzhaofang.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * Sends a picture to a sharing app's share screen, or to a chooser.
 */
public class ShareUtil {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /**
     * Uses the same package as intentShareToWeichat but a different target activity class. appName
     * is only ever used in the not-installed Toast, never in the intent.
     */
    public static void intentShareToWeichatMoment(String imagePath, String title, Context context) {
        shareToApp(imagePath, title, context, WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信");
    }

    public static void intentShareToWeichat(String imagePath, String title, Context context) {
        shareToApp(imagePath, title, context, WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI", "微信");
    }

    public static void intentShareToQQ(String imagePath, String title, Context context) {
        shareToApp(imagePath, title, context, QQ_PACKAGE, "com.tencent.mobileqq.activity.JumpActivity", "QQ");
    }

    public static void shareToMore(String imagePath, String title, Context context) {
        // The title is used twice: as the EXTRA_TEXT of the shared intent and as the chooser's
        // heading.
        context.startActivity(Intent.createChooser(buildImageIntent(imagePath, title), title));
    }

    /**
     * A Toast names the app when it is not installed, and nothing is sent.
     */
    private static void shareToApp(String imagePath, String title, Context context,
                                   String packageName, String className, String appName) {
        try {
            // getPackageInfo is called only for its exception. A missing package throws
            // NameNotFoundException, which ends the share before startActivity is asked to launch
            // a component that cannot resolve.
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, "未安装" + appName, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = buildImageIntent(imagePath, title);
        intent.setComponent(new ComponentName(packageName, className));
        context.startActivity(intent);
    }

    private static Intent buildImageIntent(String imagePath, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The image goes as a file: Uri built straight from the raw path, and the path is not
        // checked for existence here. EXTRA_TEXT then carries the title alongside it.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        intent.putExtra(Intent.EXTRA_TEXT, title);
        return intent;
    }
}
