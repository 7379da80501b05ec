/*
 * Full-screen image gallery. launch packs a parcelable list of ImgContent and a start index into
 * an Intent, and onCreate reads them back before building the ViewPager. MyViewPager inflates one
 * page per image, showing its optional description and a zoomable PhotoView that Glide loads. A
 * tap on any image leaves the screen through onBackPressed, and a CircleIndicator bound to the
 * pager marks the current page.
 */
package com.taotao.doubanzhaofang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taotao.doubanzhaofang.data.ContentItem;
import com.taotao.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewActivity extends BaseActivity {
    private List<ContentItem.ImgContent> imgContentList;
    private int position;
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.activity_preview);
        // Order matters: initView hands imgContentList and position to the pager, so the intent
        // data must be read first.
        getDataFromIntent();
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyViewPager(imgContentList, this));
        // Passing false jumps straight to the tapped image without a scroll animation through the
        // earlier pages.
        viewPager.setCurrentItem(position, false);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.tab_layout);
        // The indicator is bound after the adapter is set, so it sees the full page count.
        indicator.setViewPager(viewPager);
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        // These keys must match the ones written by launch; a missing position falls back to 0,
        // the first image.
        imgContentList = intent.getParcelableArrayListExtra("img_list");
        position = intent.getIntExtra("position", 0);
        Logger.d("getDataFromIntent() called position = " + position);
    }

    public static void launch(Context context, ArrayList<ContentItem.ImgContent> imgContentList, int position) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putParcelableArrayListExtra("img_list", imgContentList);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * Adapter over the image list; context is used to inflate pages and, when it is an Activity,
     * to close it on tap.
     */
    static class MyViewPager extends PagerAdapter {
        private List<ContentItem.ImgContent> list;
        private Context context;

        public MyViewPager(List<ContentItem.ImgContent> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.d("instantiateItem() called with: container = [" + container + "], position = [" + position + "]");
            ContentItem.ImgContent imgContent = list.get(position);
            // Inflated with attachToRoot false so the container's layout params apply, but the
            // view is added explicitly below as instantiateItem requires.
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_img_preview, container, false);
            TextView textDesc = (TextView) itemView.findViewById(R.id.text_desc);
            // The description is set only when present; otherwise the layout's own text stays.
            if (imgContent.desc != null) {
                textDesc.setText(imgContent.desc);
            }
            final PhotoView imageView = (PhotoView) itemView.findViewById(R.id.img_preview);
            imageView.setOnViewTapListener(tapListener);
            // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, so
            // swiping back to a page avoids another download.
            Glide.with(context).load(imgContent.url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            container.addView(itemView);
            // The page view itself is the key object that the pager later passes to
            // isViewFromObject and destroyItem.
            return itemView;
        }

        /**
         * One listener is shared by all pages; it only acts when context is an Activity, as it is
         * when built from initView.
         */
        private PhotoViewAttacher.OnViewTapListener tapListener = new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                Logger.d("onViewTap() called with: view = [" + view + "], x = [" + x + "], y = [" + y + "]");
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        };

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.d("destroyItem() called with: container = [" + container + "], position = [" + position + "], object = [" + object + "]");
            // Removes the page view that instantiateItem returned as the key for this position.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            Logger.d("isViewFromObject() called with: view = [" + view + "], object = [" + object + "]");
            // Identity comparison works because instantiateItem uses the page view itself as the
            // key.
            return view == object;
        }
    }
}
