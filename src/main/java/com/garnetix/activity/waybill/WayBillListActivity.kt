/*
 * Hosts a tabbed pager of waybill lists for the logged-in user. onCreate sets up the tabs and
 * pager first, then either loads data right away or opens the login screen. While the login screen
 * is open, this activity waits on EventBus: a login-success message triggers initData, and a
 * login-not-finished message closes it. initData reads the cached UserInfoModel, takes its user id
 * and attaches a new pager adapter built with that id.
 */
package com.garnetix.activity.waybill

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.garnetix.R
import com.garnetix.activity.user.LoginActivity
import com.garnetix.adapter.WayBillListViewPagerAdapter
import com.garnetix.base.BaseActivity
import com.garnetix.config.EventBusMsg
import com.garnetix.model.UserInfoModel
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.lzy.okgo.cache.CacheEntity
import com.lzy.okgo.db.CacheManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *  运单列表
 */
class WayBillListActivity : BaseActivity(),View.OnClickListener {


    var userid: String = ""
    var userinfo: CacheEntity<UserInfoModel>? = null


    /**
     *     WayBillListViewPager适配器
     */
    lateinit var waybilllviewpagerAdapter: WayBillListViewPagerAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_userwaybilllist)
        // Registering before the login check lets the login result message reach this activity
        // while LoginActivity is in front.
        EventBus.getDefault().register(this)
        initView()
        if (MyUtils.checkUserLogin()) {
            initData()
        } else {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        if (event == EventBusMsg.LOGINSUCCES) {
            initData()
        } else if (event == EventBusMsg.LOGINNOFINISH) {
            finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }



    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).text =getString(R.string.text_101)
        findViewById<ImageView>(R.id.ivLeft).setImageResource(R.mipmap.ic_back)
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener(this)

        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 4
        findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        // Page swipes update the selected tab, and the listener below moves the pager when a tab
        // is tapped, keeping both in step.
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.tabLayout)))
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }
            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
            override fun onTabSelected(tab: TabLayout.Tab) {
                findViewById<ViewPager>(R.id.viewPager).currentItem = tab.position
            }
        })

    }


    /**
     * Both userinfo and the adapter are set only here, so the pager stays empty until login
     * succeeds.
     */
    private fun initData() {
        userinfo = CacheManager.getInstance().get("UserInfoModel") as CacheEntity<UserInfoModel>
        userid = userinfo!!.data!!.result!!.userId
        waybilllviewpagerAdapter = WayBillListViewPagerAdapter(supportFragmentManager, this, userid)
        findViewById<ViewPager>(R.id.viewPager).adapter = waybilllviewpagerAdapter
    }

    /**
     * ivLeft is the only view given this listener, and it closes the screen.
     */
    override fun onClick(view: View?) {
        when(view!!.id){
            R.id.ivLeft ->finish()
        }

    }
}
