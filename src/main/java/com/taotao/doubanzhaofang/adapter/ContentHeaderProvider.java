/*
 * Binds the TopicHeader of a topic page: the title, the time, the author name and a round avatar.
 * As in the comment rows, the author's page URL is stored on the avatar view as a tag. A single
 * static listener, shared by all holders, reads that tag on click and hands it to DouBanUtil, so
 * the link follows whichever header the holder last bound.
 */
package com.taotao.doubanzhaofang.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnonor.lightadapter.ViewHolderProvider;
import com.taotao.doubanzhaofang.R;
import com.taotao.doubanzhaofang.data.TopicHeader;
import com.taotao.doubanzhaofang.util.DouBanUtil;
import com.taotao.doubanzhaofang.widget.CircleTransform;
import com.taotao.logger.Logger;

public class ContentHeaderProvider extends ViewHolderProvider<TopicHeader, ContentHeaderProvider.HeaderHolder> {
    @Override
    public HeaderHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new HeaderHolder(layoutInflater.inflate(R.layout.layout_content_header, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(Context context, TopicHeader topicHeader, HeaderHolder headerHolder, int position) {
        headerHolder.title.setText(topicHeader.title);
        headerHolder.time.setText(topicHeader.time);

        headerHolder.username.setText(topicHeader.user.userName);
        // A null avatar clears the image, so a reused holder drops its old one.
        if (topicHeader.user.avatar != null){
            Glide.with(context).load(topicHeader.user.avatar).transform(new CircleTransform(context)).into(headerHolder.avatar);
        } else {
            Glide.clear(headerHolder.avatar);
            headerHolder.avatar.setImageDrawable(null);
        }

        // This is written on every bind, so the tag never keeps an earlier header's link; a null
        // URL is stored as is and passed on when the avatar is tapped.
        headerHolder.avatar.setTag(R.id.tag, topicHeader.user.userMainPage);
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView title;
        public TextView time;
        public TextView username;

        private static View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("onClick() called with: tag = [" + v.getTag(R.id.tag) + "]");
                // The tag is read at click time rather than captured at bind, which lets one
                // listener serve every holder.
                String url = (String) v.getTag(R.id.tag);
                DouBanUtil.openUserPageInDouban(url, v.getContext());
            }
        };

        public HeaderHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.img_content_avatar);
            title = (TextView) itemView.findViewById(R.id.text_title);
            time = (TextView) itemView.findViewById(R.id.text_topic_time);
            username = (TextView) itemView.findViewById(R.id.text_topic_username);

            avatar.setOnClickListener(onClickListener);
        }
    }
}
