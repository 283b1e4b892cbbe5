/*
 * Shows three introduction images in a PagedView and reveals the tvNowToMain button only on the
 * last page. Tapping that button opens MainActivity and finishes this screen.
 */
package com.garnetix.activity

import android.graphics.Color
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.garnetix.R
import com.garnetix.adapter.IntroductionAdapter
import com.garnetix.base.BaseActivity
import com.garnetix.utils.statusbar.StatusBarUtil
import com.garnetix.view.PagedView

import kotlinx.android.synthetic.main.layout_introduction.*

class IntroductionActivity : BaseActivity(), View.OnClickListener {
    // These are the drawable ids shown in page order. Index 2 is the last page, which
    // onPageChanged tests for.
    private var mImage: IntArray?=null
    override fun onClick(view: View?) {
        // Only tvNowToMain is registered with this listener, so any other id falls through the
        // when and does nothing.
        when (view!!.id) {
            R.id.tvNowToMain ->
                toMainActivity()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //浅色状态栏
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_introduction)
        initView()
    }
    private fun initView(){
        mImage = intArrayOf(R.mipmap.ic_introduction01, R.mipmap.ic_introduction02, R.mipmap.ic_introduction03)
        viewPager.setAdapter(IntroductionAdapter(this, mImage))
        viewPager.setOnPageChangeListener(object : PagedView.OnPagedViewChangeListener {
            override fun onStartTracking(pagedView: PagedView?) {}

            override fun onPageChanged(pagedView: PagedView?, previousPage: Int, newPage: Int) {
                // The page number 2 matches the three entries in mImage. For example, swiping from
                // page 1 to 2 shows the button, and swiping back to 1 hides it with GONE so it
                // takes no space.
                if (newPage == 2) {
                    tvNowToMain.visibility = View.VISIBLE
                } else {
                    tvNowToMain.visibility = View.GONE
                }
            }

            override fun onStopTracking(pagedView: PagedView?) {

            }
        })
        tvNowToMain.setOnClickListener(this)
    }
    fun toMainActivity(){
        var intent:Intent= Intent(this, MainActivity::class.java)
       startActivity(intent)
        // Finishing removes the introduction from the back stack, so pressing back in MainActivity
        // does not return here.
        finish()
    }
}
