/*
 * Shows the detail of one relation, identified by the "rid" intent extra. onCreate reads the id,
 * sets up the list and then posts it to shipper/getRelationDetail. On a success code, the callback
 * fills the phone, weekly order count and weekly amount, and builds a BaseAdapter over the
 * returned orders. Each row binds status, car type, time, money and a nested list of lines. A
 * loading dialog is shown in onStart and dismissed in onFinish.
 */
package com.garnetix.activity.user

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.garnetix.R
import com.garnetix.base.BaseActivity
import com.garnetix.base.BaseAdapter
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.model.MainLineListModel
import com.garnetix.model.RelationDetailModel
import com.garnetix.adapter.OrderInfoLineListAdapter
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.garnetix.view.NoScrollListView
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import kotlinx.android.synthetic.main.layout_relevanceinfo.*

/**
 * 关联详情页面
 */
class RelevanceInfoActivity : BaseActivity(){

    // Empty until onCreate copies the "rid" extra into it; it is the only request parameter sent.
    var rid = ""

    // Null until the first successful response; each success replaces it with a new adapter over
    // that response's list.
    var adapter: BaseAdapter<RelationDetailModel.ListModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_relevanceinfo)

        rid = intent.getStringExtra("rid")

        initView()

        getRelationDetail(rid)
    }

    private fun initView() {
        ivLeft.setImageResource(R.mipmap.ic_back)

        rvList.layoutManager = LinearLayoutManager(this)

        refreshLayout.autoRefresh()

        tvTitle.text = "关联详情"

        ivLeft.setOnClickListener { finish() }
    }

    private fun getRelationDetail(rid: String){
        OkGo.post<RelationDetailModel>(DefaultConfig.HOST + "shipper/getRelationDetail")
                .params("rid",rid)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(object : JsonCallBack<RelationDetailModel>(RelationDetailModel::class.java){
                    override fun onStart(request: Request<RelationDetailModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        // Shown before the request goes out; onFinish hides it.
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<RelationDetailModel>?) {
                        // The fields are filled only when MyUtils.isSucceed accepts the returned
                        // code; otherwise the server message is toasted.
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            tvPhone.text = MyUtils.phoneToType344(response.body().result!!.phone)
                            tvOrderAllCount.text = response.body().result!!.weekOrderNum
                            // The amount is prefixed with a yuan sign, so a weekOrderMoney of
                            // "120" displays as "￥120".
                            tvOrderAllMoeny.text = "￥" + response.body().result!!.weekOrderMoney

                            // The row lambda receives each row view and its ListModel and binds
                            // the fields by looking up child views by id.
                            adapter = BaseAdapter<RelationDetailModel.ListModel>(R.layout.layout_relevanceinfo_item,response.body().result!!.list!!){ view,data->
                                view.findViewById<TextView>(R.id.tvStaues).text = data.orderStatus
                                view.findViewById<TextView>(R.id.tvCarTypeName).text = data.carType
                                view.findViewById<TextView>(R.id.tvTime).text = "${data.useCarTime} 用车"
                                view.findViewById<TextView>(R.id.tvMoney).text = "￥${data.money}"

                                // The row's own line list is wrapped in a MainLineListModel
                                // because OrderInfoLineListAdapter takes that type.
                                val mainLineListModel = MainLineListModel().apply { datas = data.list }
                                view.findViewById<NoScrollListView>(R.id.lvList).adapter = OrderInfoLineListAdapter(mainLineListModel,this@RelevanceInfoActivity)
                            }

                            rvList.adapter = adapter
                            adapter!!.notifyDataSetChanged()

                            // The hint is set both ways so that a hint left over from an earlier
                            // result is not left showing.
                            if (response.body().result!!.list!!.isEmpty()) {
                                tvEmtyHint.visibility = View.VISIBLE
                            } else {
                                tvEmtyHint.visibility = View.GONE
                            }
                        } else {
                            // On a failure code, the views keep their previous contents.
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<RelationDetailModel>?) {
                        super.onError(response)
                        // Covers request or parsing failures, as opposed to a failure code from
                        // the server, which onSuccess handles.
                        showOkgoErrToast()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Hides the loading dialog shown in onStart.
                        mLoading!!.dismiss()
                    }

                })
    }

}
