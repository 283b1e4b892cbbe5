package com.garnetix.adapter;

import android.widget.BaseAdapter;

/**
 * PagedView的适配器：每一项为一页
 */
public abstract class PagedAdapter extends BaseAdapter {
}
