/*
 * Screen listing the saved favorite houses. On creation it sets up the back-navigating toolbar and
 * queries the favorites table once. It then either fills the list or shows the empty layout when
 * nothing is stored. Tapping a row opens the topic screen for that house.
 */
package com.taotao.doubanzhaofang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belnonor.lightadapter.LightAdapter;
import com.belnonor.lightadapter.OnDataClickListener;
import com.belnonor.lightadapter.view.SuperRecyclerView;
import com.taotao.doubanzhaofang.adapter.HousingFeedProvider;
import com.taotao.doubanzhaofang.data.House;
import com.taotao.doubanzhaofang.db.Table;
import com.taotao.doubanzhaofang.db.TableFavorite;
import com.taotao.logger.Logger;

import java.util.List;

public class FavoritesActivity extends BaseActivity {

    private LightAdapter adapter;
    private SuperRecyclerView superRecyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        initView();
        loadData();
    }

    private void initView() {
        initToolbar();
        superRecyclerView = (SuperRecyclerView) findViewById(R.id.list_favorites);
        // Pull-to-refresh is disabled: the list is loaded only once, in onCreate, and no refresh
        // listener is set.
        superRecyclerView.getSwipeToRefresh().setEnabled(false);
    }

    private void loadData() {
        TableFavorite.query(new Table.QueryAllCallback<House>() {
            @Override
            public void callback(List<House> data) {
                // A null or empty result shows the empty layout and leaves adapter null.
                if (data == null || data.size() == 0) {
                    superRecyclerView.showEmptyLayout();
                    return;
                }
                // The adapter gets the whole result list and the provider that renders House rows.
                // showRecycler then swaps any placeholder for the list.
                adapter = new LightAdapter(FavoritesActivity.this, data, House.class, new HousingFeedProvider());
                adapter.setOnDataClickListener(new OnDataClickListener() {
                    @Override
                    public void onDataClick(int position, Object data) {
                        Logger.d("onDataClick() called with: position = [" + position + "], data = [" + data + "]");
                        House housing = (House) data;
                        TopicActivity.launch(FavoritesActivity.this, housing);
                    }
                });
                superRecyclerView.setAdapter(adapter);
                superRecyclerView.showRecycler();
            }
        });
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, FavoritesActivity.class);
        context.startActivity(intent);
    }
}
