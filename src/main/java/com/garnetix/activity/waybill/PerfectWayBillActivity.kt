/*
 * Collects the last details of a waybill and sends it: it reads route, price, distance, car type
 * and coordinates from the launching Intent, shows the discounted price, lets the user tick four
 * cargo options and type a remark, then posts everything to the sendOrder endpoint. onCreate must
 * fill the fields before initView, because initView formats money and moneydiscounts. The label
 * listener keeps the four flags in step with the selection. On a success code, the new order id
 * and route data go to AwaitWayBillActivity and this screen closes.
 */
package com.garnetix.activity.waybill

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.garnetix.R
import com.garnetix.base.BaseActivity
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.config.EventBusMsg
import com.garnetix.config.NullDataModel
import com.garnetix.model.MainLineListModel
import com.garnetix.model.UserInfoModel
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.garnetix.view.LabelsView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheEntity
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.db.CacheManager
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.greenrobot.eventbus.EventBus

class PerfectWayBillActivity : BaseActivity(), View.OnClickListener {
    var type = 0
    var carid = 0
    var label: ArrayList<String> = arrayListOf()
    var lineString = ""
    var money = ""
    var dis = ""
    var userId = ""
    var orderExecute = ""//发送时间
    /**
     * Each cargo flag starts at 1, matching an unselected label; the label listener writes 0 when
     * its label is selected and 1 when it is cleared.
     */
    var isCarry = 1//是否需要搬运
    var isPhotoReceipt = 1//是否回单
    var isFagile = 1//是否易碎品
    var isExplosives = 1//是否易爆品
    var remarks = ""//备注
    var moneydiscounts = ""
    var longitude = ""
    var latitude = ""
    var mainLines: ArrayList<MainLineListModel.MainLine> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_perfectwaybill)
        // Unchecked cast of the cached login entry stored under "UserInfoModel"; a missing entry
        // or null result throws here.
        val userinfo = CacheManager.getInstance().get("UserInfoModel") as CacheEntity<UserInfoModel>
        userId=userinfo.data.result!!.userId
        mainLines = intent.getSerializableExtra("mainLines") as ArrayList<MainLineListModel.MainLine>
        // Each !! read throws if the caller left that extra out, so a launcher must pass money,
        // dis, moneydiscounts, longitude and latitude as strings.
        money = intent.getStringExtra("money")!!
        dis = intent.getStringExtra("dis")!!
        type = intent.getIntExtra("type", 0)
        carid = intent.getIntExtra("carid", 0)
        moneydiscounts = intent.getStringExtra("moneydiscounts")!!
        longitude = intent.getStringExtra("longitude")!!
        latitude = intent.getStringExtra("latitude")!!
        // The route list is serialised once and later sent as addressesStr.
        lineString = Gson().toJson(mainLines)
        // Type 1 takes its execution time from the caller; any other type stamps the current
        // device time in yyyy-MM-dd HH:mm:ss form.
        if (type == 1) {
            orderExecute = intent.getStringExtra("orderExecute")!!
        } else {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            orderExecute = sdf.format(Date())
        }
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.ivLeft).setImageResource(R.mipmap.ic_back)
        findViewById<TextView>(R.id.tvTitle).text = resources.getText(R.string.text_057)
        findViewById<Button>(R.id.btnSendOrder).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener(this)
        findViewById<TextView>(R.id.tvMoneyDetile).setOnClickListener(this)
        findViewById<EditText>(R.id.editRemark).addTextChangedListener(object : TextWatcher {
            internal lateinit var temp: CharSequence
            override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
                temp = s
            }

            override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
                // Shows the current length against 50, e.g. 12 characters gives "12/50"; this
                // watcher does not shorten the text.
                val editable = s.toString()
                val len = editable.length
                findViewById<TextView>(R.id.tvRemarkNumber).text = "$len/50"

            }

            override fun afterTextChanged(s: Editable) {}
        })
        findViewById<TextView>(R.id.tvMoney).text = "￥" + DecimalFormat("#.00").format(money.toDouble() - moneydiscounts.toDouble())
        // Exact string comparison: only "0.00" hides the discount line, so a discount passed as
        // "0" is still shown.
        if (moneydiscounts == "0.00") {
            findViewById<TextView>(R.id.tvMoneyDiscounts).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvMoneyDiscounts).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvMoneyDiscounts).text = resources.getString(R.string.text_050).format(moneydiscounts)
        }
        // Label order fixes the positions the select listener switches on: 0 carry, 1 photo
        // receipt, 2 fragile, 3 explosives.
        label.add("搬运 (和司机另议)")
        label.add("拍照回单 (免费)")
        label.add("易碎品")
        label.add("易爆品")
        findViewById<LabelsView>(R.id.labels).setLabels(label)
        findViewById<LabelsView>(R.id.labels).setOnLabelSelectChangeListener { _, _, isSelect, position ->
            when (position) {
                0 -> {
                    isCarry = if (isSelect) {
                        0
                    } else {
                        1
                    }
                }
                1 -> {
                    isPhotoReceipt = if (isSelect) {
                        0
                    } else {
                        1
                    }
                }
                2 -> {
                    isFagile = if (isSelect) {
                        0
                    } else {
                        1
                    }
                }
                3 -> {
                    isExplosives = if (isSelect) {
                        0
                    } else {
                        1
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivLeft -> {
                finish()
            }
            R.id.tvMoneyDetile -> {
                EventBus.getDefault().post(
                        EventBusMsg.TOSHIPPINGDETAILS
                )
            }
            R.id.btnSendOrder -> {
                // The remark is read at tap time, so the text sent is whatever the field holds
                // when the button is pressed.
                remarks = findViewById<EditText>(R.id.editRemark).text.toString()
                // money goes out unchanged as waybillAmount, not the discounted figure shown in
                // tvMoney.
                sendOrder(userId, type.toString(), orderExecute, isCarry.toString(), isPhotoReceipt.toString(), remarks, carid, money, dis, lineString)
            }
        }
    }

    private fun sendOrder(
            sendUserId: String,
            type: String,
            orderExecute: String,
            isCarry: String,
            isPhotoReceipt: String,
            remarks: String,
            carTypeId:Int,
            waybillAmount: String,
            estimatedKilometres: String,
            addressesStr: String
    ) {
        // The "SENDORDER" tag lets OkGo cancel this request by tag, and NO_CACHE makes each tap
        // reach the server. isExplosives and isFagile come from the fields, the other flags from
        // parameters.
        OkGo.post<NullDataModel>(DefaultConfig.HOST + "sendOrder")
                .tag("SENDORDER")
                .cacheMode(CacheMode.NO_CACHE)
                .params("isExplosives", isExplosives)
                .params("isFagile", isFagile)
                .params("sendUserId", sendUserId)
                .params("type", type)
                .params("orderExecute", orderExecute)
                .params("isCarry", isCarry)
                .params("isPhotoReceipt", isPhotoReceipt)
                .params("remarks", remarks)
                .params("carTypeId", carTypeId)
                .params("waybillAmount", waybillAmount.replace("￥", ""))
                .params("estimatedKilometres", estimatedKilometres)
                .params("addressesStr", addressesStr)
                .execute(object : JsonCallBack<NullDataModel>(NullDataModel::class.java) {
                    override fun onStart(request: Request<NullDataModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        // mLoading comes from BaseActivity; onFinish dismisses it after both
                        // success and error.
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<NullDataModel>?) {
                        // Only a code accepted by MyUtils.isSucceed opens the waiting screen;
                        // otherwise the server's msg is toasted and the form stays for another
                        // try.
                        if ((MyUtils.isSucceed(response!!.body().code))) {
                            val intent = Intent(this@PerfectWayBillActivity, AwaitWayBillActivity::class.java)
                            intent.putExtra("longitude",longitude)
                            intent.putExtra("latitude",latitude)
                            // The response result is used as the new order id; type here is the
                            // string parameter, turned back into an Int.
                            intent.putExtra("orderId", response.body().result)
                            intent.putExtra("userId",userId)
                            intent.putExtra("mainLines", mainLines)
                            intent.putExtra("orderType",type.toInt())
                            startActivity(intent)
                            // Finishing removes this form from the back stack, so Back from the
                            // waiting screen does not return to it.
                            finish()
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<NullDataModel>?) {
                        super.onError(response)
                        // A network or parse failure shows a fixed message and leaves the form
                        // filled.
                        showToast("发单失败，接口异常请稍后再试")
                    }

                    override fun onFinish() {
                        super.onFinish()
                        mLoading!!.dismiss()
                    }
                })

    }
}
