/*
 * Supplies a two-page ViewPager with coupon fragments for one userId, creating each fragment from
 * its position in getItem; any other position yields null.
 */
package com.garnetix.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.garnetix.fragment.DiscountCouponFragment

class DiscountCouponViewPagerAdapter (fm: FragmentManager, internal var mContext: Context, internal var userId: String): FragmentPagerAdapter(fm) {
    internal val PAGE_COUNT = 2

    override fun getItem(position: Int): Fragment? {
        when(position){
            // Position 0 passes 1 and position 1 passes 0 as the fragment's second argument, so
            // the order is reversed from the page index.
            0 -> return DiscountCouponFragment(userId, 1)
            1 -> return DiscountCouponFragment(userId, 0)
            else -> return null
        }
    }

    override fun getCount(): Int {
        return PAGE_COUNT
    }
}
