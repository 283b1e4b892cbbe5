/*
 * Shows the details of one coupon, fetched by the id passed in the Intent extra "id". onCreate
 * builds the header, then posts that id to shipper/getVoucherInfoById with caching off, so every
 * opening goes to the network. The callback shows the loading dialog in onStart and hides it in
 * onFinish. On a success code with a non-null result it fills the amount, status, source and
 * validity range, and colours the amount and status by whether the coupon is effective. A failure
 * code shows the server's message, and a request error shows a generic error toast.
 */
package com.garnetix.activity.user

import android.os.Bundle
import android.view.View

import com.garnetix.R
import com.garnetix.base.BaseActivity
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.model.DiscountCouponDetileModel
import com.garnetix.utils.MyUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import kotlinx.android.synthetic.main.layout_discountcoupondetile.*

/**
 * 优惠卷详情
 */
class DiscountCouponDetileActivity : BaseActivity() {
    // Holds the coupon id from the Intent. It stays empty until onCreate reads the extra.
    var id : String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_discountcoupondetile)
        initView()
        // The "id" extra must be present, since it is stored into a non-null String.
        id=intent.getStringExtra("id")
        getVoucherInfoById(id)
    }
    private fun initView(){
        tvTitle.text="优惠券详情"
        tvTitle.setTextColor(resources.getColor(R.color.color_ffffff))
        ivLeft.setImageResource(R.mipmap.ic_back_fff)
        ivLeft.setOnClickListener(object  :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
    }
    private fun getVoucherInfoById(id : String) {
        // The request is tagged with this activity and skips the cache, so the screen never shows
        // a stale coupon.
        OkGo.post<DiscountCouponDetileModel>(DefaultConfig.HOST + "shipper/getVoucherInfoById").tag(this).cacheMode(CacheMode.NO_CACHE)
                .params("id",id)
                .execute(object : JsonCallBack<DiscountCouponDetileModel>(DiscountCouponDetileModel::class.java) {
                    override fun onStart(request: Request<DiscountCouponDetileModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        // mLoading must be created by BaseActivity before the request starts,
                        // because it is asserted non-null here and again in onFinish.
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<DiscountCouponDetileModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {//判断是否请求成功
                            // A success code with a null result leaves every view at its layout
                            // default.
                            if (response.body().result != null) {
                                // Only 1 counts as effective. Any other value, such as 0, uses the
                                // grey colour for both the amount and the status.
                                if (response.body().result!!.is_effective == 1){
                                    tvMoeny.setTextColor(resources.getColor(R.color.color_1488ff))
                                    tvEffective.setTextColor(resources.getColor(R.color.color_1488ff))
                                }else{
                                    tvMoeny.setTextColor(resources.getColor(R.color.color_999999))
                                    tvEffective.setTextColor(resources.getColor(R.color.color_999999))
                                }
                                tvMoeny.text = "\uffe5"+response.body().result!!.v_money
                                tvEffective.text = response.body().result!!.is_effective_name
                                // The source value is shown with a fixed suffix appended after a
                                // space.
                                tSoure.text = response.body().result!!.source+" 代金券"
                                // The start and end times are joined in the same order they come
                                // from the server, with no reformatting.
                                tvTime.text=response.body().result!!.v_starttime+"至"+response.body().result!!.v_endtime
                            }
                        } else {
                            // The server's own message is shown as is when the code check fails.
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<DiscountCouponDetileModel>?) {
                        super.onError(response)
                        showOkgoErrToast()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // onFinish runs after both onSuccess and onError, so the loading dialog is
                        // hidden whichever way the request ends.
                        mLoading!!.dismiss()
                    }

                })
    }
}
