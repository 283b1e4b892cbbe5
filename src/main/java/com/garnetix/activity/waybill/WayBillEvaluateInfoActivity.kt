/*
 * Shows the driver's rating and comment for one order, fetched once when the screen opens.
 * onCreate reads the user and order ids from the launching Intent, sizes the window to full width
 * and content height, and posts both ids to the getDriverCommentByOrderId endpoint with caching
 * off. The callback shows the loading dialog while the request runs. On a success code it fills
 * the stars, hint text, labels and comment, hiding each section that has no data. On any other
 * code it shows the server's message, and on a request error it shows a generic error toast.
 */
package com.garnetix.activity.waybill

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.garnetix.R
import com.garnetix.base.BaseActivity
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.model.DriverCommentByOrderModel
import com.garnetix.utils.MyUtils
import com.garnetix.view.LabelsView
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

class WayBillEvaluateInfoActivity : BaseActivity() {


    var userId = ""
    var orderId =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_waybillevaluateinfo)
        // Full width with wrap-content height lets the screen sit over the previous one like a
        // sheet rather than filling the display.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        userId = intent.getStringExtra("userId")
        orderId = intent.getStringExtra("orderId")
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener { finish() }
        // Runs only once, from onCreate, so the screen has no refresh path after it opens.
        getDriverCommentByOrderId(userId,orderId)

    }


    private fun getDriverCommentByOrderId(userId:String,orderId:String){
        OkGo.post<DriverCommentByOrderModel>(DefaultConfig.HOST + "getDriverCommentByOrderId").cacheMode(CacheMode.NO_CACHE)
                .params("userId", userId)
                .params("orderId", orderId)
                .execute(object : JsonCallBack<DriverCommentByOrderModel>(DriverCommentByOrderModel::class.java) {
                    override fun onStart(request: Request<DriverCommentByOrderModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        // The loading dialog shown here is dismissed in onFinish.
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<DriverCommentByOrderModel>?) {
                        // A code that MyUtils.isSucceed rejects skips all view updates, so the
                        // layout keeps its default contents and only the message toast appears.
                        if (MyUtils.isSucceed(response!!.body()!!.code)) {

                            // The integer level drives both the star count and the hint text
                            // below, so a level of 3 gives three stars and the third hint.
                            findViewById<RatingBar>(R.id.rt_star).rating = response.body()!!.result!!.level.toFloat()

                            // Only levels 1 to 5 have a hint, and any other value leaves tvHint
                            // with whatever text the layout set.
                            when (response.body()!!.result!!.level) {
                                1 -> findViewById<TextView>(R.id.tvHint).text = "非常不满意，各方面都很差"
                                2 -> findViewById<TextView>(R.id.tvHint).text = "不满意，比较差"
                                3 -> findViewById<TextView>(R.id.tvHint).text = "一般，还需改善"
                                4 -> findViewById<TextView>(R.id.tvHint).text = "比较满意，仍可改善"
                                5 -> findViewById<TextView>(R.id.tvHint).text = "非常满意，无可挑剔"
                            }

                            // The labels row is visible only when the list is non-null and has at
                            // least one entry. Both null and empty hide it.
                            if (response.body().result!!.list != null) {
                                if (response.body().result!!.list!!.isNotEmpty()) {
                                    findViewById<LinearLayout>(R.id.lyLabels).visibility = View.VISIBLE
                                } else {
                                    findViewById<LinearLayout>(R.id.lyLabels).visibility = View.GONE
                                }
                            } else {
                                findViewById<LinearLayout>(R.id.lyLabels).visibility = View.GONE
                            }
                            val labels = response.body().result!!.list
                            if (labels != null) {
                                // An empty list is still passed to the LabelsView, but its
                                // container was hidden just above.
                                findViewById<LabelsView>(R.id.labels).setLabels(labels as ArrayList<String>)
                            }

                            // TextUtils.isEmpty treats null and "" the same, so either one hides
                            // the comment block.
                            if (TextUtils.isEmpty(response.body().result!!.content)) {
                                findViewById<LinearLayout>(R.id.lyMyContent).visibility = View.GONE
                            } else {
                                findViewById<TextView>(R.id.tvContent).text = response.body().result!!.content
                                findViewById<LinearLayout>(R.id.lyMyContent).visibility = View.VISIBLE
                            }
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<DriverCommentByOrderModel>?) {
                        super.onError(response)
                        showOkgoErrToast()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        mLoading!!.dismiss()
                    }
                })
    }

}
