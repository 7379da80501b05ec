/*
 * Shows section headings in the station menu. Header wraps the heading string so that these rows
 * have a type of their own, apart from the plain String rows that StationMenuProvider binds. The
 * inflated layout is itself the TextView, so the holder keeps no fields.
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

public class StationMenuHeaderProvider extends ViewHolderProvider<StationMenuHeaderProvider.Header, StationMenuHeaderProvider.HeaderVH> {
    @Override
    public HeaderVH onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new HeaderVH(layoutInflater.inflate(R.layout.item_header_station_menu, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(Context context, Header header, HeaderVH vh, int position) {
        // The cast relies on item_header_station_menu having a TextView as its root view.
        TextView textView = (TextView) vh.itemView;
        textView.setText(header.header);
    }

    static class HeaderVH extends RecyclerView.ViewHolder {
        public HeaderVH(View itemView) {
            super(itemView);
        }
    }

    public static class Header {
        public String header;

        public Header(String header) {
            this.header = header;
        }
    }
}
