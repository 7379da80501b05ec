/*
 * Binds each House in the housing feed: the title, the poster's name and avatar, the comment
 * count, a relative time, an optional photo and a row of metro tags. The LayoutInflater passed to
 * onCreateViewHolder is kept in a field. Binding reuses it to inflate one tag view per
 * LineStationTag into the holder's FlowLayout. Every optional piece is reset on each bind, because
 * holders are recycled between rows.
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
import com.lanlerio.rr.tools.DateFormatUtil;
import com.belnonor.lightadapter.ViewHolderProvider;
import com.taotao.doubanzhaofang.R;
import com.taotao.doubanzhaofang.data.House;
import com.taotao.doubanzhaofang.data.LineStationTag;
import com.taotao.doubanzhaofang.widget.CircleTransform;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.jsoup.helper.StringUtil;

public class HousingFeedProvider extends ViewHolderProvider<House, HousingFeedProvider.FeedViewHolder> {
    /**
     * Set in onCreateViewHolder. A holder is always created before it is bound, so the field is
     * filled by the time onBindViewHolder uses it.
     */
    LayoutInflater layoutInflater;
    @Override
    public FeedViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        this.layoutInflater = layoutInflater;
        return new FeedViewHolder(layoutInflater.inflate(R.layout.item_housing_feed, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(Context context, House housing, FeedViewHolder feedViewHolder, int position) {
        feedViewHolder.title.setText(housing.getHousingTitle());
        String userName = housing.getUserName();
        // A null name shows none, so a recycled row drops the previous row's name.
        if (userName != null){
            feedViewHolder.userName.setText(userName);
        } else {
            feedViewHolder.userName.setText("");
        }
        // Appending "" turns the count into a String, so setText shows it as text.
        feedViewHolder.commentCount.setText(housing.getCommentCount() + "");
        feedViewHolder.time.setText(DateFormatUtil.formatTimeDifferential(housing.getActiveTime(), "MM-dd HH:mm"));
        if (housing.getHousingImg() == null) {
            // INVISIBLE, unlike GONE, keeps the space the photo takes, so the row layout does not
            // shift when a post has no photo.
            feedViewHolder.housingImg.setVisibility(View.INVISIBLE);
        } else {
            feedViewHolder.housingImg.setVisibility(View.VISIBLE);
            Glide.with(context).load(housing.getHousingImg()).into(feedViewHolder.housingImg);
        }

        // A null avatar clears whatever image the recycled view held.
        if (housing.getUserAvatar() != null){
            Glide.with(context).load(housing.getUserAvatar()).transform(new CircleTransform(context)).into(feedViewHolder.avatar);
        } else {
            Glide.clear(feedViewHolder.avatar);
            feedViewHolder.avatar.setImageDrawable(null);
        }

        // Cleared first because a recycled holder still holds the previous row's tags; without
        // this step, tags would pile up across binds.
        feedViewHolder.flowLayout.removeAllViews();
        List<LineStationTag> tags = housing.getLineStationTags();
        // A null or empty list leaves the flow layout empty after the clear above.
        if (tags != null && tags.size() > 0) {
            for (LineStationTag tag : tags) {
                TextView view = (TextView) layoutInflater.inflate(R.layout.item_metro_tag, feedViewHolder.flowLayout, false);
                view.setText(StringUtil.isBlank(tag.station) ? tag.line : (tag.line + "-" + tag.station));
                feedViewHolder.flowLayout.addView(view);
            }
        }
    }

    public static class FeedViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        ImageView housingImg;
        TextView time;
        TextView title;
        TextView commentCount;
        TextView userName;
        FlowLayout flowLayout;

        public FeedViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.img_avatar);
            housingImg = (ImageView) itemView.findViewById(R.id.img_housing);
            time = (TextView) itemView.findViewById(R.id.text_time);
            title = (TextView) itemView.findViewById(R.id.text_title);
            commentCount = (TextView) itemView.findViewById(R.id.text_comment_count);
            userName = (TextView) itemView.findViewById(R.id.text_user_name);
            flowLayout = (FlowLayout) itemView.findViewById(R.id.flow_metro_tags);
        }
    }
}
