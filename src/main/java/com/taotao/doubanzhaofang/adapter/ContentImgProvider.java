/*
 * Shows one image of a post through Glide at a fixed target size, with an optional caption. The
 * size lives in two static fields that every holder constructor recomputes from the screen width,
 * and binding reads them. A bind therefore always sees the values set by the most recently created
 * holder.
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

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanlerio.rr.tools.DeviceInfoUtil;
import com.belnonor.lightadapter.ViewHolderProvider;
import com.taotao.doubanzhaofang.MyApplication;
import com.taotao.doubanzhaofang.R;
import com.taotao.doubanzhaofang.data.ContentItem;

import org.jsoup.helper.StringUtil;

public class ContentImgProvider extends ViewHolderProvider<ContentItem.ImgContent, ContentImgProvider.ImgViewHolder> {

    /**
     * These fields are shared by all instances and stay zero until the first ImgViewHolder is
     * built, which happens before any bind on that holder's view.
     */
    static int width ;
    static int height ;

    @Override
    public ImgViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new ImgViewHolder(layoutInflater.inflate(R.layout.layout_content_img, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(Context context, ContentItem.ImgContent imgContent, ImgViewHolder imgViewHolder, int position) {
        // Each branch sets visibility because a recycled holder may still be hidden or shown from
        // its last item.
        if (StringUtil.isBlank(imgContent.desc)){
            imgViewHolder.descView.setVisibility(View.GONE);
        }else {
            imgViewHolder.descView.setVisibility(View.VISIBLE);
            imgViewHolder.descView.setText(imgContent.desc);
        }
        // DiskCacheStrategy.ALL caches both the downloaded source and the resized result on disk.
        DrawableRequestBuilder<String> thumbnailRequest = Glide
                .with(context)
                .load(imgContent.url)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // override makes Glide decode to width by height pixels whatever the view measures; a
        // screen 1080 px wide, for example, gives 972 by 777.
        thumbnailRequest.override(width, height).into(imgViewHolder.imageView);
        // The tag holds the position, not the image URL.
        imgViewHolder.imageView.setTag(R.id.tag, position);
    }

    public static class ImgViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView descView;

        public ImgViewHolder(View itemView) {
            super(itemView);

            // image size: 90% of the screen width, 4:5 aspect
            width = (int) (DeviceInfoUtil.getSCREEN_WIDTH(MyApplication.getContext()) * 0.9F);
            height = (int) (width * 0.8f);
            imageView = (ImageView) itemView.findViewById(R.id.img_content_item);
            descView = (TextView) itemView.findViewById(R.id.text_img_desc);
        }
    }
}
