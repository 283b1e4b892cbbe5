/*
 * Shows one user's vouchers of one type in a paged list with pull-to-refresh, fetched by POST from
 * the server. The refresh listener clears the gathered list, resets to page 1 and fetches it,
 * while load-more fetches the page after the current one. Each successful response adds the
 * entries whose is_effective equals the fragment's type to the shared result list. It then builds
 * a new adapter over that list, shows or hides the empty-state text and scrolls the list. Tapping
 * an item opens its detail screen with the item's id.
 */
package com.garnetix.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garnetix.R
import com.garnetix.activity.MainActivity
import com.garnetix.activity.user.DiscountCouponDetileActivity
import com.garnetix.base.BaseAdapter
import com.garnetix.base.BaseFragment
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.model.VoucherModel
import com.garnetix.utils.MyUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.layout_discountcoupon_item.view.*
import kotlinx.android.synthetic.main.layout_discountcouponfragment.*

@SuppressLint("ValidFragment")
class DiscountCouponFragment() : BaseFragment() {
    constructor(userId: String, type: Int) : this() {
        arguments = Bundle().apply { putString("userId", userId); putInt("type", type) }
    }
    // Gathers the filtered vouchers across pages. Refresh clears it and each successful response
    // appends to it, so the adapter shows every page loaded since the last refresh.
    var result: ArrayList<VoucherModel.VoucherInfo> = arrayListOf()
    var adapter: BaseAdapter<VoucherModel.VoucherInfo>? = null
    // One-based index of the last page loaded. Refresh resets it to 1, and each load-more asks for
    // the next page and moves to it when it arrives.
    var page = 1
    // Sent as pageSize on every request, and also used after a load to pick the scroll position.
    var pagesize = 10
    // userId and type arrive through the constructor, which keeps them in the arguments bundle so
    // that a fragment the system recreates with no arguments to its constructor still has them.
    var userId = ""
    var type = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the fragment was built with the no-argument constructor and never
        // given a bundle.
        userId = arguments!!.getString("userId")
        type = arguments!!.getInt("type")
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the layout root's own layout params are not applied
        // against a container.
        return inflater!!.inflate(R.layout.layout_discountcouponfragment, null)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val layoutManager = LinearLayoutManager(context)
        // stackFromEnd makes the list fill from the bottom edge, so a short list sits at the
        // bottom.
        layoutManager.stackFromEnd = true
        rvList.layoutManager = layoutManager
        refreshLayout.autoRefresh()

        //刷新
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                result.clear()
                // The refresh header closes after a fixed 2000 ms, whether or not the request has
                // finished by then.
                refreshLayout.finishRefresh(2000)
                page = 1
                getMyVoucher(userId, type, page, pagesize)
            }

        })
        //加载
        refreshLayout.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(it: RefreshLayout) {
                refreshLayout.finishLoadmore(2000)
                // page advances only when the next page arrives, so a failed load-more asks for
                // it again.
                getMyVoucher(userId, type, page + 1, pagesize)
            }

        })
    }

    // The parameters shadow the fields of the same names. Here page is the requested page, and it
    // is copied to the field only on success.
    private fun getMyVoucher(userId: String, type: Int, page: Int, pageSize: Int) {
        OkGo.post<VoucherModel>(DefaultConfig.HOST + "shipper/getMyVoucherInfo")

                .tag(this)
                .cacheKey("VoucherModel")
                .apply {
                    params("userId", userId)
                    params("type", type)
                    params("page", page)
                    params("pageSize", pageSize)
                }

                .execute(object : JsonCallBack<VoucherModel>(VoucherModel::class.java) {
                    override fun onStart(request: Request<VoucherModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                    }

                    override fun onSuccess(response: Response<VoucherModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            // Commits the requested page as the current one: with page 2 loaded,
                            // load-more asks for 3, and page becomes 3 only here.
                            this@DiscountCouponFragment.page = page

                            // result!! throws if the code reports success but the body has no
                            // result list.
                            val lst = response.body().result!!
                            // Keeps only entries matching the fragment's type. For example, with
                            // type 1 and entries whose is_effective values are 1, 2 and 1, two
                            // entries are appended.
                            lst.indices
                                    .filter { type == lst[it].is_effective }
                                    .forEach { result.add(lst[it]) }
                            // A new adapter is built on each success over the same result list, so
                            // it holds every page gathered so far.
                            adapter = BaseAdapter(R.layout.layout_discountcoupon_item, result) { view, item ->
                                view.tvMoeny.text = item.v_money
                                view.tvTypeName.text = item.source
                                view.tvUseTime.text = item.v_starttime + "\n" + item.v_endtime
                                view.tvStaues.text = item.is_effective_name
                                // Type 1 (usable) gets the highlighted background and a visible link to
                                // MainActivity. Any other type is greyed out with the link hidden.
                                if(type==1){
                                    view.lyBg.setBackgroundResource(R.mipmap.ic_discountcouponbg_hint)
                                    view.tvInfo.setTextColor(resources.getColor(R.color.color_1488ff))
                                    view.tvInfo.visibility=View.VISIBLE
                                }else{
                                    view.lyBg.setBackgroundResource(R.mipmap.ic_discountcouponbg_hint2)
                                    view.tvInfo.setTextColor(resources.getColor(R.color.color_cccccc))
                                    view.tvInfo.visibility=View.GONE
                                }
                                // The listener is set for every type, but tvInfo is GONE for types
                                // other than 1, so only usable vouchers can be tapped through to
                                // MainActivity.
                                view.tvInfo.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        var intent: Intent = Intent(activity, MainActivity::class.java)
                                        startActivity(intent)
                                    }
                                })
                            view.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    var intent: Intent = Intent(activity, DiscountCouponDetileActivity::class.java)
                                    intent.putExtra("id", item.id)
                                    startActivity(intent)
                                }
                            })
                            }

                            // Setting the adapter again redraws the whole list from result.
                            rvList.adapter = adapter
                            adapter!!.notifyDataSetChanged()
                            if (result.isEmpty()) {
                                tvEmty.visibility = View.VISIBLE
                            } else {
                                tvEmty.visibility = View.GONE
                            }
                            if (result.isNotEmpty()) {
                                // This scroll runs only if this response held at least one entry
                                // before filtering. For example, with 25 items and pageSize 10 it
                                // scrolls to position 15.
                                if (lst.isNotEmpty()) rvList.scrollToPosition(adapter!!.itemCount - pageSize)
                            }
                        }
                    }

                    // Nothing is done on error beyond the superclass, so result and page keep
                    // their earlier values.
                    override fun onError(response: Response<VoucherModel>?) {
                        super.onError(response)

                    }

                    override fun onFinish() {
                        super.onFinish()
                    }

                })

    }
}
