/*
 * Shows one waybill for the signed-in shipper and sends its actions to other screens. onCreate
 * reads the order id from the intent and the user id from the OkGo cache, wires the click
 * listeners in initView, then calls getOrderInfoById. Each successful cached or network response
 * passes through initData, which copies the money, driver and route values into fields and fills
 * the views according to the order status. onClick reads those fields, so most actions only work
 * once an order has loaded. A payment or evaluation event fetches the order again, and GridAdapter
 * shows the receipt photos.
 */
package com.garnetix.activity.waybill

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.garnetix.R
import com.garnetix.activity.MainActivity
import com.garnetix.adapter.OrderInfoLineListAdapter
import com.garnetix.base.BaseActivity
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.config.EventBusMsg
import com.garnetix.config.NullDataModel
import com.garnetix.model.MainLineListModel
import com.garnetix.model.MainLineListModel.MainLine
import com.garnetix.model.OrderInfoModel
import com.garnetix.model.UserInfoModel
import com.garnetix.utils.DialogUtils
import com.garnetix.utils.GlideCircleTransform
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.garnetix.view.NoScrollListView
import com.garnetix.view.ReminderDialog
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lidong.photopicker.intent.PhotoPreviewIntent
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheEntity
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.db.CacheManager
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import java.text.DecimalFormat
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Owns all of the screen's state. The fields below start empty and are filled by initData, which
 * can run several times: once for a cached response, once for the network response, and again
 * after each refresh event.
 */
class WayBillInfoDetileActivity : BaseActivity(), View.OnClickListener {

    /**
     * Null until the first successful response reaches initData. The onClick branches that guard
     * on it do nothing while it is null.
     */
    var orderinfo: OrderInfoModel? = null
    /**
     * Read from the OkGo cache in onCreate. The cache entry must already hold a result with a
     * userId, or the `!!` chain there throws.
     */
    var userinfo: CacheEntity<UserInfoModel>? = null
    var adapter: OrderInfoLineListAdapter? = null
    private lateinit var gridAdapter: GridAdapter
    /**
     * Copied from the order's isNoComment. 0, the default, makes the evaluate row open the
     * evaluation form; any other value opens the existing evaluation instead.
     */
    var isNoComment = 0

    var orderId = ""
    var userId = ""
    var driverId = ""

    /**
     * Shared between the route list adapter (set up in initData) and the add-route action, which
     * serializes its datas and names the route after the first address.
     */
    var mainLineListModel = MainLineListModel()

