/*
 * Feeds a four-page ViewPager with waybill list fragments for one userId; getCount limits
 * positions to 0 through 3.
 */
package com.garnetix.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.garnetix.fragment.WayBillListFragment

/**
 * ViewPager适配器
 */
class WayBillListViewPagerAdapter(fm: FragmentManager, internal var mContext: Context, internal var userId: String):
        FragmentPagerAdapter(fm) {
    internal val PAGE_COUNT = 4
    override fun getItem(position: Int): Fragment? {
        // The page position goes straight in as the fragment's second argument, so page 2 builds
        // WayBillListFragment(userId, 2).
        return WayBillListFragment(userId, position)
    }

    override fun getCount(): Int {
        return PAGE_COUNT
    }
}
