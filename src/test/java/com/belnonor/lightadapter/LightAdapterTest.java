/*
 * Robolectric tests of LightAdapter and SuperRecyclerView on a real RecyclerView inside a set-up
 * Activity. A shared log records every bind from the Rows provider and every listener callback, so
 * each test asserts the exact order of events. layout() drains the main looper and forces a
 * measure and layout pass at 480x800; that pass is what makes the RecyclerView create and bind
 * rows after each change. row() and footerText() lay out first, then look a holder up by its
 * adapter position.
 */
package com.belnonor.lightadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnonor.lightadapter.view.SuperRecyclerView;
import com.taotao.doubanzhaofang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LightAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Cleared between the phases of a test, so each assertion covers only the events since the
     * last clear.
     */
    private final List<String> log = new ArrayList<>();

    /** Rows of 100px that log "model@position" on each bind. */
    private class Rows extends ViewHolderProvider<Object, RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
            View view = new TextView(parent.getContext());
            // The fixed 100px height lets eight rows fit in the 800px layout, which is enough to
            // bind every row these tests add.
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, 100));
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(Context context, Object model, RecyclerView.ViewHolder holder, int position) {
            // The position logged is the one the adapter passes to the provider. The first test
            // shows it is counted separately for headers and for data.
            log.add(model + "@" + position);
        }
    }

    private RecyclerView list(LightAdapter adapter) {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        return rv;
    }

    private static void layout(View view) {
        // Idling first runs any posted adapter updates before the measure, so the binds reflect
        // the latest data.
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static View row(RecyclerView rv, int position) {
        layout(rv);
        // Laying out first makes sure a holder exists for that position; otherwise the lookup
        // returns null and reading itemView throws.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String footerText(RecyclerView rv) {
        // In these tests the footer is always the last adapter item.
        View footer = row(rv, rv.getAdapter().getItemCount() - 1);
        return ((TextView) footer.findViewById(R.id.light_footer_text)).getText().toString();
    }

    @Test
    public void bindsRowsWithDataIndexAndReportsClicksOnDataOnly() {
        // With true, the adapter adds a footer after the data rows; the footer is the fourth child
        // counted below.
        LightAdapter adapter = new LightAdapter(activity, true);
        adapter.register(Integer.class, new Rows());
        adapter.register(String.class, new Rows());
        adapter.setOnDataClickListener(new OnDataClickListener() {
            @Override
            public void onDataClick(int position, Object data) {
                log.add("click " + data + "@" + position);
            }
        });
        RecyclerView rv = list(adapter);
        adapter.addHeader(7);
        adapter.addData(Arrays.asList("a", "b"));
        layout(rv);
        // Header 7 binds at 0 and the data rows at 0 and 1, so providers receive indexes within
        // their own section, not adapter positions.
        assertEquals(Arrays.asList("7@0", "a@0", "b@1"), log);
        // Four children: the header, the two data rows and the footer.
        assertEquals(4, rv.getChildCount());

        log.clear();
        // Adapter position 0 is the header, 3 the footer and 2 the second data row. Only that last
        // click reaches OnDataClickListener, and it carries data index 1.
        row(rv, 0).performClick();
        row(rv, 3).performClick();
        row(rv, 2).performClick();
        assertEquals(Collections.singletonList("click b@1"), log);

        log.clear();
        // updateItem takes a data index, here the second string, and only that row is bound again.
        adapter.updateItem(1, "c");
        layout(rv);
        assertEquals(Collections.singletonList("c@1"), log);
        assertEquals("c", adapter.getData().get(1));

        // The footer leaves with the data rows.
        adapter.clearData();
        // The one item left is the header.
        assertEquals(1, adapter.getItemCount());

        adapter.addData(Collections.singletonList(1.5));
        try {
            // Position 1 holds the Double 1.5 after the header. No provider is registered for
            // Double, so looking up its view type throws IllegalStateException, with a message
            // that mentions the missing registration.
            adapter.getItemViewType(1);
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("registered"));
        }
    }

    @Test
    public void loadMoreCallsWithRepeatFlagAndFollowsFooterState() {
        LightAdapter adapter = new LightAdapter(activity, true);
        adapter.register(String.class, new Rows());
        adapter.setLoadMoreListener(new LoadMoreFooterModel.LoadMoreListener() {
            @Override
            public void onLoadMore(int loadMoreCount, boolean isRepeat) {
                log.add(loadMoreCount + " " + isRepeat);
            }
        });
        RecyclerView rv = list(adapter);
        layout(rv);
        // With no data there is no footer either, so the count is zero.
        assertEquals(0, adapter.getItemCount());

        adapter.addData(Collections.singletonList("a"));
        // Adding data brings in the footer with its loading text, and footerText's layout binds
        // it.
        assertEquals("正在加载…", footerText(rv));
        adapter.notifyDataSetChanged();
        layout(rv);
        adapter.loadMoreFinish(true);
        layout(rv);
        // Trace of the log: the first layout binds a and the footer, which asks for load 1. The
        // full rebind binds both again and asks again as count 2 with isRepeat true, since no
        // finish came in between. loadMoreFinish(true) then allows a fresh request, count 3, which
        // is not a repeat.
        assertEquals(Arrays.asList("a@0", "1 false", "a@0", "2 true", "3 false"), log);

        log.clear();
        adapter.loadMoreError();
        // After an error the footer shows the retry text. A click on it, at adapter position 1,
        // starts loading again as call 4 with isRepeat false.
        assertEquals("加载失败，点击重试", footerText(rv));
        row(rv, 1).performClick();
        assertEquals("正在加载…", footerText(rv));
        assertEquals(Collections.singletonList("4 false"), log);

        adapter.loadMoreFinish(false);
        // Once there is no more to load, the footer shows the end text and ignores clicks, so the
        // log still holds only call 4.
        assertEquals("没有更多了", footerText(rv));
        row(rv, 1).performClick();
        layout(rv);
        assertEquals(Collections.singletonList("4 false"), log);
    }

    @Test
    public void superRecyclerViewSwitchesStatesAndShowsListWhenDataComes() {
        SuperRecyclerView view = new SuperRecyclerView(activity, null);
        activity.setContentView(view);
        View list = view.findViewById(R.id.super_recycler_swipe);
        View progress = view.findViewById(R.id.super_recycler_progress);
        View empty = view.findViewById(R.id.super_recycler_empty);
        View error = view.findViewById(R.id.super_recycler_error);
        view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.add("retry");
            }
        });
        // This constructor takes the initial list and a single type with its provider; no footer
        // flag is passed.
        LightAdapter adapter = new LightAdapter(activity, new ArrayList<>(), String.class, new Rows());
        view.setAdapter(adapter);

        view.showErrorLayout();
        // isShown is true only if the view and all its ancestors are visible, so these checks test
        // what would appear on screen, not just one view's own flag.
        assertTrue(error.isShown() && !list.isShown() && !progress.isShown());
        view.findViewById(R.id.super_recycler_retry).performClick();
        assertEquals(Collections.singletonList("retry"), log);
        view.showEmptyLayout();
        assertTrue(empty.isShown() && !error.isShown());
        view.showProgress();
        assertTrue(progress.isShown() && !empty.isShown());

        // Refreshing is set so the checks below prove that arriving data also stops the refresh
        // indicator, not just that it shows the list.
        view.getSwipeToRefresh().setRefreshing(true);
        adapter.addData(Collections.singletonList("a"));
        assertTrue(list.isShown() && !progress.isShown());
        assertFalse(view.getSwipeToRefresh().isRefreshing());
        // Rows show without a layout manager set by the caller.
        layout(view);
        // The log was not cleared in this test, so the earlier "retry" stays first, ahead of the
        // single bind of a.
        assertEquals(Arrays.asList("retry", "a@0"), log);
    }
}
