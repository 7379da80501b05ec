/*
 * Robolectric tests that start MainActivity against the StandInServer from TestBackend.start() and
 * inspect the requests it recorded. They cover device registration until an answer arrives, the
 * update dialog and its buttons, the Authorizations and version headers, and paging through one
 * line's feed. await returns whether its condition became true. idleFor comes before checks that
 * something did not happen.
 */
package com.taotao.doubanzhaofang;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belnonor.lightadapter.LightAdapter;
import com.google.gson.Gson;
import com.ta.utdid2.device.UTDevice;
import com.taotao.doubanzhaofang.data.House;
import com.taotao.doubanzhaofang.util.SPFUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import stub.StandInServer;

import static com.taotao.doubanzhaofang.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device registration, the version check and request signing (JOBS.md 6-8), and the backend's
 * answers to the feed's requests, each through a launch of MainActivity against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
    /**
     * A new server per test from setUp. Its failures, data and request log are what each test
     * drives and reads.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    private void launch() throws Exception {
        // Counting /version GETs before the launch lets the wait below prove that this launch's
        // startup requests were sent.
        int versions = server.requests("GET", "/version").size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(await(() -> server.requests("GET", "/version").size() > versions));
    }

    @Test
    public void registersTheDeviceUntilAnAnswerCame() throws Exception {
        // An entry in failures makes the path fail. With 0 as its value, registration still gets
        // no usable answer, so the app must not mark the device registered.
        server.failures.put("/devices", 0);
        launch();
        TestBackend.idleFor(500);
        assertFalse(server.requests("POST", "/devices").isEmpty());
        assertFalse(SPFUtil.isRegisteredDevice());

        // Once the failures are cleared, the next launch gets an answer. The flag is then set, and
        // the server holds the device under its utdid with a deviceInfo that includes MODEL.
        server.failures.clear();
        launch();
        assertTrue(await(SPFUtil::isRegisteredDevice));
        String id = UTDevice.getUtdid(RuntimeEnvironment.getApplication());
        assertTrue(server.devices.get(id).getAsJsonObject("deviceInfo").has("MODEL"));

        // A third launch with the flag set sends no further POST /devices.
        int posts = server.requests("POST", "/devices").size();
        launch();
        TestBackend.idleFor(500);
        assertEquals(posts, server.requests("POST", "/devices").size());
    }

    @Test
    public void showsTheVersionDialogWhenAnUpdateIsDue() throws Exception {
        // This versionCode equals the Version-Code header the app sends, asserted in
        // signsEveryRequest, so no dialog appears. The next value up makes an update due.
        server.data.version.addProperty("versionCode", 17061201);
        launch();
        TestBackend.idleFor(500);
        assertNull(ShadowDialog.getLatestDialog());

        server.data.version.addProperty("versionCode", 17061202);
        Dialog dialog = showDialog();
        assertEquals("版本更新：2.2.0", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        TextView later = (TextView) dialog.findViewById(R.id.dialog_negative);
        assertEquals("下次", later.getText().toString());
        // The negative button only dismisses the dialog.
        later.performClick();
        assertFalse(dialog.isShowing());

        dialog = showDialog();
        // The positive button dismisses the dialog and opens downloadUrl with ACTION_VIEW.
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.data.version.get("downloadUrl").getAsString(), intent.getDataString());

        // With forceUpdate, the negative button is gone, and neither the positive button nor back
        // closes the dialog.
        server.data.version.addProperty("forceUpdate", true);
        dialog = showDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_negative).getVisibility());
        dialog.findViewById(R.id.dialog_positive).performClick();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    private Dialog showDialog() throws Exception {
        // Keeping the previous dialog lets the wait detect a newly shown one even when an earlier
        // step left a dialog behind.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != before));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void signsEveryRequest() throws Exception {
        launch();
        assertTrue(await(() -> server.requests("POST", "/devices").size() > 0));
        String key = MyApplication.getApplication().getAuthKey();
        String did = UTDevice.getUtdid(RuntimeEnvironment.getApplication());
        for (StandInServer.Request r : new StandInServer.Request[]{server.requests("GET", "/version").get(0),
                server.requests("POST", "/devices").get(0)}) {
            // The decoded header joins four parts: a 10-digit timestamp, the MD5 of key + "DID:" +
            // did + ",TS:" + ts + ",URL:" + server url + path, the MD5 of the body when there is
            // one, and the device id. A bodiless GET therefore gives 10 + 32 characters before the
            // id.
            String auth = new String(Base64.getDecoder().decode(r.headers.getFirst("Authorizations")), StandardCharsets.UTF_8);
            String ts = auth.substring(0, 10);
            // The timestamp is in seconds and must lie within 60 of the test's clock.
            assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(ts)) < 60);
            assertEquals(ts + md5(key + "DID:" + did + ",TS:" + ts + ",URL:" + server.url() + r.uri)
                    + (r.body.isEmpty() ? "" : md5(r.body)) + did, auth);
            assertEquals("2.1.1", r.headers.getFirst("Version-Name"));
            assertEquals("17061201", r.headers.getFirst("Version-Code"));
            // The User-Agent must be bracketed: Android, one word, the literal null and the
            // default locale, separated by semicolons.
            assertTrue(r.headers.getFirst("User-Agent").matches("\\[Android;\\w+;null;" + Locale.getDefault() + "]"));
        }
    }

    @Test
    public void feedRequestsGetTheLinesHousesNewestFirstPageByPage() throws Exception {
        List<StandInServer.House> houses = server.data.houses.get("021");
        Gson gson = new Gson();
        // Adds 23 copies of the first house, copy i being (i + 1) minutes older than it. Copy 0 is
        // 60000 ms older, copy 22 is 1380000 ms older, giving more rows than one page of 20.
        for (int i = 0; i < 23; i++) {
            StandInServer.House copy = gson.fromJson(gson.toJson(houses.get(0)), StandInServer.House.class);
            copy.id = "copy" + i;
            copy.activeTime -= 60000 * (i + 1);
            houses.add(copy);
        }
        List<String> expected = new ArrayList<>();
        // The expected ids are newest first, keeping only houses whose line tags include the exact
        // quoted line name.
        houses.sort((a, b) -> Long.compare(b.activeTime, a.activeTime));
        for (StandInServer.House house : houses) {
            if (gson.toJson(house.lineStationTags).contains("\"1号线\"")) {
                expected.add(house.id);
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager_main)).setCurrentItem(1);
        // Finds the page by the tag FragmentPagerAdapter gives its pages: "android:switcher:",
        // then the pager id, then ":" and the position.
        HouseFeedFragment page = (HouseFeedFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_main + ":1");
        RecyclerView list = (RecyclerView) page.rootView.findViewById(R.id.super_recycler_list);
        List<House> rows = ((LightAdapter) list.getAdapter()).getData();
        // The first page holds 20 rows; scrolling to position 20 reaches the footer and loads the
        // rest.
        assertTrue(await(() -> rows.size() == 20));
        list.scrollToPosition(20);
        assertTrue(await(() -> rows.size() == expected.size()));
        List<String> ids = new ArrayList<>();
        for (House house : rows) {
            ids.add(house.getId());
        }
        assertEquals(expected, ids);
        // The second request pages by max_time set to the activeTime of the last row it already
        // had, row 19, and keeps the city code.
        assertEquals("" + rows.get(19).getActiveTime(), line1Requests().get(1).params.get("max_time"));
        assertEquals("021", line1Requests().get(1).params.get("city_code"));

        // Scrolling to the end again sends a third request with max_time from row 24. It brings
        // nothing new, so the list stays at 25 rows.
        list.scrollToPosition(rows.size());
        assertTrue(await(() -> line1Requests().size() == 3));
        assertEquals("" + rows.get(24).getActiveTime(), line1Requests().get(2).params.get("max_time"));
        TestBackend.idleFor(300);
        assertEquals(25, rows.size());
    }

    private List<StandInServer.Request> line1Requests() {
        List<StandInServer.Request> requests = server.requests("GET", "/houses");
        // Keeps only the /houses requests made for this line.
        requests.removeIf(r -> !"1号线".equals(r.params.get("line")));
        return requests;
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, ...) reads the digest as positive, and %032x pads with leading zeros, so
        // every digest is exactly 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
