/*
 * Binds the station names of the menu and marks one row as selected. The provider keeps the
 * selected position. Each bind compares its own position with it and sets the selected state on
 * the row and on all of its direct children, so their state-based drawables follow.
 */
package com.taotao.doubanzhaofang.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnonor.lightadapter.ViewHolderProvider;
import com.taotao.doubanzhaofang.R;

public class StationMenuProvider extends ViewHolderProvider<String, StationMenuProvider.HeaderVH> {
    /**
     * Starts at the first row. setSelectedPosition only stores the value, so rows already on
     * screen change only when they are bound again.
     */
    private int selectedPosition = 0;

    @Override
    public HeaderVH onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new HeaderVH(layoutInflater.inflate(R.layout.menu_metro_station, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(Context context, String station, HeaderVH headerVH, int position) {
        headerVH.textView.setText(station);
        setItemSelected((ViewGroup) headerVH.itemView, position == selectedPosition);
    }

    private void setItemSelected(ViewGroup layout, boolean selected) {
        layout.setSelected(selected);
        int N = layout.getChildCount();
        // Only direct children are updated; views nested deeper keep their own selected state.
        for (int i = 0; i < N; i++) {
            layout.getChildAt(i).setSelected(selected);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    static class HeaderVH extends RecyclerView.ViewHolder {
        TextView textView;
        public HeaderVH(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text_station);
        }
    }
}