    /**
     * paymoney to discountsmoney hold the price breakdown as display strings. initData sets them
     * and the money-detail screen receives them as extras.
     */
    var paymoney = ""
    var ordermoney = ""
    var kilomters = ""
    var moneyBy5Km = ""
    var moneyOut5Km = ""
    var discountsRoll = ""
    var discountsmoney = ""
    /**
     * The order's stop list, passed to the money-detail screen and the waiting screen.
     */
    var mainLines: ArrayList<MainLine> = ArrayList()
    /**
     * Paths handed to the photo preview. initData points this at the same list the grid shows, so
     * a tapped position matches the previewed photo.
     */
    private var imagePaths: ArrayList<String> = ArrayList()
    var driverPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        // Registered before the first fetch so a PAYSUCCES or EVALUATEOK event cannot slip past.
        // The matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
        setContentView(R.layout.layout_waybillinfodetile)
        // Both ids must be known before getOrderInfoById. The intent is expected to carry
        // "orderId", and the user id comes from the cached login model.
        orderId = intent.getStringExtra("orderId")
        userinfo = CacheManager.getInstance().get("UserInfoModel") as CacheEntity<UserInfoModel>
        userId = userinfo!!.data!!.result!!.userId
        initView()
        getOrderInfoById(orderId, userId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        if (event == EventBusMsg.PAYSUCCES)
            getOrderInfoById(orderId, userId)
        else if (event == EventBusMsg.EVALUATEOK)
            getOrderInfoById(orderId, userId)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        (findViewById(R.id.tvRight) as TextView).text = resources.getText(R.string.text_104)
        (findViewById(R.id.tvRight) as TextView).setTextColor(resources.getColor(R.color.color_1488ff))
        (findViewById(R.id.ivLeft) as ImageView).setImageResource(R.mipmap.ic_back)
        (findViewById(R.id.ivLeft) as ImageView).setOnClickListener(this)
        (findViewById(R.id.tvRight) as TextView).setOnClickListener(this)
        (findViewById(R.id.lyAddLine) as LinearLayout).setOnClickListener(this)
        (findViewById(R.id.lyFastSend) as LinearLayout).setOnClickListener(this)
        (findViewById(R.id.tvMoneyDetile) as TextView).setOnClickListener(this)
        (findViewById(R.id.ivCallPhone) as ImageView).setOnClickListener(this)
        (findViewById(R.id.ivLocation) as ImageView).setOnClickListener(this)
        (findViewById(R.id.lyPay) as LinearLayout).setOnClickListener(this)
        (findViewById(R.id.lyEvaluate) as LinearLayout).setOnClickListener(this)
        // Roughly one column per inch of screen width, with at least three. For example, 1080 px
        // at 480 dpi gives 2, which is raised to 3, while 1440 px at 320 dpi gives 4.
        var numColums = resources.displayMetrics.widthPixels / resources.displayMetrics.densityDpi
        if (numColums < 3)
            numColums = 3//最小显示3列
        (findViewById(R.id.gridView) as GridView).numColumns = numColums
        (findViewById(R.id.gridView) as GridView).onItemClickListener = object : AdapterView.OnItemClickListener {
            // Opens the read-only preview at the tapped index over the whole photo list, so the
            // user can swipe to the other receipts.
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val media = parent.getItemAtPosition(position) as String
                PhotoPreviewIntent(this@WayBillInfoDetileActivity).apply {
                    setCurrentItem(position)
                    setisDelete(false)
                    setPhotoPaths(imagePaths)
                }.also {
                    startActivityForResult(it, 100)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        @Suppress("NON_EXHAUSTIVE_WHEN")
        when (v!!.id) {
            R.id.ivLeft -> //返回
                finish()
            R.id.ivLocation ->  {
                // Opens the tracking map with only the two ids. The map screen loads its own data
                // from them.
                val intent = Intent(this, DeliveryMapActivity::class.java)
                intent.putExtra("orderId",orderId)
                intent.putExtra("userId",userId)
                startActivity(intent)
            }
            R.id.ivCallPhone -> {
                // driverPhone is empty until initData runs. The dialog shows the formatted number,
                // and the dial action only opens the dialer with it prefilled (ACTION_DIAL), so
                // the user still places the call.
                DialogUtils.showDialogDefault("联系司机\n\n" + MyUtils.phoneToType344(driverPhone),
                        "拨号", "取消", this@WayBillInfoDetileActivity, ReminderDialog.OnReminderClickListener { view ->
                    when (view?.id) {
                        R.id.dialog_ok -> {
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + driverPhone))
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        }
                    }
                })
            }

            R.id.tvMoneyDetile -> {//运单详情
                val intent = Intent(this@WayBillInfoDetileActivity, ShippingDetailsActivity::class.java)
                // paymoney is already a formatted string and is parsed again here. It holds a
                // number only after initData has run; before that the tap does nothing.
                if (orderinfo == null) return
                // paymoney is re-parsed and re-formatted with two decimals. Every other breakdown
                // value goes through as the string initData stored.
                intent.putExtra("paymoney", (DecimalFormat("#.00")).format(paymoney.toFloat()))
                intent.putExtra("ordermoney", ordermoney)
                intent.putExtra("kilomters", kilomters)
                intent.putExtra("moneyBy5Km", moneyBy5Km)
                intent.putExtra("moneyOut5Km", moneyOut5Km)
                intent.putExtra("discountsRoll", discountsRoll)
                intent.putExtra("discountsmoney", discountsmoney)
                intent.putExtra("mainLines", mainLines)
                startActivity(intent)
            }

            R.id.lyFastSend -> {
                //再次发单
                val cacheEntity = CacheEntity<OrderInfoModel>()
                cacheEntity.key = "OrderInfoModel"
                cacheEntity.localExpire = -1
                cacheEntity.data = orderinfo
                CacheManager.getInstance().replace(cacheEntity)
                EventBus.getDefault().post(EventBusMsg.ONCESENDORDER)
                //清栈并跳转至主页
                val i = Intent(this@WayBillInfoDetileActivity, MainActivity::class.java)
                // CLEAR_TOP finishes any activities above an existing MainActivity in the task,
                // and finish() also removes this screen.
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(i)
                finish()
            }
            R.id.lyAddLine -> {
                // The stop list is sent as JSON, and the first stop's address becomes the route
                // name. This needs initData to have filled datas with at least one entry,
                // otherwise the `!!` or get(0) throws.
                val addressesStr = Gson().toJson(mainLineListModel.datas)
                addUserRoute(userId, addressesStr,mainLineListModel.datas!!.get(0).address)
            }
            R.id.lyPay -> {
                // Posts the loaded order object to whichever subscribers are registered at that
                // moment, then opens the pay screen with the two ids.
                EventBus.getDefault().post(orderinfo)
                val intent = Intent(this@WayBillInfoDetileActivity,PayWayBillActivity::class.java)
                intent.putExtra("orderId",orderId)
                intent.putExtra("userId",userId)
                startActivity(intent)
            }
            R.id.lyEvaluate -> {
                // The driver id is needed only when writing a new evaluation. Viewing an existing
                // one needs just the user and order.
                if (isNoComment == 0){
                    //评价本次服务
                    val intent = Intent(this@WayBillInfoDetileActivity,WayBillEvaluateActivity::class.java)
                    intent.putExtra("userId",userId)
                    intent.putExtra("orderId",orderId)
                    intent.putExtra("driverId",driverId)
                    startActivity(intent)
                } else {
                    //查看运单评价
                    val intent = Intent(this@WayBillInfoDetileActivity,WayBillEvaluateInfoActivity::class.java)
                    intent.putExtra("userId",userId)
                    intent.putExtra("orderId",orderId)
                    startActivity(intent)
                }
            }

            R.id.tvRight -> {
                // Status 1 means the order is still being dispatched. That case opens the waiting
                // screen and closes this one; any other status opens the map. Nothing happens
                // until the order has loaded.
                if (orderinfo == null) return
                // The waiting screen receives the start coordinates, the stop list and order_type
                // parsed to an int. parseInt throws if order_type is not a plain integer string.
                if (orderinfo!!.result!!.order_status==1){
                    //派单中
                    val intent = Intent(this@WayBillInfoDetileActivity,AwaitWayBillActivity::class.java)
                    intent.putExtra("longitude",orderinfo!!.result!!.order_start_longitude)
                    intent.putExtra("latitude",orderinfo!!.result!!.order_start_latitude)
                    intent.putExtra("orderId",orderinfo!!.result!!.orderId)
                    intent.putExtra("userId",userId)
                    intent.putExtra("mainLines",mainLines)
                    intent.putExtra("orderType",Integer.parseInt(orderinfo!!.result!!.order_type))
                    startActivity(intent)
                    finish()
                } else {
                    val intent = Intent(this@WayBillInfoDetileActivity,DeliveryMapActivity::class.java)
                    intent.putExtra("orderId",orderId)
                    intent.putExtra("userId",userId)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Turns one server response into field values and view state. The amounts are decimal strings
     * parsed with Double. For example, an amount of "120" with a discountMoney of "15" gives
     * paymoney "105.00" and ordermoney "120.00". A non-numeric value throws NumberFormatException,
     * and null nested fields throw at the `!!`.
     */
    private fun initData(orderInfoModel: OrderInfoModel) {
        orderinfo = orderInfoModel
        driverId = orderinfo!!.result!!.order_driver_id
        driverPhone = orderinfo!!.result!!.driverPhone
        paymoney = (DecimalFormat("#.00")).format(java.lang.Double.parseDouble(orderinfo!!.result!!.order_waybill_amount) - java.lang.Double.parseDouble(orderinfo!!.result!!.discountMoney))
        ordermoney = (DecimalFormat("#.00")).format(java.lang.Double.parseDouble(orderinfo!!.result!!.order_waybill_amount))
        kilomters = orderinfo!!.result!!.order_estimated_kilometres
        moneyBy5Km = orderinfo!!.result!!.car_start_price
        // car_charge is converted with toString, unlike the other values, which are already
        // strings.
        moneyOut5Km = orderinfo!!.result!!.car_charge.toString()
        // Only the first voucher counts. Its vMoney is normalised through Double, so "5" becomes
        // "5.0". With no voucher, discountsRoll keeps its previous value, which is "" on first
        // load.
        if (orderinfo!!.result!!.vouchers != null && !orderinfo!!.result!!.vouchers!!.isEmpty() && orderinfo!!.result!!.vouchers!![0] != null)
            discountsRoll = java.lang.Double.parseDouble(orderinfo!!.result!!.vouchers!![0].vMoney).toString()
        discountsmoney = orderinfo!!.result!!.discountMoney
        // The cast requires the model's address list to be an ArrayList. No copy is made, so this
        // list is also the one the route adapter receives below.
        mainLines = orderinfo!!.result!!.addresses as ArrayList<MainLine>

        // Both branches store the value, so a later click on the evaluate row picks the screen
        // that matches the label shown here.
        if (orderinfo!!.result!!.isNoComment == 0){
            isNoComment = orderinfo!!.result!!.isNoComment
            (findViewById(R.id.tvEvaluateState) as TextView).text = "评价本次服务"
        }else {
            isNoComment = orderinfo!!.result!!.isNoComment
            (findViewById(R.id.tvEvaluateState) as TextView).text = "查看运单评价"
        }
            (findViewById(R.id.tvMoney) as TextView).text =
                    "￥" + (DecimalFormat("#.00")).format(java.lang.Double.parseDouble(orderinfo!!.result!!.order_waybill_amount))
            // The amount is first shown in full and overwritten only when discountMoney is
            // positive. With 120 and 15 the label reads "￥105.00" and the discount label shows 15.
            // With no discount, the discount label is hidden.
            if (java.lang.Double.parseDouble(orderinfo!!.result!!.discountMoney) > 0) {
                (findViewById(R.id.tvMoney) as TextView).text =
                        "￥" + (DecimalFormat("#.00"))
                                .format(java.lang.Double.parseDouble(orderinfo!!.result!!.order_waybill_amount)
                                        - java.lang.Double.parseDouble(orderinfo!!.result!!.discountMoney))
                (findViewById(R.id.tvDiscountsMoney) as TextView).text =
                        "已优惠￥" + orderinfo!!.result!!.discountMoney
            } else {
                (findViewById(R.id.tvDiscountsMoney) as TextView).visibility = View.GONE
            }

            (findViewById(R.id.tvOrderNumber) as TextView).text = orderinfo!!.result!!.order_number
            (findViewById(R.id.tvCarTypeName) as TextView).text = orderinfo!!.result!!.car_type
            (findViewById(R.id.tvUseCarTime) as TextView).text =
                    "用车时间：" + orderinfo!!.result!!.order_execute
            // The check-in, delivery and confirm times appear only when the server sent them.
            // These blocks only ever make the views visible.
            if (!TextUtils.isEmpty(orderinfo!!.result!!.order_check_time)) {
                (findViewById(R.id.tvSingoTime) as TextView).visibility = View.VISIBLE
                (findViewById(R.id.tvSingoTime) as TextView).text =
                        "签到时间：" + orderinfo!!.result!!.order_check_time
            }
            if (!TextUtils.isEmpty(orderinfo!!.result!!.order_over_time)) {
                (findViewById(R.id.tvSendTime) as TextView).visibility = View.VISIBLE
                (findViewById(R.id.tvSendTime) as TextView).text =
                        "配送时间：" + orderinfo!!.result!!.order_over_time
            }
            if (!TextUtils.isEmpty(orderinfo!!.result!!.order_pay_time)) {
                (findViewById(R.id.tvSuccesTime) as TextView).visibility = View.VISIBLE
                (findViewById(R.id.tvSuccesTime) as TextView).text =
                        "货主确认：" + orderinfo!!.result!!.order_pay_time
            }

            // The list adapter is rebuilt on every load, so a refreshed order replaces the stops
            // shown.
            mainLineListModel.datas = orderinfo!!.result!!.addresses
            adapter = OrderInfoLineListAdapter(mainLineListModel, this)
            (findViewById(R.id.lvList) as NoScrollListView).adapter = adapter

            if (TextUtils.isEmpty(orderinfo!!.result!!.order_remarks)) {
                // An order flag of 0 means the service was requested (see the list built below).
                // The needs block stays hidden only when there are no remarks and none of the four
                // services is requested.
                if (orderinfo!!.result!!.order_is_carry != 0 && orderinfo!!.result!!.order_is_photo_receipt != 0 && orderinfo!!.result!!.order_is_explosives != 0 && orderinfo!!.result!!.order_is_fragile != 0) {
                    (findViewById(R.id.lyNedd) as LinearLayout).visibility = View.GONE
                } else {
                    (findViewById(R.id.lyNedd) as LinearLayout).visibility = View.VISIBLE
                }
            } else {
                (findViewById(R.id.lyNedd) as LinearLayout).visibility = View.VISIBLE
            }
            // Remarks get their own row, shown only when non-empty. The needs block checked above
            // contains both this row and the service row below.
            if (!TextUtils.isEmpty(orderinfo!!.result!!.order_remarks)) {
                (findViewById(R.id.lyRemarkContent) as LinearLayout).visibility = View.VISIBLE
                (findViewById(R.id.tvRemarkContent) as TextView).text =
                        orderinfo!!.result!!.order_remarks
            } else {
                (findViewById(R.id.lyRemarkContent) as LinearLayout).visibility = View.GONE
            }
            // The service row uses the same all-flags-not-zero test as the block above. Otherwise
            // it joins one label per flag equal to 0, in a fixed order. For example, carry=0 and
            // fragile=0 with the other two flags at 1 gives "搬运；易碎品；".
            if (orderinfo!!.result!!.order_is_carry != 0 && orderinfo!!.result!!.order_is_photo_receipt != 0 && orderinfo!!.result!!.order_is_explosives != 0 && orderinfo!!.result!!.order_is_fragile != 0) {
                (findViewById(R.id.lyNeedContent) as LinearLayout).visibility = View.GONE
            } else {
                (findViewById(R.id.lyNeedContent) as LinearLayout).visibility = View.VISIBLE
                var mTvNeedContent = ""
                if (orderinfo!!.result!!.order_is_carry == 0) {
                    mTvNeedContent += "搬运；"
                }
                if (orderinfo!!.result!!.order_is_photo_receipt == 0) {
                    mTvNeedContent += "拍照回单；"
                }
                if (orderinfo!!.result!!.order_is_explosives == 0) {
                    mTvNeedContent += "易爆品；"
                }
                if (orderinfo!!.result!!.order_is_fragile == 0) {
                    mTvNeedContent += "易碎品；"
                }
                (findViewById(R.id.tvNeedContent) as TextView).text = mTvNeedContent
            }
            // The driver avatar is cropped to a circle, and the default user image stands in while
            // it loads or if it fails.
            Glide.with(this)
                    .load(orderinfo!!.result!!.driverHeadUrl)
                    .transform(GlideCircleTransform(this)).placeholder(R.mipmap.ic_default_userlog)
                    .error(R.mipmap.ic_default_userlog).into(findViewById(R.id.ivDriverImg) as ImageView)
            (findViewById(R.id.tvDriverName) as TextView).text =
                    orderinfo!!.result!!.driverName
            (findViewById(R.id.tvCarName) as TextView).text =
                    orderinfo!!.result!!.car_type
            (findViewById(R.id.tvCarNumber) as TextView).text =
                    orderinfo!!.result!!.driverCarNumber
            // photos must be non-null. An empty list hides the receipt block. Otherwise a new
            // GridAdapter is built first, which can trim the list, and imagePaths then points to
            // that same list.
            if (orderinfo!!.result!!.photos!!.isEmpty())
                (findViewById(R.id.lvPhotoBack) as LinearLayout).visibility = View.GONE
            else {
                gridAdapter = GridAdapter(orderinfo!!.result!!.photos as ArrayList<String>)
                (findViewById(R.id.gridView) as GridView).adapter = gridAdapter
                imagePaths = orderinfo!!.result!!.photos as ArrayList<String>
                (findViewById(R.id.lvPhotoBack) as LinearLayout).visibility = View.VISIBLE
            }
        // Each known status sets the title and decides which rows show. The driver row is hidden
        // while dispatching and when cancelled. The pay row shows only for status 6, the evaluate
        // row is made visible only for 7, and the right-hand text is hidden only for 8. Any other
        // status leaves those views as they were.
        when (orderinfo!!.result!!.order_status) {
            1//派单中
            -> {
                (findViewById(R.id.tvTitle) as TextView).text = "派单中"
                (findViewById(R.id.lyDriverInfo) as LinearLayout).visibility = View.GONE
                (findViewById(R.id.lyPay) as LinearLayout).visibility = View.GONE
            }
            2//派单成功
            -> {
                (findViewById(R.id.tvTitle) as TextView).text = "派单成功"
                (findViewById(R.id.lyDriverInfo) as LinearLayout).visibility = View.VISIBLE
                (findViewById(R.id.lyPay) as LinearLayout).visibility = View.GONE
            }
            3//待签到
            -> {
                (findViewById(R.id.tvTitle) as TextView).text = "待签到"
                (findViewById(R.id.lyDriverInfo) as LinearLayout).visibility = View.VISIBLE
                (findViewById(R.id.lyPay) as LinearLayout).visibility = View.GONE
            }
            4//备货中
            -> {
                (findViewById(R.id.tvTitle) as TextView).text = "备货中"
                (findViewById(R.id.lyDriverInfo) as LinearLayout).visibility = View.VISIBLE
                (findViewById(R.id.lyPay) as LinearLayout).visibility = View.GONE
            }
            5//配送中
            -> {
                (findViewById(R.id.tvTitle) as TextView).text = "配送中"
                (findViewById(R.id.lyDriverInfo) as LinearLayout).visibility = View.VISIBLE
                (findViewById(R.id.lyPay) as LinearLayout).visibility = View.GONE
            }
            6//待支付
            -> {
                (findViewById(R.id.tvTitle) as TextView).text = "待支付"
                (findViewById(R.id.lyDriverInfo) as LinearLayout).visibility = View.VISIBLE
                (findViewById(R.id.lyPay) as LinearLayout).visibility = View.VISIBLE
            }
            7//已完成
            -> {
                (findViewById(R.id.tvTitle) as TextView).text = "已完成"
                (findViewById(R.id.lyEvaluate) as LinearLayout).visibility = View.VISIBLE
                (findViewById(R.id.lyDriverInfo) as LinearLayout).visibility = View.VISIBLE
                (findViewById(R.id.lyPay) as LinearLayout).visibility = View.GONE
            }
            8//已取消
            -> {
                (findViewById(R.id.tvTitle) as TextView).text = "已取消"
                    (findViewById(R.id.lyDriverInfo) as LinearLayout).visibility = View.GONE
                    (findViewById(R.id.tvRight) as TextView).visibility = View.GONE
                (findViewById(R.id.lyPay) as LinearLayout).visibility = View.GONE
            }
        }

    }

    /**
     * 根据运单ID获取运单详情
     *
     * @param orderId
     */
    private fun getOrderInfoById(orderId: String, userId: String) {
        // The cache key includes the order id so that different orders keep separate cached
        // responses. The cache mode comes from OkGo's configuration, not from this request.
        OkGo.post<OrderInfoModel>(DefaultConfig.HOST + "shipper/getOrderInfoById")
                .cacheKey("OrderInfoModel" + orderId)
                .params("orderId", orderId)
                .params("userId", userId)
                .execute(object : JsonCallBack<OrderInfoModel>(OrderInfoModel::class.java) {
                    override fun onStart(request: Request<OrderInfoModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        // Shows the loading view from BaseActivity for the length of the request.
                        // onFinish dismisses it.
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<OrderInfoModel>?) {
                        // A response counts only when MyUtils.isSucceed accepts its code.
                        // Otherwise the server's message is shown and the screen keeps whatever it
                        // last displayed.
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            initData(response.body())
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    // A cached response goes through the same check and the same initData, so a
                    // stored copy of the order can fill the screen before the network reply
                    // replaces it.
                    override fun onCacheSuccess(response: Response<OrderInfoModel>?) {
                        super.onCacheSuccess(response)
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            initData(response.body())
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<OrderInfoModel>?) {
                        super.onError(response)
                        // Network or parse failures only show the shared error toast. The fields
                        // and views are left untouched.
                        showOkgoErrToast()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        mLoading!!.dismiss()
                    }
                })
    }

    /**
     * Saves the order's stops as a favourite route for the user. NO_CACHE makes every tap a real
     * request, and nothing is stored locally.
     */
    private fun addUserRoute(userId: String, addressesStr: String, urName: String) {
        OkGo.post<NullDataModel>(DefaultConfig.HOST + "addUserRoute")
                .cacheMode(CacheMode.NO_CACHE)
                .params("userId", userId)
                .params("addressesStr", addressesStr)
                .params("urName", urName)
                .execute(object : JsonCallBack<NullDataModel>(NullDataModel::class.java) {
                    override fun onStart(request: Request<NullDataModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<NullDataModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            // Posts REFRESHMAINUSEDLINE so other screens can reload their saved
                            // routes, then shows a confirmation dialog with a single button.
                            EventBus.getDefault().post(EventBusMsg.REFRESHMAINUSEDLINE)
                            DialogUtils.showDialogDefault("路线收藏成功", "我知道了",
                                    "", this@WayBillInfoDetileActivity, ReminderDialog.OnReminderClickListener { view ->
                                when (view?.id) {
                                    R.id.btnLeft -> {
                                    }
                                }
                            })

                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<NullDataModel>?) {
                        super.onError(response)
                        showOkgoErrToast()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        mLoading!!.dismiss()
                    }
                })
    }

    /**
     * Binds the receipt image paths to the grid. The list is held by reference, not copied.
     */
    private inner class GridAdapter(private val listUrls: ArrayList<String>) : BaseAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(this@WayBillInfoDetileActivity)

        init {
            // Only a list of exactly four paths is changed: its last entry is removed. A list of
            // four shows three images, while lists of three or five stay as they are. The list is
            // shared, so the preview sees the same trimmed list.
            if (this.listUrls.size == 4) {
                this.listUrls.removeAt(this.listUrls.size - 1)
            }
        }

        override fun getCount(): Int {
            return listUrls.size
        }

        /**
         * Returns the path string, which the grid's click handler casts back to String.
         */
        override fun getItem(i: Int): String {
            return listUrls[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        /**
         * Uses the ViewHolder pattern. A new cell is inflated only when the grid has no recycled
         * view to reuse, and Glide then reloads the image for the position into the held
         * ImageView.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                holder = ViewHolder()
                convertView = inflater.inflate(R.layout.item_image, parent, false)
                holder.image = convertView!!.findViewById(R.id.imageView)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            // The path can be any source Glide accepts, such as a URL. The center-cropped image
            // falls back to the default load image on error.
            val path = listUrls[position]
            Glide.with(this@WayBillInfoDetileActivity)
                    .load(path)
                    .placeholder(R.mipmap.ic_defaultload)
                    .error(R.mipmap.ic_defaultload)
                    .centerCrop()
                    .crossFade()
                    .into(holder.image!!)
            return convertView
        }

        /**
         * Caches the cell's ImageView in the view's tag so recycled cells skip findViewById.
         */
        internal inner class ViewHolder {
            var image: ImageView? = null
        }
    }

}
