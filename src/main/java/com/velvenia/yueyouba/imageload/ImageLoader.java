/*
 * Wraps Universal Image Loader so that one resource id serves as the placeholder, the empty-URL
 * image and the failure image, with memory and disk caching on.
 */
package com.velvenia.yueyouba.imageload;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 先显示默认图，再异步加载网络图片（内存和磁盘缓存，交给Universal Image Loader）
 */
public class ImageLoader {
    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void displayImage(String url, ImageView imageView, int defaultResId) {
        // Set right away so the view never shows a previous image while the load starts.
        imageView.setImageResource(defaultResId);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
                .cacheInMemory(true).cacheOnDisk(true).build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
