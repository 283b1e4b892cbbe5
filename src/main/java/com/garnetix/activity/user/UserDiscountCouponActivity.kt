/*
 * Coupon management screen: it reads the "userId" extra, passes it to a pager adapter that
 * supplies the coupon pages, and keeps the tab strip and pager in step. Swiping the pager moves
 * the selected tab, and tapping a tab moves the pager. The back arrow closes the screen through
 * onClick.
 */
package com.garnetix.activity.user

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.View

import com.garnetix.R
import com.garnetix.adapter.DiscountCouponViewPagerAdapter
import com.garnetix.base.BaseActivity
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import kotlinx.android.synthetic.main.layout_userdiscountcoupon.*

/**
 * 优惠券管理
 */
class UserDiscountCouponActivity:BaseActivity(),View.OnClickListener{
    lateinit var discountCoupon: DiscountCouponViewPagerAdapter
    var userid: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this,Color.parseColor("#f6f6f6"),20)
        setContentView(R.layout.layout_userdiscountcoupon)
        // Requires the caller to put a "userId" string in the launching intent.
        userid = intent.getStringExtra("userId")
        initView()
    }

    override fun onStart() {
        super.onStart()
        // post delays the indicator setup until after the pending layout, so the tab views have
        // their measured sizes.
        tabLayout.post{
            MyUtils.setIndicator(tabLayout, 0, 0)
        }
    }
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivLeft -> finish()
        }
    }

    private fun initView() {
        tvTitle.text = getString(R.string.text_096)
        ivLeft.setImageResource(R.mipmap.ic_back)
        ivLeft.setOnClickListener(this)
        discountCoupon = DiscountCouponViewPagerAdapter(supportFragmentManager, this,userid)
        viewPager.adapter = discountCoupon
        // Keeps up to three pages on each side alive, so switching tabs does not rebuild their
        // fragments.
        viewPager.offscreenPageLimit = 3
        viewPager.currentItem = 0
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.setCurrentItem(tab.position)
            }

        })
    }
}
