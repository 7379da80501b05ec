/*
 * Binds the text blocks of a post into TextViews, parsing each stored string as HTML so its markup
 * renders as styled text. The inflated layout is itself the TextView, and every holder shares one
 * static long-click listener.
 */
package com.taotao.doubanzhaofang.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnonor.lightadapter.ViewHolderProvider;
import com.taotao.doubanzhaofang.R;
import com.taotao.doubanzhaofang.data.ContentItem;
import com.taotao.logger.Logger;

public class ContentTextProvider extends ViewHolderProvider<ContentItem.TextContent, ContentTextProvider.TextViewHolder> {
    @Override
    public TextViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new TextViewHolder(layoutInflater.inflate(R.layout.layout_content_text, viewGroup, false));
    }

    private static View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Logger.d("onLongClick() called with: v = [" + v + "] " + v.isFocused());

            // Returning false leaves the long click unconsumed, so the view's own long-press
            // handling still runs after the log line.
            return false;
        }
    };

    @Override
    public void onBindViewHolder(Context context, ContentItem.TextContent textContent, TextViewHolder textViewHolder, int position){
        textViewHolder.textView.setText(Html.fromHtml(textContent.text));
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            // The cast relies on layout_content_text having a TextView as its root view.
            textView = (TextView) itemView;
            textView.setOnLongClickListener(onLongClickListener);
        }
    }
}
