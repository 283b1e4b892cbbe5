/*
 * Shows a paged list of one user's waybills for a given type, loaded from the server with OkGo and
 * filled by pull-to-refresh and load-more. Refresh empties the shared result list and restarts at
 * page 1, and load-more raises page; both then call getOrderDistribution. Its success callback
 * appends the page to result, builds an adapter over that same list and scrolls to the new page's
 * first row. The page field is shared state, and callbacks compare against it to skip stale
 * answers. Tapping a row opens the detail screen, and a confirmed cancel posts canleOrder, which
 * on success reloads from page 1.
 */
package com.garnetix.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.garnetix.R
import com.garnetix.activity.waybill.WayBillInfoDetileActivity
import com.garnetix.base.BaseAdapter
import com.garnetix.base.BaseFragment
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.config.NullDataModel
import com.garnetix.model.OrderListModel
import com.garnetix.model.OrderListModel.OrderModel
import com.garnetix.utils.DialogUtils
import com.garnetix.utils.MyUtils
import com.garnetix.view.ReminderDialog
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import kotlinx.android.synthetic.main.layout_waybilllistfragment.*

@SuppressLint("ValidFragment")
class WayBillListFragment() : BaseFragment() {
    // userId and type are kept in the arguments bundle, so a fragment that the system recreates
    // with no arguments to its constructor still has them.
    constructor(userId: String, type: Int) : this() {
        arguments = Bundle().apply { putString("userId", userId); putInt("type", type) }
    }
    // Both fields hold placeholder defaults until onCreate copies the real values from the
    // arguments bundle.
    private var userId = ""
    private var type = 0
    // This is the only backing list. Each adapter built later holds this same reference, so
    // clearing or adding here changes what the list shows once it is notified.
    var result: ArrayList<OrderModel> = ArrayList()
    // The page number starts at 1. It is sent as the page parameter and also used to work out the
    // scroll position after a load.
    var page = 1
    var pagesize = 10
    var adapter: BaseAdapter<OrderModel>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This needs the bundle set by the two-argument constructor. Without it, the !! throws.
        userId = arguments!!.getString("userId")
        type = arguments!!.getInt("type")
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.layout_waybilllistfragment, null)
    }

    // The synthetic view properties resolve only after onCreateView has inflated the layout, so
    // all view setup waits until here.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        rvList.layoutManager = layoutManager
        // Nothing else starts the first load. The first page comes only through the refresh
        // listener registered below.
        refreshLayout.autoRefresh()

        // Type 0 gets the general empty-list hint. Every other type gets the hint for that kind of
        // waybill.
        if (type == 0) {
            tvHint.text = "您还没有运单，快去下单吧"
        } else {
            tvHint.text = "您还没有此类运单，快去下单吧"
        }


        refreshLayout.setOnRefreshListener {
            // Clearing the list and resetting page to 1 together makes later appends start from
            // the first page again. The adapter reads result, so it is told at once.
            result.clear()
            adapter?.notifyDataSetChanged()
            // The spinner closes after a fixed delay, not when the request ends.
            refreshLayout.finishRefresh(2000)
            page = 1
            getOrderDistribution(userId, type, page, pagesize)
        }

        refreshLayout.setOnLoadmoreListener {

            refreshLayout.finishLoadmore(2000)
            // The page number is raised before the request is sent. The onError handler lowers it
            // again when the request fails.
            page += 1
            getOrderDistribution(userId, type, page, pagesize)

        }

        //用车
        btnUseCar.setOnClickListener {
            // The use-car button only closes the host activity.
            activity.finish()
        }
    }


    /**
     * 发单页获取运单
     */
    private fun getOrderDistribution(userId: String, type: Int, page: Int, pageSize: Int) {

        OkGo.post<OrderListModel>(DefaultConfig.HOST + "shipper/getOrderList")// 请求方式和请求url

            .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
            .cacheKey("OrderListModel")
            .params("userId", userId)
            .params("type", type)
            .params("page", page)
            .params("pageSize", pageSize)

            .execute(object : JsonCallBack<OrderListModel>(OrderListModel::class.java) {
                override fun onStart(request: Request<OrderListModel, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)

                }

                override fun onSuccess(response: Response<OrderListModel>?) {
                    // An answer for a page other than the current one (a load-more overtaken by a
                    // refresh) is dropped.
                    if (page != this@WayBillListFragment.page) return
                    // A code that isSucceed rejects shows the server's msg as a toast and leaves
                    // the list unchanged.
                    if (MyUtils.isSucceed(response!!.body().code)) {

                        // A null or empty page skips the block below and goes to the empty-state
                        // check.
                        if (null != response.body().result) {
                            if (!response.body().result!!.isEmpty()) {
                                lyNoData.visibility = View.GONE
                                // Rows are appended, so page 2 follows page 1 in the same list.
                                result.addAll(response.body().result!!)

                                // A new adapter is built on every successful page, but always over
                                // the same result list. The lambda binds each row's views from its
                                // item.
                                adapter = BaseAdapter(R.layout.layout_myorderlist_item, result, { view, item ->


                                    view.findViewById<LinearLayout>(R.id.lyCancelOrder).visibility = View.GONE

                                    view.findViewById<TextView>(R.id.tvOrderStaue).text = item.orderStatusName
                                    view.findViewById<TextView>(R.id.tvMoeny).text = item.order_waybill_amount
                                    view.findViewById<TextView>(R.id.tvUseCarTime).text = "${item.order_execute} 用车"

                                    // With no detail address, the plain start address is shown.
                                    // With start A and detail B, the row shows "A(B)", with A dark
                                    // and B grey. htmlEncode keeps characters such as < or & in
                                    // the addresses as text instead of markup.
                                    if (TextUtils.isEmpty(item.order_start_detail_address)) {
                                        view.findViewById<TextView>(R.id.tvContent).text = item.order_start_address
                                    } else {
                                        view.findViewById<TextView>(R.id.tvContent).text = Html.fromHtml("<font color='#394043'>${TextUtils.htmlEncode(item.order_start_address)}</font><font color='#999999'>(${TextUtils.htmlEncode(item.order_start_detail_address)})</font>")
                                    }

                                    if (TextUtils.isEmpty(item.order_end_detail_address)) {
                                        view.findViewById<TextView>(R.id.tvContentEnd).text = item.order_end_address
                                    } else {
                                        view.findViewById<TextView>(R.id.tvContentEnd).text = Html.fromHtml("<font color='#394043'>${TextUtils.htmlEncode(item.order_end_address)}</font><font color='#999999'>(${TextUtils.htmlEncode(item.order_end_detail_address)})</font>")
                                    }


                                    view.setOnClickListener {

                                        // The detail screen gets the row's orderId together with
                                        // this fragment's userId.
                                        val intent = Intent(this@WayBillListFragment.activity, WayBillInfoDetileActivity::class.java)
                                        intent.putExtra("orderId", item.orderId)
                                        intent.putExtra("userId", userId)
                                        startActivity(intent)


                                    }
                                    // A cancel strip appears only when isCanle is 0. Any other
                                    // value hides it.
                                    if (item.isCanle == 0) {
                                        view.findViewById<LinearLayout>(R.id.lyCancelOrder).visibility = View.VISIBLE
                                    } else {
                                        view.findViewById<LinearLayout>(R.id.lyCancelOrder).visibility = View.GONE
                                    }

                                    view.findViewById<LinearLayout>(R.id.lyCancelOrder).setOnClickListener {
                                        // Only the dialog_ok button sends the cancel request. Any
                                        // other view id does nothing.
                                        DialogUtils.showDialogDefault("您确认是否取消运单？", "确认", "取消", this@WayBillListFragment.activity, object : ReminderDialog.OnReminderClickListener {
                                            override fun onReminderClick(view: View?) {
                                                if (view != null) {
                                                    when (view.getId()) {
                                                        R.id.dialog_ok -> {
                                                            canleOrder(userId, item.orderId)
                                                        }
                                                    }
                                                }
                                            }
                                        })
                                    }


                                }
                                )
                                rvList.adapter = adapter
                                adapter!!.notifyDataSetChanged()

                                // Example: page 3 with pageSize 10 scrolls to position 20, the
                                // first row of page 3.
                                rvList.scrollToPosition((page - 1) * pageSize)
                                // Returning here skips the empty-state check below.
                                return

                            }
                        }


                        // This is reached when the page is null or empty. The no-data layout
                        // appears only if nothing has loaded at all, so an empty later page keeps
                        // the rows already shown.
                        if (result.isEmpty()) {
                            //没有数据
                            lyNoData.visibility = View.VISIBLE
                        }

                    } else {
                        showToast(response.body().msg, activity)
                    }

                }

                // A cached answer only reports a failing code here. It never changes result.
                override fun onCacheSuccess(response: Response<OrderListModel>?) {
                    super.onCacheSuccess(response)
                    if (!MyUtils.isSucceed(response!!.body().code)) {
                        showToast(response.body().msg, activity)
                    }

                }

                override fun onError(response: Response<OrderListModel>?) {
                    super.onError(response)
                    // The toast is built from the HTTP status code of the failed response.
                    showOkgoErrToast(response!!.code(), activity)
                    // A failed load-more steps the page back, so the next one asks for it again.
                    if (page > 1 && page == this@WayBillListFragment.page) this@WayBillListFragment.page--
                }

                override fun onFinish() {
                    super.onFinish()

                }
            })
    }


    // 取消发单
    fun canleOrder(userId: String, orderId: String) {

        OkGo.post<NullDataModel>(DefaultConfig.HOST + "canleOrder")// 请求方式和请求url
            .cacheMode(CacheMode.NO_CACHE)
            .params("userId", userId)
            .params("orderId", orderId)
            .execute(object : JsonCallBack<NullDataModel>(NullDataModel::class.java) {
                override fun onStart(request: Request<NullDataModel, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)

                }

                override fun onSuccess(response: Response<NullDataModel>?) {

                    if (MyUtils.isSucceed(response!!.body().code)) {

                        // A successful cancel reloads the list from page 1, the same way refresh
                        // does, but shows no refresh spinner.
                        result.clear()
                        adapter?.notifyDataSetChanged()
                        page = 1
                        getOrderDistribution(userId, type, page, pagesize)

                    } else {
                        showToast(response.body().msg, activity)
                    }
                }

                override fun onError(response: Response<NullDataModel>?) {
                    super.onError(response)
                    showOkgoErrToast(response!!.code(), activity)
                }

                override fun onFinish() {
                    super.onFinish()

                }
            })
    }
}
