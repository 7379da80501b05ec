/*
 * Shows a paged list of House_ShangHai listings for one metro line and station, fetched through
 * the cloud function "getHousesByLine". Line and station come from the arguments set by
 * newInstance, and update can later swap the station. The initial load, pull-to-refresh, retry and
 * update all call getHousesByLine(0), which replaces the list; load-more passes the last item's
 * activeTime as a cursor, and the callback uses maxTime to choose between list-level views
 * (progress, empty, error) and footer states. Tapping an item stores its position and opens
 * TopicActivity; a later House_ShangHai event-bus post replaces that row.
 */
package com.taotao.doubanzhaofang;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.belnonor.lightadapter.LightAdapter;
import com.belnonor.lightadapter.LoadMoreFooterModel;
import com.belnonor.lightadapter.OnDataClickListener;
import com.belnonor.lightadapter.view.SuperRecyclerView;
import com.taotao.doubanzhaofang.adapter.HousingFeedProvider;
import com.taotao.doubanzhaofang.data.House_ShangHai;
import com.taotao.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HousingFeedFragment extends BaseFragment {
    private SuperRecyclerView recyclerView;
    private LightAdapter adapter;

    private String line;//地铁线
    private String station;//地铁站

    private final int RQ_CODE = 1000;
    /**
     * Adapter position of the last tapped item, or -1 when no tap is waiting for an update event.
     */
    private int clickPosition = -1;

    public HousingFeedFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Event-bus registration is switched on here so that onEventUpdateItem can receive
        // House_ShangHai posts.
        setRegisterEventBus(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflateRootView(inflater, container, R.layout.fragment_housing_feed);
    }

    @Override
    protected void initView(View rootView) {
        // Arguments must be read before the first fetch at the end of this method, or line and
        // station are still null and go out as "".
        getDataFromIntent();
        recyclerView = (SuperRecyclerView) rootView.findViewById(R.id.list_feed);
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.d("onRefresh() called");
                getHousesByLine(0);
            }
        });

        recyclerView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("onClick() called with: v = [" + v + "]");
                getHousesByLine(0);
            }
        });

        adapter = new LightAdapter(getContext(), true);
        adapter
                .register(House_ShangHai.class, new HousingFeedProvider());
        adapter.setLoadMoreListener(new LoadMoreFooterModel.LoadMoreListener() {
            @Override
            public void onLoadMore(int loadMoreCount, boolean isRepeat) {
                Logger.d("onLoadMore() called with: loadMoreCount = [" + loadMoreCount + "], isRepeat = [" + isRepeat + "]");
                // Repeated load-more triggers are ignored so the same page is not requested twice.
                if (!isRepeat) {
                    // The cursor is the last loaded item's activeTime in milliseconds, e.g. 1000
                    // if it was active at epoch+1000 ms; with an empty list it stays 0, which
                    // turns the request into a full refresh.
                    long maxTime = 0;
                    List list = adapter.getData();
                    if (list != null && list.size() > 0) {
                        maxTime = ((House_ShangHai) list.get(list.size() - 1)).getActiveTime().getTime();
                    }
                    getHousesByLine(maxTime);
                }
            }
        });
        adapter.setOnDataClickListener(new OnDataClickListener() {
            @Override
            public void onDataClick(int position, Object data) {
                Logger.d("onDataClick() called with: position = [" + position + "], fragment = [" + this + "]");
                Logger.d("onDataClick() called with: data = [" + data + "]");
                // Kept so the event posted after the detail screen can patch this same row.
                clickPosition = position;
                House_ShangHai housing = (House_ShangHai) data;
                TopicActivity.launch(getActivity(), housing);
            }
        });
        recyclerView.setAdapter(adapter);
        getHousesByLine(0);
    }


    /**
     * Only the station is replaced; the line from the arguments is kept and the list reloads from
     * the start.
     */
    public void update(String station) {
        Logger.d("update() called with: station = [" + station + "]");
        this.station = station;
        getHousesByLine(0);
    }

    /**
     * 按地铁线和地铁站拉取房源，maxTime 为 0 时刷新列表，否则加载更多
     */
    private void getHousesByLine(long maxTime) {
        Logger.d("getHousesByLine() called with: line = [" + line + "], station = [" + station + "], maxTime = [" + maxTime + "]");
        // Only a refresh shows the full-list progress view; a load-more relies on the adapter
        // footer.
        if (maxTime == 0) {
            recyclerView.showProgress();
        }
        Map<String, Object> param = new HashMap<>(3);
        // Null fields are sent as empty strings, which happens when the fragment was created
        // without arguments.
        param.put("line", line == null ? "" : line);
        param.put("station", station == null ? "" : station);
        param.put("maxTime", maxTime);
        AVCloud.rpcFunctionInBackground("getHousesByLine", param, new FunctionCallback<List<House_ShangHai>>() {
            @Override
            public void done(List<House_ShangHai> housingList, AVException e) {
                Logger.d("done() called with: housingList = [" + housingList + "], e = [" + e + "]");
                if (e == null) {
                    if (housingList != null && housingList.size() != 0) {
                        Logger.d("getHousesByLine : data = " + housingList.size());
                        // A refresh drops the old rows, so results of a previous station are
                        // replaced; a load-more appends after them.
                        if (maxTime == 0) {
                            adapter.clearData();
                        }
                        adapter.addData(housingList);
                        // True after a non-empty page; false is passed when a later page comes
                        // back null or empty.
                        adapter.loadMoreFinish(true);
                    } else {
                        Logger.d("getHousesByLine : data = " + housingList);
                        if (maxTime == 0) {
                            // On an empty refresh the adapter data is not cleared; only the empty
                            // layout is shown.
                            recyclerView.showEmptyLayout();
                        } else {
                            adapter.loadMoreFinish(false);
                        }
                    }
                } else {
                    Logger.e("getHousesByLine error");
                    e.printStackTrace();
                    // The same maxTime split applies to failures: a refresh shows the error
                    // layout, with retry calling getHousesByLine(0), while a load-more only marks
                    // the footer as failed.
                    if (maxTime == 0) {
                        recyclerView.showErrorLayout();
                    } else {
                        adapter.loadMoreError();
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateItem(House_ShangHai housing) {
        Logger.d("onEventUpdateItem() called with: clickPosition = " + clickPosition + " fragment = [" + this + "]");
        Logger.d("onEventUpdateItem() called with: housing = [" + housing + "]");
        // The row is replaced in both the data list and the view, and only when a tap is pending
        // and the event carries a value.
        if (clickPosition != -1 && housing != null) {
            adapter.getData().set(clickPosition, housing);
            adapter.updateItem(clickPosition, housing);
        }
        // Reset on every event, so a later post with no new tap cannot overwrite the same row.
        clickPosition = -1;
    }

    private void getDataFromIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys default to "", matching what getHousesByLine sends for null.
            line = bundle.getString("line", "");
            station = bundle.getString("station", "");
            Logger.d("getDataFromIntent() line = " + line + " station = " + station);
        }
    }

    public static HousingFeedFragment newInstance(String line, String station) {
        HousingFeedFragment fragment = new HousingFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("line", line);
        bundle.putString("station", station);
        fragment.setArguments(bundle);
        return fragment;
    }
}
