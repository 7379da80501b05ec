/*
 * Robolectric tests of MainActivity started from the launcher intent and fed by the StandInServer.
 * They cover the city title and line tabs; the paging, refresh, empty and error states of a feed;
 * the station filter drawer; switching city from the navigation header; and the left menu's store
 * and settings entries. Helpers read the toolbar, the tabs and each pager page's list. requested
 * and firstPageRequests search the server's request log, so a test can tell which feed queries
 * were or were not sent.
 */
package com.taotao.doubanzhaofang;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonor.lightadapter.LightAdapter;
import com.google.gson.Gson;
import com.taotao.doubanzhaofang.data.House;
import com.taotao.doubanzhaofang.data.MetroLine;
import com.taotao.doubanzhaofang.db.TableFavorite;
import com.taotao.doubanzhaofang.util.MetroLineUtil;
import com.taotao.doubanzhaofang.util.SPFUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 5: the main screen as the manifest starts it, its feeds from the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;
    /**
     * Replaced by each start(), so the helpers always read the most recently launched activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    private void start() throws Exception {
        // Starting from the package's launch intent runs the activity the way the manifest
        // declares it, not with an empty intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Gives the startup work a short moment before the first checks run.
        TestBackend.idleFor(50);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private String title() {
        return ((Toolbar) view(R.id.toolbar)).getTitle().toString();
    }

    private List<String> tabs() {
        TabLayout tabLayout = view(R.id.tab_main);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabs.add(tabLayout.getTabAt(i).getText().toString());
        }
        return tabs;
    }

    private HouseFeedFragment page(int position) {
        return (HouseFeedFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_main + ":" + position);
    }

    private View pageView(int position, int id) {
        return page(position).rootView.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private List<House> rows(int position) {
        // A page not yet created gives an empty list, so conditions on rows can be polled before
        // the pager builds the fragment.
        return page(position) == null ? new ArrayList<House>()
                : ((LightAdapter) ((RecyclerView) pageView(position, R.id.super_recycler_list)).getAdapter()).getData();
    }

    /** Whether the feed was asked for city, line, station (null: none sent) and maxTime. */
    private boolean requested(String city, String line, String station, long maxTime) {
        // requested("021", "", "", 0) matches the first page of the all-lines tab: empty line and
        // station, max_time 0 and size 20. Passing null for station instead requires the station
        // parameter to be absent.
        for (StandInServer.Request r : server.requests("GET", "/houses")) {
            if (city.equals(r.params.get("city_code")) && line.equals(r.params.get("line"))
                    && (station == null ? !r.params.containsKey("station") : station.equals(r.params.get("station")))
                    && String.valueOf(maxTime).equals(r.params.get("max_time")) && "20".equals(r.params.get("size"))) {
                return true;
            }
        }
        return false;
    }

    private int firstPageRequests() {
        int count = 0;
        for (StandInServer.Request r : server.requests("GET", "/houses")) {
            // max_time 0 marks a first-page request, while paging requests carry the last row's
            // activeTime, so this counts loads from scratch.
            count += "0".equals(r.params.get("max_time")) ? 1 : 0;
        }
        return count;
    }

    private void refresh(int position) throws Exception {
        // SwipeRefreshLayout offers no public way to fire its listener. The private mListener
        // field is read by reflection and called, as a pull to refresh would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pageView(position, R.id.super_recycler_swipe))).onRefresh();
    }

    /** Runs the drawers' slide to its end, as drawing frames would. */
    private DrawerLayout settle() {
        DrawerLayout drawer = view(R.id.drawer_layout);
        // 40 steps of 20 ms advance the clock 800 ms, and each computeScroll call moves the
        // drawer's slide on, as drawn frames would.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        return drawer;
    }

    private View row(RecyclerView list, int position) {
        // Scrolling and then idling lets the list lay the row out, so that a holder exists for the
        // position.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void startsOnSavedCityWithItsLines() throws Exception {
        start();
        // The first start shows 上海; its first tab is the all-lines page and its last is 16号线.
        assertEquals("上海", title());
        assertEquals("全部", tabs().get(0));
        assertEquals("16号线", tabs().get(tabs().size() - 1));
        // Each entry is a city code, the title expected for it, and one line name that must be
        // among its tabs.
        String[][] cities = {{"010", "北京", "八通线"}, {"020", "广州", "APM线"}, {"0755", "深圳", "11号线"}};
        for (String[] city : cities) {
            SPFUtil.putDefaultCity(city[0]);
            start();
            assertEquals(city[1], title());
            List<String> lines = new ArrayList<>();
            for (MetroLine line : MetroLineUtil.getMetroLineList(city[0])) {
                lines.add(line.getName());
            }
            // The tabs after the first must match MetroLineUtil's line list for that code, in the
            // same order.
            assertEquals(lines, tabs().subList(1, tabs().size()));
            assertTrue(tabs().contains(city[2]));
        }
    }

    @Test
    public void feedPagesRefreshesAndShowsEmptyAndError() throws Exception {
        start();
        // First page of "全部": every house of the city, newest first, each row with its tags.
        assertTrue(TestBackend.await(() -> rows(0).size() == 6));
        // The all-lines page sends an empty line and station with max_time 0.
        assertTrue(requested("021", "", "", 0));
        RecyclerView list = (RecyclerView) pageView(0, R.id.super_recycler_list);
        // The expected row text has the title followed by each tag, written as line-station.
        assertTrue(TestBackend.texts(row(list, 0)).contains("1号线莘庄站 整租一室户 3200元|1号线-莘庄|5号线-莘庄|"));
        // a row bound again to a house without user name or avatar keeps neither of the house before
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(holder, 0);
        ImageView avatar = (ImageView) holder.itemView.findViewById(R.id.img_avatar);
        // A red drawable marks the avatar, so any image left over from the earlier bind would be
        // detected.
        avatar.setImageDrawable(new ColorDrawable(Color.RED));
        rows(0).get(1).setUserName(null);
        rows(0).get(1).setUserAvatar(null);
        list.getAdapter().bindViewHolder(holder, 1);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.text_user_name)).getText().toString());
        assertNull(avatar.getDrawable());
        // Scrolling to the end asks for the next page after the last row; it comes back empty.
        final long last = rows(0).get(5).getActiveTime();
        // Position 6 lies past the six data rows, where the footer sits.
        row(list, 6);
        assertTrue(TestBackend.await(() -> requested("021", "", "", last)));
        assertEquals(6, rows(0).size());

        List<StandInServer.House> houses = server.data.houses.get("021");
        // Cutting the server's list to two houses and refreshing leaves exactly two rows, so a
        // refresh replaces the rows instead of appending to them.
        server.data.houses.put("021", houses.subList(0, 2));
        refresh(0);
        assertTrue(TestBackend.await(() -> rows(0).size() == 2));

        server.data.houses.put("021", new ArrayList<StandInServer.House>());
        refresh(0);
        // An empty answer to a refresh shows the empty layout.
        assertTrue(TestBackend.await(() -> pageView(0, R.id.super_recycler_empty).isShown()));

        server.data.houses.put("021", houses);
        // Status 500 gives the error layout. Status 0 still fails on retry, and the retry click
        // shows the progress layout first.
        server.failures.put("/houses", 500);
        refresh(0);
        assertTrue(TestBackend.await(() -> pageView(0, R.id.super_recycler_error).isShown()));
        server.failures.put("/houses", 0);
        pageView(0, R.id.super_recycler_retry).performClick();
        assertTrue(pageView(0, R.id.super_recycler_progress).isShown());
        assertTrue(TestBackend.await(() -> pageView(0, R.id.super_recycler_error).isShown()));
        // Only with no failures left does a retry bring back the six rows and the list.
        server.failures.clear();
        pageView(0, R.id.super_recycler_retry).performClick();
        assertTrue(TestBackend.await(() -> rows(0).size() == 6 && pageView(0, R.id.super_recycler_swipe).isShown()));
    }

    @Test
    public void stationFilter() throws Exception {
        start();
        // The filter item and the end drawer follow the current tab: on the all-lines tab the item
        // is hidden and the drawer is locked closed.
        MenuItem filter = ((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.action_metro_filter);
        DrawerLayout drawer = view(R.id.drawer_layout);
        assertFalse(filter.isVisible());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.END));

        ((ViewPager) view(R.id.pager_main)).setCurrentItem(4);
        assertTrue(filter.isVisible());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.END));
        activity.onOptionsItemSelected(filter);
        assertTrue(settle().isDrawerOpen(Gravity.END));
        RecyclerView menu = view(R.id.menu_metro_line);
        // The menu lists the line name, then 不限 at position 1, then the stations. Position 1
        // starts selected because no station is chosen.
        assertTrue(TestBackend.texts(menu).startsWith("4号线|不限|宜山路|虹桥路|延安西路|中山公园|"));
        assertTrue(row(menu, 1).isSelected());

        // Picking 中山公园 closes the drawer, renames the tab, moves the selection to that row, and
        // reloads the first page with the station parameter.
        row(menu, 5).performClick();
        assertFalse(settle().isDrawerOpen(Gravity.END));
        assertEquals("中山公园", tabs().get(4));
        assertTrue(row(menu, 5).isSelected());
        assertFalse(row(menu, 1).isSelected());
        assertTrue(TestBackend.await(() -> requested("021", "4号线", "中山公园", 0)));

        // 不限 brings back the line name as the tab text and sends the query with no station
        // parameter.
        row(menu, 1).performClick();
        assertEquals("4号线", tabs().get(4));
        assertTrue(TestBackend.await(() -> requested("021", "4号线", null, 0)));

        // The same row again only closes the drawer.
        int count = firstPageRequests();
        activity.onOptionsItemSelected(filter);
        assertTrue(settle().isDrawerOpen(Gravity.END));
        row(menu, 1).performClick();
        assertFalse(settle().isDrawerOpen(Gravity.END));
        TestBackend.idleFor(300);
        // An unchanged count of first-page requests shows that no reload was sent.
        assertEquals(count, firstPageRequests());
    }

    @Test
    public void citySwitch() throws Exception {
        start();
        View header = ((NavigationView) view(R.id.nav_view)).getHeaderView(0);
        // The header's city button saves 010 and retitles the screen. The tabs are rebuilt to 20,
        // with 八通线 at index 15, and the all-lines feed loads five rows.
        header.findViewById(R.id.city_010).performClick();
        assertEquals("010", SPFUtil.getDefaultCity());
        assertEquals("北京", title());
        assertTrue(TestBackend.await(() -> tabs().size() == 20 && "八通线".equals(tabs().get(15))));
        assertTrue(TestBackend.await(() -> rows(0).size() == 5));

        // The current city again changes nothing.
        HouseFeedFragment first = page(0);
        int count = firstPageRequests();
        header.findViewById(R.id.city_010).performClick();
        TestBackend.idleFor(400);
        // The same fragment instance and no new first-page request show the pager was not rebuilt.
        assertSame(first, page(0));
        assertEquals(count, firstPageRequests());
    }

    @Test
    public void leftMenuOpensStoreAndSettings() throws Exception {
        start();
        Menu menu = ((NavigationView) view(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_recommend, 0);
        // The recommend entry opens the store page for the app's own package through a market:
        // URI.
        assertEquals("market://details?id=com.taotao.doubanzhaofang", shadowOf(activity).getNextStartedActivity().getDataString());

        menu.performIdentifierAction(R.id.nav_more, 0);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), more.getComponent().getClassName());
        // The settings screen is built from the exact intent the menu started.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, more).setup().get();
        assertEquals("版本 2.1.1", ((TextView) setting.findViewById(R.id.text_version)).getText().toString());

        Gson gson = new Gson();
        // A server house turned into a House through JSON is stored as a favorite, so clearing has
        // something to remove; the wait covers the clear finishing later.
        TableFavorite.insertOrReplace(gson.fromJson(gson.toJson(server.data.houses.get("021").get(0)), House.class));
        assertEquals(1, TableFavorite.query().size());
        setting.findViewById(R.id.text_clear_favorites).performClick();
        assertTrue(TestBackend.await(() -> TableFavorite.query().isEmpty()));
    }
}
