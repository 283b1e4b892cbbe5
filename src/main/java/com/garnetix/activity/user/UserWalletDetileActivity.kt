/*
 * Lists the wallet transactions, a page at a time, for the userId passed in the launching intent.
 * A pull-down refresh empties result, resets page to 1 and fetches page 1, while a pull-up fetches
 * the page after the last one received. getWalletDetails posts userId, page and pageSize, appends
 * any returned rows to result, rebuilds the adapter over that same list and then scrolls to the
 * first new row. page, result and adapter are shared by both listeners and the request callback,
 * and onFinish closes whichever refresh or load-more indicator is open.
 */
package com.garnetix.activity.user

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.garnetix.R
import com.garnetix.base.BaseActivity
import com.garnetix.base.BaseAdapter
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.model.WalletDetailsModel
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class UserWalletDetileActivity :BaseActivity(), View.OnClickListener {
    /**
     * Read once from the "userId" extra in onCreate and reused by every request.
     */
    var userId = ""
    /**
     * Holds the last page received with a success code, set in onSuccess from the page that was
     * requested.
     */
    var page = 1
    /**
     * Sent as pageSize and also used to compute the scroll target after a load.
     */
    var pagesize=10
    /**
     * Accumulates every row loaded since the last refresh. The adapter is built over this list, so
     * clearing it empties what is shown.
     */
    var result: ArrayList<WalletDetailsModel.WalletDetailsInfo> = arrayListOf()
    /**
     * Stays null until the first non-empty page arrives, hence the safe call in onRefresh.
     */
    var adapter : BaseAdapter<WalletDetailsModel.WalletDetailsInfo>? = null
    override fun onClick(view: View?) {
        when(view!!.id){
            R.id.ivLeft->{
                this.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"),20)
        this.setContentView(R.layout.layout_userwalledetile)
        // Must be read before initView, whose automatic refresh sends it with the first request.
        userId =  intent.getStringExtra("userId")
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).text="钱包明细"
        findViewById<ImageView>(R.id.ivLeft).setImageResource(R.mipmap.ic_back)
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener(this)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = layoutManager//添加线性布局管理器
        //下拉刷新
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Clearing and notifying the old adapter before the request empties the list at
                // once, so rows from before the refresh do not mix with page 1.
                result.clear()
                adapter?.notifyDataSetChanged()
                page = 1
                getWalletDetails(userId, page, pagesize)
            }
        })
        //上拉加载
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Pages are 1-based, so the first load-more after a refresh requests page 2. page
                // advances only when that page arrives, so a failed load-more asks for it again.
                mLoading!!.show()
                getWalletDetails(userId, page + 1, pagesize)
            }
        })
    }


    /**
     * 获取钱包明细
     */
    private fun getWalletDetails(userId:String,page:Int,pageSize:Int) {
        OkGo.post<WalletDetailsModel>(DefaultConfig.HOST + "getWalletDetails2Shipper") //请求方式和请求url
                .cacheKey("WalletDetailsModel")
                .params("userId", userId)
                .params("page", page)
                .params("pageSize", pageSize)
                .execute(object : JsonCallBack<WalletDetailsModel>(WalletDetailsModel::class.java) {
                    override fun onStart(request: com.lzy.okgo.request.base.Request<WalletDetailsModel, out com.lzy.okgo.request.base.Request<Any, com.lzy.okgo.request.base.Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<WalletDetailsModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            // Assigns the requested page to the field, which the parameter
                            // shadows. This happens for any success code, even an empty page, so
                            // the next load-more moves past it.
                            this@UserWalletDetileActivity.page = page
                            // A null or empty result leaves the list and the adapter untouched.
                            if (response.body().result != null && response.body().result!!.isNotEmpty()) {
                                result.addAll(response.body().result!!)
                                // A new adapter is created on every non-empty page, over the same
                                // result list, so it shows all accumulated rows.
                                adapter=BaseAdapter(R.layout.layout_walletdetails_item,result,{ view: View, walletDetails: WalletDetailsModel.WalletDetailsInfo ->
                                    when(walletDetails.wd_type){
                                        1->{//充值
                                            view.findViewById<TextView>(R.id.tvStateName).text="充值"
                                            view.findViewById<TextView>(R.id.tvMoeny).text="+ "+walletDetails.wd_money
                                            view.findViewById<TextView>(R.id.tvMoeny).setTextColor(this@UserWalletDetileActivity.resources.getColor(R.color.color_1488ff))
                                            view.findViewById<TextView>(R.id.tvOrderNumBer).text=walletDetails.wd_order_number
                                            view.findViewById<LinearLayout>(R.id.lyOrderInfo).visibility=View.GONE
                                        }
                                        2->{//支付运单
                                            view.findViewById<TextView>(R.id.tvStateName).text="支付运单"
                                            view.findViewById<TextView>(R.id.tvMoeny).text="- "+walletDetails.wd_money

                                            view.findViewById<TextView>(R.id.tvMoeny).setTextColor(this@UserWalletDetileActivity.resources.getColor(R.color.color_394043))
                                            view.findViewById<LinearLayout>(R.id.lyOrderInfo).visibility=View.GONE
                                        }
                                        5,6,7->{
                                            view.findViewById<TextView>(R.id.tvStateName).text="邀请好友及首单奖励"
                                            view.findViewById<TextView>(R.id.tvMoeny).text="+ "+walletDetails.wd_money

                                            view.findViewById<TextView>(R.id.tvMoeny).setTextColor(this@UserWalletDetileActivity.resources.getColor(R.color.color_1488ff))
                                            view.findViewById<LinearLayout>(R.id.lyOrderInfo).visibility=View.GONE
                                        }
                                    }
                                    view.findViewById<TextView>(R.id.tvTime).text=walletDetails.create_time
                                })
                                findViewById<RecyclerView>(R.id.rvList).adapter=adapter
                                adapter!!.notifyDataSetChanged()
                                // Scrolls to the first row of the page just appended. For example,
                                // page 3 with pageSize 10 gives position 20, the 21st row, and
                                // page 1 gives 0.
                                findViewById<RecyclerView>(R.id.rvList).scrollToPosition((page-1)*pageSize)
                            }
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    // Shows the shared OkGo error toast. page is not changed, so the same page is
                    // requested next time.
                    override fun onError(response: Response<WalletDetailsModel>?) {
                        super.onError(response)
                        showOkgoErrToast()
                    }

                    // Called after success or error, and finishing both refresh and load-more
                    // covers whichever gesture started this request.
                    override fun onFinish() {
                        super.onFinish()
                        mLoading!!.dismiss()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                    }
                })
    }


}
