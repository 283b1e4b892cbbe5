/*
 * Shows one full-page image for each drawable resource ID in the array, drawn from the ID at that
 * position, for a pager built on PagedAdapter.
 */
package com.garnetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 引导页适配器：每页一张图片
 */
public class IntroductionAdapter extends PagedAdapter {
    private Context mContext;
    private int[] mImages;

    public IntroductionAdapter(Context context, int[] images) {
        this.mContext = context;
        this.mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.length;
    }

    @Override
    public Object getItem(int position) {
        return mImages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused and only its image changes. CENTER_CROP fills the page and
        // trims whatever overflows.
        ImageView imageView = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(mImages[position]);
        return imageView;
    }
}
