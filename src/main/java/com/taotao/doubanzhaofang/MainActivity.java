/*
 * Main screen: a pager with one house-feed page per metro line of the current city, plus an "全部"
 * page at index 0, with tabs above it, a left drawer for navigation and a right drawer listing the
 * shown line's stations. metroLineList is the shared model: its index matches the pager page, the
 * tab and the MainAdapter fragment, and each MetroLine's selectedPosition records the station
 * picked in the right menu, with 0 meaning "不限". onCreate must build the list in initData before
 * initView hands it to the adapter. Picking a station retitles the tab and reloads that page's
 * fragment, while switching city rebuilds the list and every fragment. On start it also checks for
 * a version update and registers the device until registration has once succeeded.
 */
package com.taotao.doubanzhaofang;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lanlerio.rr.tools.StartSystemActivityUtil;
import com.belnonor.lightadapter.LightAdapter;
import com.belnonor.lightadapter.OnDataClickListener;
import com.ta.utdid2.device.UTDevice;
import com.taotao.doubanzhaofang.adapter.StationMenuHeaderProvider;
import com.taotao.doubanzhaofang.adapter.StationMenuProvider;
import com.taotao.doubanzhaofang.api.Api;
import com.taotao.doubanzhaofang.api.RetrofitT;
import com.taotao.doubanzhaofang.data.Device;
import com.taotao.doubanzhaofang.data.MetroLine;
import com.taotao.doubanzhaofang.data.S_EVENT;
import com.taotao.doubanzhaofang.data.VersionUpdate;
import com.taotao.doubanzhaofang.dialog.AlertDialog;
import com.taotao.doubanzhaofang.util.CityUtil;
import com.taotao.doubanzhaofang.util.MetroLineUtil;
import com.taotao.doubanzhaofang.util.SPFUtil;
import com.taotao.logger.Logger;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    private TabLayout tabLayout;
    private StationMenuProvider menuProvider;
    /**
     * Station menu position last applied to the current page's fragment; onDataClick compares
     * against it so the feed reloads only when the selection really changes, and onPageSelected
     * resets it to the newly shown line's selection.
     */
    private int preSelectedStationPosition;
    /**
     * 当前缺省城市
     */
    private String cityCode;
    private ViewPager viewPager;
    private RecyclerView rightRecyclerView;
    private LightAdapter lightAdapter;
    /**
     * Lines of the current city with a synthetic "全部" entry at index 0, where index i is pager
     * page i and tab i. initData replaces the whole list, so MainAdapter must be handed the new
     * one.
     */
    private List<MetroLine> metroLineList;
    private DrawerLayout drawerLayout;
    /**
     * Filter action in the toolbar, set in onCreateOptionsMenu; enableEndDrawer already runs from
     * onCreate before that, so it can still be null then.
     */
    private MenuItem filterMenu;
    private NavigationView leftNaviView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        /**
         * 初始化城市和地铁站点数据
         */
        initData(SPFUtil.getDefaultCity());
        /**
         * 初始化界面
         */
        initView();
        /**
         * 检测升级
         */
        detectVersionUpdate();
        // Registration repeats on each onCreate until a response has set the stored flag, so a
        // failed call is retried on the next launch.
        if (!SPFUtil.isRegisteredDevice()) {
            /**
             * 设备注册
             */
            registerDevice();
        }
    }

    public String getCityCode() {
        return cityCode;
    }

    private void initData(String cityCode) {
        Logger.d("initData() called with: cityCode = [" + cityCode + "]");
        /**
         * 用于标记那个站点被选中，显示在menu中
         */
        preSelectedStationPosition = 0;
        /**
         * 使用城市标签筛选地铁
         */
        this.cityCode = cityCode;
        /**
         * 初始化地铁及站点信息
         */
        initMetroLineStation();
    }

    private void initMetroLineStation() {
        // Copied into a new list so that inserting the "全部" entry at index 0 leaves the list
        // returned by MetroLineUtil unchanged.
        metroLineList = new ArrayList<>(MetroLineUtil.getMetroLineList(cityCode));

        /**
         * 添加全部数据条目
         */
        MetroLine metroLine = new MetroLine();
        // This entry has no stations; MainAdapter builds its page with a null line and station,
        // and onPageSelected keeps the station drawer locked while it is shown.
        metroLine.name = "全部";
        metroLineList.add(0, metroLine);
    }

    private void initView() {
        /**
         * 初始化内容区
         */
        viewPager = (ViewPager) findViewById(R.id.pager_main);
        viewPager.setAdapter(new MainAdapter(getSupportFragmentManager(), metroLineList));
        tabLayout = (TabLayout) findViewById(R.id.tab_main);
        // Passing true makes the tabs re-read page titles whenever the adapter reports a change,
        // which is how getPageTitle's station name reaches a tab after a redraw.
        tabLayout.setupWithViewPager(viewPager, true);
        /**
         * 初始化顶部栏
         */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(CityUtil.mapCityName(cityCode));
        setSupportActionBar(toolbar);
        // The home button is handled in onOptionsItemSelected, where it opens the left drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /**
         * 设置导航菜单
         */
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        /**
         * 初始化左侧导航菜单
         */
        initLeftMenu();
        /**
         * 初始化地铁站点选择菜单
         */
        initRightMenu();
    }

    private void initLeftMenu() {
        leftNaviView = (NavigationView) findViewById(R.id.nav_view);
        leftNaviView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each handled item starts another screen; returning false leaves the item
                // unchecked in the navigation view.
                switch (item.getItemId()) {
                    case R.id.nav_recommend:
                        TCAgent.onEvent(getApplicationContext(), S_EVENT.MARKET_REVIEW, "nav_menu");
                        StartSystemActivityUtil.openMarket(MainActivity.this);
                        break;
                    case R.id.nav_more:
                        SettingActivity.launch(MainActivity.this);
                        break;
                    default:
                }
                return false;
            }
        });
    }

    /**
     * Builds the right-drawer station list and ties it to the pager: page changes refill the list
     * from the line shown, and clicks store the choice on that line and reload its feed.
     */
    private void initRightMenu() {
        rightRecyclerView = (RecyclerView) findViewById(R.id.menu_metro_line);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rightRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.shap_line));
        rightRecyclerView.addItemDecoration(dividerItemDecoration);
        lightAdapter = new LightAdapter(this);
        rightRecyclerView.setAdapter(lightAdapter);

        /**
         * 注册header provider
         */
        lightAdapter.register(StationMenuHeaderProvider.Header.class, new StationMenuHeaderProvider());
        /**
         * 注册item provider
         */
        menuProvider = new StationMenuProvider();
        // Station names are plain Strings, so every String item, including the leading "不限", is
        // drawn by menuProvider, which also holds the highlighted position.
        lightAdapter.register(String.class, menuProvider);

        lightAdapter.setOnDataClickListener(new OnDataClickListener() {
            @Override
            public void onDataClick(int position, Object data) {
                Logger.d("onDataClick() called with: position = [" + position + "], data = [" + data + "]");
                // The click always applies to the line of the page currently shown; the end drawer
                // is locked closed while page 0 is shown.
                MetroLine metroLine = metroLineList.get(viewPager.getCurrentItem());
                metroLine.selectedPosition = position;
                menuProvider.setSelectedPosition(position);
                lightAdapter.notifyDataSetChanged();
                // Tab text becomes the chosen station, or the line name when "不限" at position 0 is
                // chosen; position k maps to stations.get(k - 1) because the menu list starts with
                // "不限", so position 3 shows the third station.
                tabLayout.getTabAt(viewPager.getCurrentItem())
                        .setText(metroLine.selectedPosition > 0 ? metroLine.stations.get(metroLine.selectedPosition - 1) : metroLine.name);
                if (preSelectedStationPosition != menuProvider.getSelectedPosition()) {
                    // FragmentPagerAdapter tags its pages with the pager id and the page index
                    HouseFeedFragment fragment = (HouseFeedFragment) getSupportFragmentManager()
                            .findFragmentByTag("android:switcher:" + R.id.pager_main + ":" + viewPager.getCurrentItem());

                    if (fragment != null) {
                        // A null station asks the fragment for the whole line. findFragmentByTag
                        // returns null when that page has not been added to the fragment manager,
                        // and the update is then skipped.
                        fragment.update(metroLine.selectedPosition > 0 ? metroLine.stations.get(metroLine.selectedPosition - 1) : null);
                    }
                    preSelectedStationPosition = menuProvider.getSelectedPosition();
                }


                // The drawer closes on every click, whether or not the selection changed.
                drawerLayout.closeDrawer(Gravity.END);
            }
        });
        // Page 0 is shown first and has no stations, so the station drawer starts locked.
        enableEndDrawer(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 has nothing to list, so the drawer is locked instead of refilled.
                if (position == 0) {
                    enableEndDrawer(false);
                } else {
                    enableEndDrawer(true);
                    MetroLine metroLine = metroLineList.get(position);
                    // Header and items are rebuilt on each page change from that line's own data,
                    // so entries from the previously shown line are dropped.
                    lightAdapter.clearHeaders();
                    lightAdapter.addHeader(new StationMenuHeaderProvider.Header(metroLine.name));
                    lightAdapter.clearData();
                    // Restoring both from the line's stored selectedPosition keeps the highlight
                    // and the change check in step with the selection last applied on that page.
                    preSelectedStationPosition = metroLine.selectedPosition;
                    menuProvider.setSelectedPosition(metroLine.selectedPosition);
                    List<String> stations = new ArrayList<String>(metroLine.stations.size() + 1);
                    // The leading "不限" item is why menu position k corresponds to stations.get(k -
                    // 1) throughout this class.
                    stations.add("不限");
                    stations.addAll(metroLine.stations);
                    lightAdapter.addData(stations);
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rightRecyclerView.getLayoutManager();
                    int scrollPosition = metroLine.selectedPosition;
                    int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                    // Negative positions mean the list has no laid-out items yet, and then no
                    // scrolling is done.
                    if (firstPosition < 0 || lastPosition < 0) {
                        return;
                    }
                    // Aims a little past the selection so it lands with neighbours in view: above
                    // the visible window it aims 4 items earlier, below it 5 items later, clamped
                    // to 0 and stations.size(). E.g. selection 12 with items 0 to 8 visible aims
                    // at 17, or at 15 if stations holds 15 entries; a selection already visible
                    // scrolls to itself.
                    if (metroLine.selectedPosition < firstPosition) {
                        scrollPosition -= 4;
                        if (scrollPosition < 0) {
                            scrollPosition = 0;
                        }
                    } else if (metroLine.selectedPosition > lastPosition) {
                        scrollPosition += 5;
                        if (scrollPosition > stations.size()) {
                            scrollPosition = stations.size();
                        }
                    }
                    rightRecyclerView.scrollToPosition(scrollPosition);
                    Logger.d("onPageSelected() called with: position = [" + position + "] " + "position = " + metroLine.selectedPosition + "-->" + scrollPosition
                            + " " + firstPosition + "<-->" + lastPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Locks the station drawer closed or unlocks it, and hides or shows the toolbar filter action
     * to match, so the action is only offered on pages that have stations.
     */
    private void enableEndDrawer(boolean enable) {
        if (enable) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            if (filterMenu != null) {
                filterMenu.setVisible(true);
            }
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            if (filterMenu != null) {
                filterMenu.setVisible(false);
            }
        }
    }

    private void registerDevice() {
        Device device = new Device();
        device.setDeviceId(UTDevice.getUtdid(getApplicationContext()));
        device.setDeviceInfo();
        RetrofitT.create(Api.class)
                .registerDevice(device)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Any response, including an unsuccessful HTTP status, marks the device
                        // registered; only a call that ends in onFailure leaves it unregistered.
                        SPFUtil.setRegisterDevice(true);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
    }

    private void detectVersionUpdate() {
        RetrofitT.create(Api.class)
                .versionUpdate("Android")
                .enqueue(new Callback<VersionUpdate>() {
                    @Override
                    public void onResponse(Call<VersionUpdate> call, Response<VersionUpdate> response) {
                        // A non-successful response or an empty body only logs; the dialog appears
                        // only when the server sets shouldUpdate.
                        if (response.isSuccessful() && response.body() != null) {
                            final VersionUpdate versionUpdate = response.body();
                            if (versionUpdate.shouldUpdate) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                                builder.setTitle("版本更新：" + versionUpdate.versionName);
                                builder.setMessage(versionUpdate.updateDesc);
                                // A forced update gets no "下次" button, cannot be cancelled, and
                                // its "更新" button does not call dismiss.
                                builder.setCancelable(versionUpdate.forceUpdate ? false : true);
                                if (!versionUpdate.forceUpdate) {
                                    builder.setNegativeButton("下次", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            TCAgent.onEvent(getApplicationContext(), S_EVENT.VERSION_UPDATE, "ignore_update_version");
                                        }
                                    });
                                }
                                builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        TCAgent.onEvent(getApplicationContext(), S_EVENT.VERSION_UPDATE, "update_version");
                                        if (!versionUpdate.forceUpdate) {
                                            dialog.dismiss();
                                        }
                                        if (versionUpdate.downloadOnMarket) {
                                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            if (versionUpdate.marketPackageName != null) {
                                                for (String packageName : versionUpdate.marketPackageName) {
                                                    intent.setPackage(packageName);
                                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                                        startActivity(intent);
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                        StartSystemActivityUtil.openBrowser(MainActivity.this, versionUpdate.downloadUrl);
                                    }
                                });
                                builder.show();
                            }
                        } else {
                            Logger.e("request exception");
                        }
                    }

                    @Override
                    public void onFailure(Call<VersionUpdate> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * 点击选择城市
     */
    public void onClick_City(View view) {
        // Starts from the current code, so a view id not listed below leaves the code unchanged
        // and switchCity then does nothing.
        String code = cityCode;
        switch (view.getId()) {
            case R.id.city_010:
                code = "010";
                break;
            case R.id.city_021:
                code = "021";
                break;
            case R.id.city_020:
                code = "020";
                break;
            case R.id.city_0755:
                code = "0755";
                break;
        }
        Logger.d("onClick_City() called with: code = [" + code + "]");
        switchCity(code);
        // The start drawer closes whether or not the city changed.
        drawerLayout.closeDrawer(Gravity.START);
    }

    private void switchCity(final String cityCode) {
        // Choosing the city already shown is ignored; a new choice is saved first so it becomes
        // the default read by the next onCreate.
        if (!this.cityCode.equals(cityCode)) {
            SPFUtil.putDefaultCity(cityCode);
            // initData replaces metroLineList and resets preSelectedStationPosition, so the
            // adapter is given the new list right after, before the pager redraws.
            initData(cityCode);
            ((MainAdapter) viewPager.getAdapter()).updateData(metroLineList);
            toolbar.setTitle(CityUtil.mapCityName(cityCode));
            // The pager is sent back to page 0, which has no stations, so the drawer is locked to
            // match.
            enableEndDrawer(false);
            // Re-linking the tabs and selecting page 0 are posted to run 200 ms later on the tab
            // layout's queue rather than immediately.
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(viewPager, true);
                    viewPager.setCurrentItem(0);
                }
            }, 200);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so enableEndDrawer can toggle the filter action; until enableEndDrawer next runs,
        // its visibility is whatever the menu resource sets.
        filterMenu = menu.findItem(R.id.action_metro_filter);
        return true;
    }

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.action_favorites:
                FavoritesActivity.launch(this);
                break;
            case R.id.action_metro_filter:
                drawerLayout.openDrawer(Gravity.END);
                break;
            default:
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Pager adapter holding one pre-built HouseFeedFragment per MetroLine; getItem hands out those
     * instances rather than creating new ones. Because getItemPosition always returns
     * POSITION_NONE, each notifyDataSetChanged makes the pager drop and re-request every page,
     * which updateData relies on after a city change.
     */
    static class MainAdapter extends FragmentPagerAdapter {
        private List<MetroLine> metroLineList;
        private List<Fragment> fragmentList;
        private FragmentManager fragmentManager;

        public MainAdapter(FragmentManager fm, List<MetroLine> metroLineList) {
            super(fm);
            this.fragmentManager = fm;
            this.metroLineList = metroLineList;
            fragmentList = new ArrayList<Fragment>(metroLineList.size());
            mapToFragment(metroLineList);
        }

        /**
         * Index 0, the "全部" page, gets a fragment with null line and station; every other index
         * gets its line name and, when selectedPosition is above 0, the station at
         * selectedPosition - 1.
         */
        private void mapToFragment(List<MetroLine> metroLineList) {
            fragmentList.clear();
            String lineName = null;
            String station = null;
            for (int i = 0; i < metroLineList.size(); i++) {
                if (i != 0) {
                    MetroLine metroLine = metroLineList.get(i);
                    lineName = metroLine.getName();
                    station = metroLine.selectedPosition > 0 ? metroLine.stations.get(metroLine.selectedPosition - 1) : null;
                }
                fragmentList.add(HouseFeedFragment.newInstance(lineName, station));
            }
        }

        /**
         * Old fragments are removed before new ones are built and before notifyDataSetChanged,
         * because FragmentPagerAdapter first looks for an existing fragment under the page's tag
         * and would reattach the previous city's fragment instead of calling getItem.
         */
        public void updateData(List<MetroLine> metroLineList) {
            this.metroLineList = metroLineList;
            clearFragments();
            mapToFragment(metroLineList);
            notifyDataSetChanged();
        }

        private void clearFragments() {
            if (fragmentList != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                for (Fragment f : fragmentList) {
                    fragmentTransaction.remove(f);
                }
                fragmentTransaction.commit();
                // Runs the removal now, so the tags are free before the pager re-creates its
                // pages.
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public Fragment getItem(int position) {
            Logger.d("getItem() called with: position = [" + position + "]");
            // FragmentPagerAdapter calls this only when no fragment with the page's tag is in the
            // fragment manager.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            int count = metroLineList.size();
            Logger.d("getCount() called returned: " + count);
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            MetroLine metroLine = metroLineList.get(position);
            Logger.d("getPageTitle() called with: position = [" + position + "] selectedPosition = " + metroLine.selectedPosition);
            // Same rule as the tab text set in onDataClick, so a tab refresh keeps the chosen
            // station as the title.
            return metroLine.selectedPosition > 0 ? metroLine.stations.get(metroLine.selectedPosition - 1) : metroLine.name;
        }

        @Override
        public int getItemPosition(Object object) {
            Logger.d("getItemPosition() called with: object = [" + object + "]");
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
