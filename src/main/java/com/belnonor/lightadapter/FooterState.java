/*
 * Integer constants for footer states: STATE_INVALID is -1 and the usable states are 0 to 3, so
 * callers compare them as plain ints.
 */
package com.belnonor.lightadapter;

public class FooterState {
    /**
     * 非法状态，请不要手动设置
     */
    public static final int STATE_INVALID = -1;
    /**
     * 加载更多状态，有更多数据可供加载
     */
    public static final int STATE_LOAD_MORE = 0;
    /**
     * 没有更多数据了
     */
    public static final int STATE_NO_MORE = 1;
    /**
     * 加载数据发生错误
     */
    public static final int STATE_ERROR = 2;
    /**
     * 不显示Footer
     */
    public static final int STATE_GONE = 3;
}
