/*
 * Both public methods go through openInDouban. It completes relative links with MyApplication.HOST
 * and sends an ACTION_VIEW intent, limited to the site's app when getPackageInfo finds it
 * installed.
 */
package com.taotao.doubanzhaofang.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.taotao.doubanzhaofang.MyApplication;

import org.jsoup.helper.StringUtil;

/**
 * Opens pages of the post site: in the site's own app when it is installed, else in a browser.
 */
public class DouBanUtil {

    private static final String SITE_APP_PACKAGE = "com.douban.frodo";

    public static void openTopicInDouban(String housingUrl, Context context) {
        openInDouban(housingUrl, context);
    }

    public static void openUserPageInDouban(String url, Context context) {
        openInDouban(url, context);
    }

    /**
     * A blank url does nothing; a relative one ("/group/topic/1/") gets MyApplication.HOST in front.
     */
    private static void openInDouban(String url, Context context) {
        if (StringUtil.isBlank(url)) {
            return;
        }
        // Any url that starts with http, https included, is used as it is.
        if (!url.startsWith("http")) {
            url = MyApplication.HOST + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.getPackageManager().getPackageInfo(SITE_APP_PACKAGE, 0);
            // setPackage limits the intent to that app. Without it, the system chooses among all
            // apps that can view the link.
            intent.setPackage(SITE_APP_PACKAGE);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: any browser takes the link
        }
        // No ActivityNotFoundException is caught, so it reaches the caller when no app takes the
        // link.
        context.startActivity(intent);
    }
}
