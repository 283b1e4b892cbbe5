/*
 * Collects a star rating, optional comment labels and up to a counted text note for one order,
 * then posts them as a driver review. onCreate reads userId, driverId and orderId from the
 * launching Intent and requests the label catalogue, whose response is kept in drivercommentlabel
 * and indexed by position. The rating bar listener maps the star count to position and swaps the
 * label grid to that level's labels. The submit button builds labelId from the selected grid
 * indices and sends driverComment. On success the user confirms a dialog, which broadcasts
 * EVALUATEOK, opens the order detail screen and closes this one.
 */
package com.garnetix.activity.waybill

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.RatingBar

import com.garnetix.R
import com.garnetix.adapter.DriverCommentLabelAdapter
import com.garnetix.base.BaseActivity
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.config.EventBusMsg
import com.garnetix.config.NullDataModel
import com.garnetix.model.DriverCommentLabelModel
import com.garnetix.utils.DialogUtils
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.garnetix.view.ReminderDialog
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import kotlinx.android.synthetic.main.layout_waybillevaluate.*

import org.greenrobot.eventbus.EventBus

/**
 * 运单评价界面
 * */
class WayBillEvaluateActivity : BaseActivity() {
    /**
     * Index into drivercommentlabel.result, counted from the best rating: 5 stars is 0 and 1 star
     * is 4; the default 0 matches the five stars assumed before any rating change.
     */
    var position : Int = 0
    var userId = ""
    var driverId = ""
    var orderId = ""
    /**
     * Overwritten on submit with the level of result[position], so the value sent comes from the
     * label data, not from this default or the bar directly.
     */
    var starLevel = 5
    var labelId = ""
    var content = ""
    /**
     * Labels currently shown in gvHint; selectPositons holds indices into this list, so both must
     * be replaced together.
     */
    var itemModel: List<DriverCommentLabelModel.CommentLabelInfo>? = null
    var adapter: DriverCommentLabelAdapter? = null
    var drivercommentlabel: DriverCommentLabelModel? = null
    /**
     * Grid indices in click order, without duplicates, because onItemClick removes an index that
     * is already present instead of adding it again.
     */
    internal var selectPositons: ArrayList<Int> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        // Pans the window instead of resizing it, so the layout stays intact when the keyboard
        // covers the comment field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.layout_waybillevaluate)
        userId = intent.getStringExtra("userId")
        driverId = intent.getStringExtra("driverId")
        orderId = intent.getStringExtra("orderId")
        initView()
        getDriverCommentLabel()
    }

    private fun initView(){
        tvTitle.text = "评价"
        ivLeft.setImageResource(R.mipmap.ic_back)
        ivLeft.setOnClickListener {
            finish()
        }
        // Keeps the clear icon and the "n/30" counter in step with the field; 12 characters typed
        // shows "12/30".
        editEvaleave.addTextChangedListener(object : TextWatcher {
            internal lateinit var temp: CharSequence
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                temp = charSequence
            }
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                temp = editable
                if(temp.isNotEmpty()){
                    ivClearEvaluate.visibility = View.VISIBLE
                    tvNumberHint.text = temp.length.toString() + "/30"
                }else{
                    ivClearEvaluate.visibility = View.INVISIBLE
                    tvNumberHint.text = "0/30"
                }
            }
        })

        ivClearEvaluate.setOnClickListener {
            editEvaleave.setText("")
            tvNumberHint.text = "0/30"
            ivClearEvaluate.visibility = View.INVISIBLE
        }

        btnSubmit.setOnClickListener {
            // Nothing is sent until the labels have loaded: the level is read from them.
            if (drivercommentlabel == null) return@setOnClickListener
            // Reset first so repeated taps on submit do not append to the previous attempt's
            // labels.
            labelId = ""
            // Joins each selected label's content with a trailing comma, in the order the labels
            // were tapped, e.g. "A,B,".
            for(i in 0 until selectPositons.size){
                labelId += (itemModel!![selectPositons[i]].content + ",")
            }
            content = editEvaleave.text.toString()
            // Positions 2 to 4 are 3 stars or fewer; these require at least one label or some text
            // before anything is sent.
            if(position > 1){
                //如果不是满意
                if(TextUtils.isEmpty(labelId) && TextUtils.isEmpty(content)){
                    showToast("请完善相关信息")
                    return@setOnClickListener
                }

                // Drops the final comma from the joined labels, turning "A,B," into "A,B".
                if(!TextUtils.isEmpty(labelId)){
                    labelId = labelId.substring(0, labelId.length - 1)
                }
                Log.i(TAG, labelId + "    " + starLevel)
            }
            // With 4 stars position is 1, so the level read here is result[1].level converted to
            // Int.
            starLevel = drivercommentlabel!!.result!![position].level.toInt()
            driverComment(userId, driverId, orderId, starLevel, labelId, content)
        }

        gvHint.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // Toggles index i: added when absent, otherwise its single entry is removed; the
                // list is then handed to the adapter so the grid redraws its highlights.
                if(selectPositons.isEmpty()){
                    selectPositons.add(i)
                }else{
                    if(selectPositons.contains(i)){
                        for(s in 0 until selectPositons.size){
                                if(selectPositons[s] == i){
                                    selectPositons.removeAt(s)
                                    break
                                }
                            }
                    }else{
                        selectPositons.add(i)
                    }
                }
                adapter!!.setSelectPosition(selectPositons)
                adapter!!.notifyDataSetChanged()
            }
        }

        // rating.toInt() truncates, so 3.5 stars counts as 3 and selects position 2; the
        // comparisons are separate ifs, but only one of them can match a given value.
        rt_star.onRatingBarChangeListener = object : RatingBar.OnRatingBarChangeListener{
            override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
                // A rating of 0 is pushed back to 1 on the bar and handled like 1 star, so
                // position never falls outside 0 to 4.
                if(rating.toInt() == 0){
                    rt_star.rating = 1f
                }
                if(rating.toInt() == 0 || rating.toInt() == 1){
                    position = 4
                    tvHint.text = "非常不满意，各方面都很差"
                }
                if(rating.toInt() == 2){
                    position = 3
                    tvHint.text = "不满意，比较差"
                }
                if(rating.toInt() == 3){
                    position = 2
                    tvHint.text = "一般，还需改善"
                }
                if(rating.toInt() == 4){
                    position = 1
                    tvHint.text = "比较满意，仍可改善"
                }
                if(rating.toInt() == 5){
                    position = 0
                    tvHint.text = "非常满意，无可挑剔"
                }
                Log.i(TAG, position.toString())
                // Needs drivercommentlabel from a successful label request. The grid is given the
                // labels for the new star level, and the selection starts afresh.
                if (drivercommentlabel == null) return
                selectPositons.clear()
                itemModel = drivercommentlabel!!.result!![position].list
                adapter = DriverCommentLabelAdapter(this@WayBillEvaluateActivity, itemModel)
                gvHint.adapter = adapter
            }
        }
    }

    /**
     * 获取司机评价标签
     * */
    private fun getDriverCommentLabel(){
        // Fetches the whole label catalogue once, bypassing the OkGo cache; every star level's
        // labels come from this single response.
        OkGo.get<DriverCommentLabelModel>(DefaultConfig.HOST + "getDriverCommentLabel")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(object : JsonCallBack<DriverCommentLabelModel>(DriverCommentLabelModel::class.java){
                    override fun onSuccess(response: Response<DriverCommentLabelModel>?) {
                        // Only a code accepted by MyUtils.isSucceed stores the model; otherwise
                        // drivercommentlabel stays null and both the rating listener and submit do
                        // nothing further.
                        if(MyUtils.isSucceed(response!!.body().code)){
                            drivercommentlabel = response.body()
                            // Shows the first level's labels, matching the initial position of 0.
                            itemModel = response.body().result!![0].list
                            adapter = DriverCommentLabelAdapter(this@WayBillEvaluateActivity, itemModel)
                            gvHint.adapter = adapter
                        }else{
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<DriverCommentLabelModel>?) {
                        super.onError(response)
                        showOkgoErrToast()
                    }
                })
    }

    /**
     * 评价
     * */
    private fun driverComment(userId : String, driverId : String, orderId : String, starLevel : Int, labelId : String, content : String){
        // Sends all six values as form parameters of a POST without caching; labelId carries label
        // content text as built in the submit handler.
        OkGo.post<NullDataModel>(DefaultConfig.HOST + "driverComment")//创建post请求
                .cacheMode(CacheMode.NO_CACHE)
                .params("userId", userId)
                .params("driverId", driverId)
                .params("orderId", orderId)
                .params("starLevel", starLevel)
                .params("labelId", labelId)
                .params("content", content)
                .execute(object : JsonCallBack<NullDataModel>(NullDataModel::class.java){
                    // The loading dialog opened here is closed in onFinish, which OkGo calls after
                    // both success and error.
                    override fun onStart(request: Request<NullDataModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }
                    override fun onSuccess(response: Response<NullDataModel>?) {
                        // A success code shows a thank-you dialog; any other code shows the
                        // server's message and leaves the screen open so the user can retry.
                        if(MyUtils.isSucceed(response!!.body().code)){
                            DialogUtils.showDialogDefault("非常感谢您的点评！", "我知道了", "", this@WayBillEvaluateActivity,
                                    object : ReminderDialog.OnReminderClickListener{
                                        override fun onReminderClick(view: View?) {
                                            if(view != null) {
                                                when (view.id) {
                                                    R.id.dialog_ok -> {//确定
                                                        // Subscribers learn that the review was saved before
                                                        // the detail screen for the same orderId is opened
                                                        // and this screen finishes.
                                                        EventBus.getDefault().post(EventBusMsg.EVALUATEOK)
                                                        startActivity(Intent(this@WayBillEvaluateActivity, WayBillInfoDetileActivity::class.java)
                                                                .putExtra("orderId", orderId))
                                                        finish()
                                                    }
                                                }
                                            }
                                        }
                                    })
                        }else{
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<NullDataModel>?) {
                        super.onError(response)
                        showOkgoErrToast()
                    }
                    // Runs after onSuccess or onError, so the loading dialog is dismissed whatever
                    // the outcome.
                    override fun onFinish() {
                        super.onFinish()
                        mLoading!!.dismiss()
                    }
                })
    }
}
