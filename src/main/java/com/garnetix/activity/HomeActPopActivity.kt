/*
 * Shows the HomeActPopModel passed in the intent as pages in a PagedView, with a row of indicator
 * points under it and a close button. Both adapters get the same model. Each page change tells the
 * point adapter which position to highlight and redraws it.
 */
package com.garnetix.activity

import android.os.Bundle

import com.garnetix.R
import com.garnetix.adapter.HomeActPopPointAdapter
import com.garnetix.adapter.HomeActPopViewPagerAdapter
import com.garnetix.base.BaseActivity
import com.garnetix.model.HomeActPopModel
import com.garnetix.view.PagedView

import kotlinx.android.synthetic.main.layout_homeactpopactivity.*

class HomeActPopActivity : BaseActivity(){
    var homeactpopmodel: HomeActPopModel? = HomeActPopModel()
    var adapter: HomeActPopPointAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This replaces the default model with the intent extra. If the extra is missing, the
        // field becomes null and that null goes to both adapters.
        homeactpopmodel = intent.getSerializableExtra("HomeActPopModel") as HomeActPopModel?
        setContentView(R.layout.layout_homeactpopactivity)
        // initView must come after setContentView, because viewPager, hvList and ivClost resolve
        // from the inflated layout.
        initView()
    }

    private fun initView() {
        viewPager.setAdapter(HomeActPopViewPagerAdapter(this, homeactpopmodel))
        adapter = HomeActPopPointAdapter(this, homeactpopmodel)
        hvList.setAdapter(adapter)
        //关闭
        ivClost.setOnClickListener {
            finish()
        }
        viewPager.setOnPageChangeListener(object : PagedView.OnPagedViewChangeListener {
            override fun onStartTracking(pagedView: PagedView?) {

            }

            override fun onPageChanged(pagedView: PagedView?, previousPage: Int, newPage: Int) {
                // adapter is assigned in initView before this listener is registered, so the !!
                // always finds a value here.
                adapter!!.selectPosition(newPage)
                adapter!!.notifyDataSetChanged()
            }

            override fun onStopTracking(pagedView: PagedView?) {

            }

        })
    }


}
