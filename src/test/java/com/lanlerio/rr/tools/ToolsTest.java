/*
 * Robolectric checks of small helpers in this package. They cover relative-time formatting,
 * swapping a view for a progress bar and restoring it, a device UUID that survives clearing its
 * static cache, MD5 hex digests, and the fallbacks when no app store or network is present.
 */
package com.lanlerio.rr.tools;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void timeDifferentialTiers() {
        long now = System.currentTimeMillis();
        // Thirty seconds ago gives the first tier, and exactly sixty seconds gives the one-minute
        // text, so the minute tier starts at 60000 ms.
        assertEquals("刚刚", DateFormatUtil.formatTimeDifferential(now - 30000, "MM-dd HH:mm"));
        assertEquals("1分钟前", DateFormatUtil.formatTimeDifferential(now - 60000, "MM-dd HH:mm"));
        // A null pattern is accepted when the difference is three hours.
        assertEquals("3小时前", DateFormatUtil.formatTimeDifferential(now - 3 * 3600000 - 9000, null));
        long day = now - 86400000;
        // At exactly one day the result is no longer relative: the time is formatted with the
        // given pattern in the default locale and time zone.
        assertEquals(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(day)),
                DateFormatUtil.formatTimeDifferential(day, "MM-dd HH:mm"));

        // The time string is written in UTC two days and nine seconds back, and the test relies on
        // the string overload reading it in the same zone. In another zone, the offset could drop
        // the difference to one day.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String twoDays = utc.format(new Date(now - 2 * 86400000 - 9000));
        assertEquals("2天前", DateFormatUtil.formatTimeDifferential(twoDays, "yyyy-MM-dd HH:mm:ss", null));
        // Text that fails to parse comes back unchanged, even with a null pattern.
        assertEquals("bad", DateFormatUtil.formatTimeDifferential("bad", null, null));
    }

    @Test
    public void replaceCoverAndBackKeepIndex() {
        LinearLayout parent = new LinearLayout(context);
        View src = new View(context);
        parent.addView(new View(context));
        parent.addView(src);
        parent.addView(new View(context));
        ReplaceView replace = new ReplaceView();

        // Replacing takes the view out of its parent and puts a ProgressBar at the same index 1.
        // back() returns the original view to that index, with the child count unchanged at 3.
        replace.replacceWidthProgressBarSamll(src, context);
        assertTrue(parent.getChildAt(1) instanceof ProgressBar);
        assertNull(src.getParent());
        replace.back();
        assertSame(src, parent.getChildAt(1));
        assertEquals(3, parent.getChildCount());

        // Covering instead puts a FrameLayout at the view's index, holding the view first and the
        // ProgressBar after it, drawn on top.
        replace.coverWidthProgressBarLarge(src, context);
        FrameLayout container = replace.getContainer();
        assertSame(container, parent.getChildAt(1));
        assertSame(src, container.getChildAt(0));
        assertTrue(container.getChildAt(1) instanceof ProgressBar);
        replace.back();
        assertSame(src, parent.getChildAt(1));
        assertEquals(3, parent.getChildCount());
        assertTrue(replace.isBack());
    }

    @Test
    public void deviceUuidIsStable() {
        // Clearing the static field before each call means the second call cannot reuse the first
        // result in memory, yet it must still produce the same id.
        DeviceUuidFactory.uuid = null;
        String id = DeviceUuidFactory.getDeviceUUID(context);
        DeviceUuidFactory.uuid = null;
        assertEquals(id, DeviceUuidFactory.getDeviceUUID(context));
    }

    @Test
    public void md5IsLowerHex() throws Exception {
        // The expected digests are 32 lowercase hex characters. The second input mixes ASCII with
        // a CJK character, so it also fixes the text encoding used before hashing.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Tools.makeMD5String(""));
        assertEquals("1fd3abc0112757832e6fd9e94b46226f", Tools.makeMD5String("DID:中"));
        byte[] body = new byte[10000];
        Arrays.fill(body, (byte) 'a');
        // A 10000-byte stream of 'a' checks the overload that reads its input from a stream.
        assertEquals("0d0c9c4db6953fee9e03f528cafd7d3e", Tools.makeMD5(new ByteArrayInputStream(body)));
    }

    @Test
    public void noStoreOrNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // checkActivities(true) makes startActivity throw when no activity matches, so openMarket
        // has to take its fallback and show the Toast. It is switched off again afterwards so
        // later code is unaffected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        StartSystemActivityUtil.openMarket(activity);
        assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the name is "NONE" rather than null or an exception.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NONE", NetWorkUtils.getNetworkTypeName(context));
    }
}
