/*
 * Paged feed of houses for the line and station taken from the fragment arguments, fetched through
 * Api.getHouses with the host activity's city code. A maxTime of 0 means a first-page load: it
 * shows progress, replaces the adapter contents, and reports empty or failed results with
 * full-screen layouts. Any other maxTime is a load-more request, and its outcome goes to the
 * adapter footer. Tapping a row remembers its position, and a House later posted on the EventBus
 * replaces that row.
 */
package com.taotao.doubanzhaofang;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnonor.lightadapter.LightAdapter;
import com.belnonor.lightadapter.LoadMoreFooterModel;
import com.belnonor.lightadapter.OnDataClickListener;
import com.belnonor.lightadapter.view.SuperRecyclerView;
import com.taotao.doubanzhaofang.adapter.HousingFeedProvider;
import com.taotao.doubanzhaofang.api.Api;
import com.taotao.doubanzhaofang.api.RetrofitT;
import com.taotao.doubanzhaofang.data.House;
import com.taotao.logger.Logger;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HouseFeedFragment extends BaseFragment {
    private final int RQ_CODE = 1000;
    private String line;
    private String station;
    private SuperRecyclerView recyclerView;
    private LightAdapter adapter;
    private MainActivity mainActivity;
    /**
     * Position of the last tapped row, or -1 when no tap is waiting for an updated House.
     */
    private int clickPosition = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, or this cast throws. Its city code is read on every
        // request and every tap.
        mainActivity = (MainActivity) context;
        // onAttach runs before BaseFragment.onCreate, which is where this flag is checked.
        setRegisterEventBus(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflateRootView(inflater, container, R.layout.fragment_house_feed);
    }

    @Override
    protected void initView(View rootView) {
        // Runs only on first inflation, so the arguments are read, the listeners are wired and the
        // first page is requested once per instance.
        getDataFromIntent();
        recyclerView = (SuperRecyclerView) rootView.findViewById(R.id.list_feed);
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.d("onRefresh() called");
                getHousesByLine(0L);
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
        adapter.register(House.class, new HousingFeedProvider());
        adapter.setLoadMoreListener(new LoadMoreFooterModel.LoadMoreListener() {
            @Override
            public void onLoadMore(int loadMoreCount, boolean isRepeat) {
                Logger.d("onLoadMore() called with: loadMoreCount = [" + loadMoreCount + "], isRepeat = [" + isRepeat + "]");
                // Example: if the last loaded house has activeTime T, the next request passes
                // maxTime T. A repeated trigger returns without making a request. If the list is
                // empty, time stays 0, so the call behaves like a refresh.
                long time = 0;
                if (isRepeat) return;
                List data = adapter.getData();
                if (data != null && data.size() > 0) {
                    House housing = (House) data.get(data.size() - 1);
                    time = housing.getActiveTime();
                }
                getHousesByLine(time);
            }
        });
        adapter.setOnDataClickListener(new OnDataClickListener() {
            @Override
            public void onDataClick(int position, Object data) {
                Logger.d("onDataClick() called with: position = [" + position + "], fragment = [" + this + "]");
                Logger.d("onDataClick() called with: data = [" + data + "]");
                clickPosition = position;
                House housing = (House) data;
                housing.setCityCode(mainActivity.getCityCode());
                TopicActivity.launch(getActivity(), housing);
            }
        });
        recyclerView.setAdapter(adapter);
        getHousesByLine(0);
    }

    /**
     * Replaces the station but keeps the line, then reloads from the first page. initView must
     * already have run, because the load uses recyclerView.
     */
    public void update(String station) {
        Logger.d("update() called with: station = [" + station + "]");
        this.station = station;
        getHousesByLine(0);
    }

    private void getHousesByLine(final long maxTime) {
        Logger.d("getHousesByLine() called with: line = [" + line + "], station = [" + station + "], maxTime = [" + maxTime + "]");
        if (maxTime == 0) {
            recyclerView.showProgress();
        }
        RetrofitT.create(Api.class).getHouses(line, station, maxTime, mainActivity.getCityCode(), 20).enqueue(new Callback<List<House>>() {
            @Override
            public void onResponse(Call<List<House>> call, Response<List<House>> response) {
                if (response.isSuccessful()) {
                    List<House> houseList = response.body();
                    if (houseList == null || houseList.size() == 0) {
                        Logger.d("getHousesByLine : data = " + houseList);
                        // An empty first page shows the empty layout. An empty later page tells
                        // the footer there is nothing more.
                        if (maxTime == 0) {
                            recyclerView.showEmptyLayout();
                        } else {
                            adapter.loadMoreFinish(false);
                        }
                    } else {
                        Logger.d("getHousesByLine : data = " + houseList.size());
                        // The data is cleared only once a non-empty first page arrives. A refresh
                        // therefore never appends to old items, and an empty or failed refresh
                        // leaves the old items in the adapter.
                        if (maxTime == 0) {
                            adapter.clearData();
                        }
                        adapter.addData(houseList);
                        adapter.loadMoreFinish(true);
                    }
                } else {
                    Logger.e(response.message());
                    // Non-2xx responses and the network failures below are handled alike: a
                    // full-screen error for a first page, a footer error for load-more.
                    if (maxTime == 0) {
                        recyclerView.showErrorLayout();
                    } else {
                        adapter.loadMoreError();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<House>> call, Throwable t) {
                t.printStackTrace();
                if (maxTime == 0) {
                    recyclerView.showErrorLayout();
                } else {
                    adapter.loadMoreError();
                }
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateItem(House housing) {
        Logger.d("onEventUpdateItem() called with: clickPosition = " + clickPosition + " fragment = [" + this + "]");
        Logger.d("onEventUpdateItem() called with: housing = [" + housing + "]");
        // The update applies only while a tap is pending, and it changes both the data list and
        // the visible row. clickPosition is reset in every case, so one tap accepts at most one
        // House.
        if (clickPosition != -1 && housing != null) {
            adapter.getData().set(clickPosition, housing);
            adapter.updateItem(clickPosition, housing);
        }
        clickPosition = -1;
    }

    private void getDataFromIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key and a null value both fall back to an empty string. Without arguments,
            // both fields stay null.
            line = bundle.getString("line", "");
            station = bundle.getString("station", "");
            Logger.d("getDataFromIntent() line = " + line + " station = " + station);
        }
    }

    public static HouseFeedFragment newInstance(String line, String station) {
        HouseFeedFragment fragment = new HouseFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("line", line);
        bundle.putString("station", station);
        fragment.setArguments(bundle);
        return fragment;
    }
}
