/*
 * Turns each CommentItem into a comment row: the text, the time and the author name, an optional
 * quoted reply, and a round avatar that opens the author's page when tapped. Binding stores the
 * page URL as a tag on the avatar view. One listener, shared by all holders, reads that tag at
 * click time, so the row a recycled holder last bound decides where a tap goes.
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
import com.taotao.doubanzhaofang.data.CommentItem;
import com.taotao.doubanzhaofang.util.DouBanUtil;
import com.taotao.doubanzhaofang.widget.CircleTransform;
import com.taotao.logger.Logger;

import org.jsoup.helper.StringUtil;

public class CommentProvider extends ViewHolderProvider<CommentItem, CommentProvider.CommentHolder> {
    @Override
    public CommentHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new CommentHolder(layoutInflater.inflate(R.layout.comment_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(Context context, CommentItem commentItem, CommentHolder commentHolder, int position) {
        commentHolder.content.setText(commentItem.content);
        commentHolder.time.setText(commentItem.time);
        commentHolder.username.setText(commentItem.user.userName);
        // jsoup's isBlank is true for null, empty or whitespace-only text, so a reply made only of
        // spaces also hides the quote block. Each branch sets visibility explicitly because a
        // reused holder may still carry the other state.
        if (StringUtil.isBlank(commentItem.replyContent)){
            commentHolder.quoteItem.setVisibility(View.GONE);
        }   else {
            commentHolder.quoteItem.setVisibility(View.VISIBLE);
            commentHolder.replyUser.setText(commentItem.replyUser);
            commentHolder.replyContent.setText(commentItem.replyContent);
        }

        // A null avatar clears the image, so a recycled holder drops the one of the row it
        // showed before.
        if (commentItem.user.avatar != null){
            Glide.with(context).load(commentItem.user.avatar).transform(new CircleTransform(context)).into(commentHolder.avatar);
        } else {
            Glide.clear(commentHolder.avatar);
            commentHolder.avatar.setImageDrawable(null);
        }

        // This is written on every bind, a null URL included, so a tap never opens the page of a
        // comment the holder showed earlier.
        commentHolder.avatar.setTag(R.id.tag, commentItem.user.userMainPage);
    }

    public static class CommentHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView content;
        public TextView time;
        public TextView username;
        public TextView replyUser;
        public TextView replyContent;
        public ViewGroup quoteItem;

        /**
         * The listener is static and keeps no state, so one instance serves every holder; it takes
         * the URL from the clicked view's tag rather than from a field.
         */
        private static View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("onClick() called with: tag = [" + v.getTag(R.id.tag) + "]");
                // The cast holds because the only value this class writes under this tag key is
                // userMainPage.
                String url = (String) v.getTag(R.id.tag);
                DouBanUtil.openUserPageInDouban(url, v.getContext());
            }
        };

        public CommentHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.img_comment_avatar);
            content = (TextView) itemView.findViewById(R.id.text_comment);
            time = (TextView) itemView.findViewById(R.id.text_comment_time);
            username = (TextView) itemView.findViewById(R.id.text_comment_username);
            quoteItem = (ViewGroup) itemView.findViewById(R.id.quote_item);
            replyContent = (TextView) itemView.findViewById(R.id.reply_content);
            replyUser = (TextView) itemView.findViewById(R.id.reply_username);

            avatar.setOnClickListener(onClickListener);
        }
    }
}
