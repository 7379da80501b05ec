/*
 * Wraps a RecyclerView in a SwipeRefreshLayout inflated from super_recycler_view, next to
 * progress, empty and error views, and show keeps exactly one of the four visible. setAdapter
 * registers an observer, so any notify from the adapter switches back to the list. The caller
 * picks progress, empty or error through the show methods, and every switch also ends the refresh
 * spinner.
 */
package com.belnonor.lightadapter.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.taotao.doubanzhaofang.R;

/**
 * A RecyclerView in a SwipeRefreshLayout, with progress, empty and error views in its place. It
 * starts with the progress view; any change in the adapter's data shows the list again.
 */
public class SuperRecyclerView extends FrameLayout {
    private SwipeRefreshLayout swipeToRefresh;
    private RecyclerView recyclerView;
    private View progressView;
    private View emptyView;
    private View errorView;

    /**
     * Every callback shows the list, including removals that leave the adapter empty. The empty
     * view therefore appears only if showEmptyLayout is called after the data change; if it is
     * called before, the next notify hides it again.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            showRecycler();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            showRecycler();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            showRecycler();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            showRecycler();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            showRecycler();
        }
    };

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.super_recycler_view, this);
        swipeToRefresh = (SwipeRefreshLayout) findViewById(R.id.super_recycler_swipe);
        recyclerView = (RecyclerView) findViewById(R.id.super_recycler_list);
        progressView = findViewById(R.id.super_recycler_progress);
        emptyView = findViewById(R.id.super_recycler_empty);
        errorView = findViewById(R.id.super_recycler_error);
        // A vertical LinearLayoutManager is the default; setLayoutManager replaces it.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The progress view stays up until the adapter sends its first change or a show method is
        // called.
        showProgress();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        // The observer is registered after the adapter is set, so a later notify from it, such as
        // LightAdapter.addData, calls showRecycler.
        adapter.registerAdapterDataObserver(dataObserver);
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipeToRefresh;
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeToRefresh.setOnRefreshListener(listener);
    }

    /**
     * For the retry control of the error view.
     */
    public void setOnRetryClickListener(OnClickListener listener) {
        // The retry control is looked up in this layout on each call and has no link to which view
        // is showing.
        findViewById(R.id.super_recycler_retry).setOnClickListener(listener);
    }

    public void showRecycler() {
        show(swipeToRefresh);
    }

    public void showProgress() {
        show(progressView);
    }

    public void showEmptyLayout() {
        show(emptyView);
    }

    public void showErrorLayout() {
        show(errorView);
    }

    /**
     * Shows one of the four views and stops the refresh spinner.
     */
    private void show(View view) {
        swipeToRefresh.setRefreshing(false);
        // The list is hidden through its SwipeRefreshLayout parent, so the pull-to-refresh gesture
        // goes away too while another view shows.
        swipeToRefresh.setVisibility(view == swipeToRefresh ? VISIBLE : GONE);
        progressView.setVisibility(view == progressView ? VISIBLE : GONE);
        emptyView.setVisibility(view == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(view == errorView ? VISIBLE : GONE);
    }
}
