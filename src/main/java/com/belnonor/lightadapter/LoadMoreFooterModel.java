/*
 * Holds the footer's display state and drives LoadMoreListener. LightAdapter's footer bind calls
 * loadMore, and setState (reached through loadMoreFinish, loadMoreError or a tap on the error
 * footer) clears the pending flag.
 */
package com.belnonor.lightadapter;

/**
 * The footer item of a LightAdapter with load more. It holds the FooterState and counts the
 * calls to its listener.
 */
public class LoadMoreFooterModel {

    public interface LoadMoreListener {
        /**
         * loadMoreCount counts the calls from 1; isRepeat is true while the previous call has not
         * been answered by loadMoreFinish or loadMoreError.
         */
        void onLoadMore(int loadMoreCount, boolean isRepeat);
    }

    int state = FooterState.STATE_LOAD_MORE;
    LoadMoreListener loadMoreListener;
    private int loadMoreCount;
    private boolean loading;

    void loadMore() {
        if (loadMoreListener != null) {
            // isRepeat is true when loadMore runs again before setState. loadMoreCount rises on
            // every call, repeats included.
            boolean isRepeat = loading;
            loading = true;
            loadMoreListener.onLoadMore(++loadMoreCount, isRepeat);
        }
    }

    /**
     * Any new state answers the pending call.
     */
    void setState(int state) {
        this.state = state;
        loading = false;
    }
}
