/*
 * Shows a paged list of a user's cash reward records, fetched by POST and displayed in a
 * RecyclerView inside a pull-to-refresh layout. The refresh listener clears the shared result list
 * and requests page 1, while the load-more listener requests page + 1. Both go through
 * getMyRewardDetail, which appends each non-empty page to result, records the page number only on
 * success, and rebuilds the adapter over the whole list. The callback's onFinish ends both refresh
 * indicators and the loading dialog after either outcome.
 */
package com.garnetix.activity.user

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.garnetix.R
import com.garnetix.base.BaseActivity
import com.garnetix.base.BaseAdapter
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.model.MyRewardDetailModel
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class InviteFriendsMoneyInfoActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        // v!! throws if a click arrives with a null view; only the back icon is handled, and it
        // closes the screen.
        when (v!!.id) {
            R.id.ivLeft -> {
                finish()
            }
        }
    }

    /**
     * Holds the rows from every page loaded since the last refresh; each adapter built in
     * getMyRewardDetail wraps this same list.
     */
    var result: java.util.ArrayList<MyRewardDetailModel.MyReward> =
        java.util.ArrayList()
    /**
     * Last page loaded successfully; getMyRewardDetail's parameter shadows this field, so its
     * callback writes it through the qualified this.
     */
    var page = 1
    var pagesize = 10
    var adapter: BaseAdapter<MyRewardDetailModel.MyReward>? = null
    var userId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_invitefriendsmoneyinfo)
        // The caller must pass a "userId" string extra; without it !! throws and the activity
        // fails to start.
        userId = intent.getStringExtra("userId")!!
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.ivLeft).setImageResource(R.mipmap.ic_back)
        findViewById<TextView>(R.id.tvTitle).setText("现金奖励明细")
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener(this)
        var layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).setLayoutManager(layoutManager)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshlayout: RefreshLayout) {
                    // The list is cleared and the view notified before the request, so rows from
                    // before the refresh are not shown while page 1 loads.
                    result.clear()
                    findViewById<RecyclerView>(R.id.rvList).adapter?.notifyDataSetChanged()
                    page = 1
                    mLoading!!.show()
                    getMyRewardDetail(userId, page, pagesize)
                }
            })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadmoreListener(object : OnLoadmoreListener {
                override fun onLoadmore(refreshlayout: RefreshLayout) {
                    // page advances only when the next page arrives, so a failed load-more asks for
                    // it again.
                    mLoading!!.show()
                    getMyRewardDetail(userId, page + 1, pagesize)
                }
            })
    }

    private fun getMyRewardDetail(userId: String?, page: Int, pageSize: Int) {
        OkGo.post<MyRewardDetailModel>(DefaultConfig.HOST + "getMyRewardDetail")
            .cacheKey("MyRewardDetailModel")
            .params("userId", userId)
            .params("page", page)
            .params("pageSize", pageSize)
            .execute(object : JsonCallBack<MyRewardDetailModel>(MyRewardDetailModel::class.java) {
                override fun onStart(request: Request<MyRewardDetailModel, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    mLoading!!.show()
                }

                override fun onSuccess(response: Response<MyRewardDetailModel>?) {
                    if (MyUtils.isSucceed(response!!.body().code)) {
                        // Set whenever the server reports success, even when the returned page is
                        // empty.
                        this@InviteFriendsMoneyInfoActivity.page = page
                        if (!response.body().result!!.isEmpty()) {
                            result.addAll(response.body().result!!)
                            // A fresh adapter is built for each page, but rows keep accumulating
                            // because every adapter shares result.
                            val adapter = BaseAdapter<MyRewardDetailModel.MyReward>(
                                R.layout.layout_invitefriendsmoney_item,
                                result
                            ) { helper, item ->
                                helper.findViewById<TextView>(R.id.tvPhone).setText(item.userPhone)
                                helper.findViewById<TextView>(R.id.tvTime).setText(item.rewardTime)
                                helper.findViewById<TextView>(R.id.tvType).setText(item.showType)
                                helper.findViewById<TextView>(R.id.tvMoeny).setText("￥" + item.money)
                            }
                            // For page 3 with pageSize 10, the scroll below targets position 20,
                            // which is the first row of that page.
                            findViewById<RecyclerView>(R.id.rvList).setAdapter(
                                adapter
                            )
                            adapter.notifyDataSetChanged()
                            // The new adapter shows the top of the list, so this scrolls to the
                            // first row of the page just loaded.
                            findViewById<RecyclerView>(R.id.rvList).scrollToPosition((page - 1) * pageSize)
                        }
                    } else {
                        // On a failure code the server's message is shown, and page and the list
                        // stay unchanged.
                        showToast(response.body().msg)
                    }
                }

                override fun onError(response: Response<MyRewardDetailModel>?) {
                    super.onError(response)
                    showOkgoErrToast()
                }

                // Runs after both success and error, so whichever gesture started the request, its
                // indicator is ended here.
                override fun onFinish() {
                    super.onFinish()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                    mLoading!!.dismiss()
                }
            })
    }
}
