/*
 * Lets the user pick one voucher from their list and hands it back to the calling screen. onCreate
 * reads the "vid" and "userId" extras and requests the user's vouchers. On a successful response,
 * the list adapter is built and the row matching vid is marked. Tapping a row finishes with
 * RESULT_OK and returns that voucher's money and id. vouchermodel is filled only by a successful
 * response, and the click handler reads it.
 */
package com.garnetix.activity.waybill

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils

import com.garnetix.R
import com.garnetix.adapter.DiscountsListSelectAdapter
import com.garnetix.base.BaseActivity
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.model.VoucherModel
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import kotlinx.android.synthetic.main.layout_selectdiscountslistactivity.*

class DiscountsListActivity : BaseActivity() {

    var vouchermodel: VoucherModel? = null
    var userId = ""
    var adapter: DiscountsListSelectAdapter? = null
    var selectPosition: Int = 0
    var vid: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_selectdiscountslistactivity)
        tvTitle.text = "选择代金券"
        vid = intent.getStringExtra("vid") ?: ""
        // A missing or empty vid becomes "0". That value then only marks a row whose id is "0".
        if (TextUtils.isEmpty(vid)) vid = "0"

        ivLeft.setImageResource(R.mipmap.ic_back)
        ivLeft.setOnClickListener {
            finish()
        }
        userId = intent.getStringExtra("userId")
        getMyVoucher(userId)

        // Rows exist only after onSuccess has set the adapter, so position indexes the same result
        // list that vouchermodel holds.
        lvList.setOnItemClickListener { parent, view, position, id ->
            adapter!!.setPositon(position)

            val intent = Intent()
            intent.putExtra("discountMoney", vouchermodel!!.result!!.get(position).v_money)
            intent.putExtra("vid", vouchermodel!!.result!!.get(position).id)

            // The caller reads "discountMoney" and "vid" from this result intent.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * 获取我的代金券
     */
    private fun getMyVoucher(userId: String) {
        // page 1 with pageSize 99999 fetches the whole list in a single request.
        OkGo.post<VoucherModel>(DefaultConfig.HOST + "shipper/getMyVoucherInfo")
                .tag(this)
                .cacheKey("VoucherModel")
                .params("userId", userId)
                .params("type", 1)
                .params("page", 1)
                .params("pageSize", 99999)
                .execute(object : JsonCallBack<VoucherModel>(VoucherModel::class.java) {
                    // The loading dialog is shown here and dismissed in onFinish.
                    override fun onStart(request: Request<VoucherModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<VoucherModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            vouchermodel = response.body()

                            // The scan keeps the last matching index. For example, if vid "12"
                            // matches row 3, selectPosition becomes 3. If nothing matches, it
                            // stays at 0 and the first row is marked.
                            for (i in 0 until vouchermodel!!.result!!.size) {
                                if (vid.equals(vouchermodel!!.result!!.get(i).id)) {
                                    selectPosition = i
                                }
                            }

                            adapter = DiscountsListSelectAdapter(response.body().result, this@DiscountsListActivity)
                            lvList.adapter = adapter
                            adapter!!.setPositon(selectPosition)

                        } else {
                            // On a failure code the server message is shown and no adapter is set,
                            // so the list stays empty.
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<VoucherModel>?) {
                        super.onError(response)
                        // Request errors only show a toast and leave the list as it was.
                        showOkgoErrToast()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        mLoading!!.dismiss()
                    }
                })
    }
}
