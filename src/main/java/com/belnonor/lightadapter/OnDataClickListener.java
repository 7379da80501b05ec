/*
 * Callback that receives a clicked item's adapter position together with its data object.
 */
package com.belnonor.lightadapter;

/**
 * 数据的点击事件
 */
public interface OnDataClickListener {
    void onDataClick(int position, Object data);
}
