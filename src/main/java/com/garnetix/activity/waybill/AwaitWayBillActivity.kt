/*
 * Shows the waiting screen for a newly placed waybill while the server looks for a driver, then
 * switches to a driver card and a planned route once dispatch succeeds. onCreate reads the pickup
 * location, ids, order type and route stops from the intent. It centres an AMap view on the pickup
 * point with a pulsing circle and fetches the order status. A status of 1 loads nearby cars and
 * starts a 30-second countdown, which hands over to a 40-minute elapsed-time counter that cancels
 * the order when it runs out. A SENDSUCCESS string posted on EventBus stops both counters, fills
 * in the driver from cached data and requests a driving route through the stops, which
 * onDriveRouteSearched draws. The backtype field blocks the back key and back icon until the
 * 30-second countdown ends or dispatch succeeds.
 */
package com.garnetix.activity.waybill

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.animation.LinearInterpolator

import com.garnetix.R
import com.garnetix.application.AppApplication
import com.garnetix.base.BaseActivity
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig.HOST
import com.garnetix.config.EventBusMsg
import com.garnetix.config.NullDataModel
import com.garnetix.model.AroundCarModel
import com.garnetix.model.EaseMobMsgModel
import com.garnetix.model.MainLineListModel
import com.garnetix.model.OrderInfoModel
import com.garnetix.service.SendOrder30CountDownService
import com.garnetix.utils.DialogUtils
import com.garnetix.utils.GlideCircleTransform
import com.garnetix.utils.MyUtils
import com.garnetix.utils.map.DrivingRouteOverlay
import com.garnetix.utils.statusbar.StatusBarUtil
import com.garnetix.view.ReminderDialog
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheEntity
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.db.CacheManager
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import java.util.Timer
import java.util.TimerTask
import java.text.SimpleDateFormat
import java.util.TimeZone

import kotlinx.android.synthetic.main.layout_awaitwaybill.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own click handler for the toolbar and panel views and as the route-search listener;
 * of the four route callbacks only the driving one does any work.
 */
class AwaitWayBillActivity : BaseActivity(), View.OnClickListener,
                             RouteSearch.OnRouteSearchListener {

    /**
     * Taken from mMapView in initView and used with !! afterwards, so markers, circles and route
     * overlays can only be added after initView has run.
     */
    private var aMap: AMap? = null

    var longitude: String = ""
    var latitude: String = ""
    /**
     * Sent with every request this screen makes and forwarded to the detail screen when it opens.
     */
    var orderId: String = ""
    var userId: String = ""
    /**
     * Only the value 1 changes behaviour, by swapping the hint text shown after dispatch succeeds.
     */
    var orderType: Int = 0
    /**
     * Created in onCreate before any search can be requested; its results arrive in
     * onDriveRouteSearched.
     */
    private var mRouteSearch: RouteSearch? = null
    /**
     * Stays empty until the success event copies the driver's number from the cached driver data.
     */
    var driverPhone: String = ""

    /**
     * Kept so the callback can read the first path and the start and target positions from one
     * result object.
     */
    private var mDriveRouteResult: DriveRouteResult? = null // 驾车模式查询结果

    //当前使用的起始点，途径点，目的点
    private var mStartPoint: LatLonPoint? = null//起点，
    /**
     * Both endpoints are set only in onMessageEvent, from the first and last route stops, just
     * before searchRouteResult reads them.
     */
    private var mEndPoint: LatLonPoint? = null//终点，
    /**
     * Ordered route stops from the intent: the first is the start, the last is the end, and any
     * stops in between become waypoints.
     */
    var mainLines: ArrayList<MainLineListModel.MainLine> = arrayListOf()
    /**
     * Appended to on the success event and passed both to the query and to the overlay, so the
     * drawn waypoints match the searched ones.
     */
    var latlonpoints: MutableList<LatLonPoint> = ArrayList() // 途径点

    // 30秒倒计时
    var timer30s: CountDownTimer? = object : CountDownTimer(30 * 1000, 1000) {

        //参数 millisInFuture：倒计时总时间（总时长）
        //参数countDownInterval：渐变时间（每次倒计1000ms）

        override fun onTick(millisUntilFinished: Long) {
            //每隔countDownInterval秒会回调一次onTick()方法
            tvTime.text = "(" + millisUntilFinished / 1000 + "秒)"
        }

        // Runs when 30 s pass without a success event: the title and hint change, back navigation
        // unlocks and the elapsed-time counter takes over.
        override fun onFinish() {
            //倒计时完成后回调
            tvTitle.text = "继续派单中"
            tvSendHint.text = "继续派单中..."
            backtype = 1
            // A success event before this point cancels timer30s, and a cancelled CountDownTimer
            // never reaches onFinish, so in that case the long counter never starts.
            timer40m!!.start()
        }
    }

    /**
     * Counts for 600 × 1000 × 4 = 2,400,000 ms, i.e. 40 minutes, ticking every second; the label
     * shows time used rather than time left.
     */
    var timer40m: CountDownTimer? = object : CountDownTimer(600 * 1000 * 4, 1000) {

        //参数 millisInFuture：倒计时总时间（总时长）
        //参数countDownInterval：渐变时间（每次倒计1000ms）

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            //每隔countDownInterval秒会回调一次onTick()方法
            val formatter = SimpleDateFormat("mm分ss秒")
            formatter.timeZone = TimeZone.getTimeZone("GMT+00:00")
            // Elapsed time is the total minus the time remaining. For example, 1,800,000 ms
            // remaining gives 600,000 ms elapsed, which timeParse renders as 10分0秒.
            val ms = timeParse(600 * 1000 * 4 - millisUntilFinished)
            // Matches the tick whose elapsed time formats as 10 minutes 1 second, so the
            // keep-waiting prompt comes about ten minutes into this counter, roughly 10.5 minutes
            // after dispatching began.
            if (ms == "10分1秒") {
                DialogUtils.showDialogDefault(
                        "系统正在全力为您派单中",
                        "继续等待",
                        "取消运单",
                        this@AwaitWayBillActivity,
                        ReminderDialog.OnReminderClickListener {
                            // In this dialog the second button, "取消运单", is the cancel action, so
                            // cancellation is bound to dialog_cancle here. The other dialogs bind
                            // it to dialog_ok.
                            when (it?.id) {
                                R.id.dialog_cancle -> //确认取消运单
                                    canleOrder(userId, orderId)
                                else -> {
                                }
                            }
                        })
            }
            // Replaces the 30-second remaining label with an elapsed label, for example (已耗时2分5秒).
            tvTime.text = "(已耗时" + ms + ")"
        }

        // Reaching the full 40 minutes cancels the order on the server without asking the user.
        override fun onFinish() {
            //倒计时完成后回调
            canleOrder(userId, orderId)
        }

    }

    /**
     * 0 while dispatch is in progress and back navigation is blocked; set to 1 when timer30s
     * finishes or the success event arrives.
     */
    var backtype: Int = 0

    /**
     * setContentView must come before anything touches the synthetic view properties such as
     * mMapView, and mMapView.onCreate must run before initView asks it for the map.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        StatusBarUtil.setStatusBarColor(
                this, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_awaitwaybill)
        // Each string extra is assigned to a non-null property, so a missing extra throws here.
        longitude = intent.getStringExtra("longitude")
        latitude = intent.getStringExtra("latitude")
        orderId = intent.getStringExtra("orderId")
        userId = intent.getStringExtra("userId")
        orderType = intent.getIntExtra("orderType", 0)
        // An unchecked cast to the list type; a missing extra makes the cast fail.
        mainLines =
                intent.getSerializableExtra("mainLines") as ArrayList<MainLineListModel.MainLine>

        mMapView.onCreate(savedInstanceState)
        initView()

        //实例化路径规划类
        mRouteSearch = RouteSearch(this)
        //设置路径监听
        mRouteSearch!!.setRouteSearchListener(this)
        //获取运单信息
        getOrderInfoById(orderId, userId)
    }

    /**
     * The back key is swallowed with a toast while backtype is 0 and finishes the activity
     * otherwise; other keys take no action here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (backtype == 0) {
                    showToast("正在派单中，请稍侯！")
                } else {
                    finish()
                }
            }
            else -> {
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * 开始搜索路径规划方案
     *
     * @param routeType
     * @param mode
     */
    fun searchRouteResult(routeType: Int, mode: Int) {
        // Only routeType 2 issues a query; other values do nothing. mode is passed through as the
        // driving strategy, and the result arrives asynchronously in onDriveRouteSearched.
        val fromAndTo = RouteSearch.FromAndTo(mStartPoint, mEndPoint)
        if (routeType == 2) {// 驾车路径规划
            // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            val query = RouteSearch.DriveRouteQuery(
                    fromAndTo, mode, latlonpoints, null, "")
            mRouteSearch!!.calculateDriveRouteAsyn(query)// 异步路径规划驾车模式查询
        }
    }

    /// 消息事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        // Any other string posted on the bus is ignored.
        if (event == EventBusMsg.SENDSUCCESS) {
            // Cancelling both counters stops the timeout cancellation in timer40m and keeps
            // timer30s from starting that counter.
            timer30s?.cancel()
            timer40m?.cancel()
            // Unlocks back navigation. The back icon is hidden below, which leaves tvRight, now
            // labelled as done, as the way to the detail screen.
            backtype = 1
            tvRight.text = "完成"
            ivLeft.visibility = View.GONE
            tvRight.setTextColor(resources.getColor(R.color.color_1488ff))
            tvTitle.text = "派单成功"
            // Clears the flag that getAroundCar set to true once nearby cars were loaded.
            val editor = AppApplication.preferences.edit()
            editor.putBoolean("is30CountDown", false)
            editor.commit()
            lySendOrderSuccess.visibility = View.VISIBLE
            lySendOrderAwait.visibility = View.GONE
            lyHint.visibility = View.VISIBLE
            // The driver details come from an OkGo cache entry under the key EaseMobMsgModel; the
            // entry and its msg must exist when the event arrives, because both are dereferenced
            // without checks.
            val easemobCaChe = CacheManager.getInstance()
                    .get("EaseMobMsgModel") as CacheEntity<EaseMobMsgModel>
            Glide.with(this).load(easemobCaChe.data.msg!!.driverUrl)
                    .transform(GlideCircleTransform(this))
                    .placeholder(R.mipmap.ic_default_userlog)//占位图
                    .error(R.mipmap.ic_default_userlog)
                    .into(ivDriverImg)
            tvDriverName.text = easemobCaChe.data.msg!!.driverName
            tvCarTypeName.text = easemobCaChe.data.msg!!.driverCarType
            tvCarNumber.text = easemobCaChe.data.msg!!.driverCarNumber
            driverPhone = easemobCaChe.data.msg!!.driverPhone
            if (orderType == 1) {
                tvHint.text = "您用车时间前30分钟内司机将与您联系"
            }
            // Removes the pulsing circle, the car markers and the start marker before the route is
            // drawn.
            aMap!!.clear()
            // mainLines must hold at least one entry, since first() and last() throw on an empty
            // list; with a single entry the start and end are the same point.
            mStartPoint = LatLonPoint(
                    mainLines.first().latitude.toDouble(),
                    mainLines.first().longitude.toDouble())
            mEndPoint = LatLonPoint(
                    mainLines.last().latitude.toDouble(),
                    mainLines.last().longitude.toDouble())
            // Only inner indices become waypoints. With 4 stops, indices 1 and 2 are added, while
            // 0 and 3 are the endpoints.
            for (i in 0 until mainLines.size) {
                if (i > 0 && i < mainLines.size - 1) {
                    latlonpoints.add(
                            LatLonPoint(
                                    mainLines[i].latitude.toDouble(),
                                    mainLines[i].longitude.toDouble()))
                }

            }
            // A driving query with mode 0; the route is drawn when onDriveRouteSearched fires.
            searchRouteResult(2, 0)

        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState(outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause()
    }

    /**
     * Cancels both countdowns and the Timer that drives the circle animation, so they stop calling
     * back into the destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy()
        EventBus.getDefault().unregister(this)
        timer30s?.cancel()
        timer40m?.cancel()
        mTimer.cancel()
    }

    /**
     * Reads latitude and longitude, so onCreate must fill them in before calling this.
     */
    private fun initView() {
        if (aMap == null) {
            aMap = mMapView.map
        }
        val location = LatLng(latitude.toDouble(), longitude.toDouble())
        // The circle is added only once the map reports it has loaded, and adding it also starts
        // its animation through Scalecircle.
        aMap!!.setOnMapLoadedListener {
            ///设置地图加载中完成的回调
            addCircle(location, 200.0)
        }
        // Zoom level 16 centres the view close in on the pickup point.
        aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16f))
        ivLeft.setOnClickListener(this)
        lyCancelOrder.setOnClickListener(this)
        tvRight.setOnClickListener(this)
        ivLeft.setImageResource(R.mipmap.ic_back)
        tvTitle.text = resources.getText(R.string.text_061)
        lyDriverPhone.setOnClickListener(this)
        lyServicePhone.setOnClickListener(this)
        lyCancelOrder2.setOnClickListener(this)
    }

    /**
     * Splits a millisecond count into whole minutes and seconds rounded to the nearest second,
     * leaving out the minutes when they are zero. For example, 61,500 ms gives 1 minute and
     * round(1.5) = 2 seconds, i.e. 1分2秒, while 45,000 ms gives 45秒.
     */
    fun timeParse(duration: Long): String {
        var time = ""
        val minute = duration / 60000
        val seconds = duration % 60000
        val second = Math.round(seconds.toFloat() / 1000)
        // Comparing the built string with 0分 amounts to testing whether minute is zero.
        if (minute.toString() + "分" == "0分") {
            time = ""
        } else {
            time += minute.toString() + "分"
        }
        time += second
        return time + "秒"
    }

    override fun onClick(view: View?) {
        // view is dereferenced with !!, and each branch is chosen by the view's id.
        when (view!!.id) {
            // The back icon is blocked with a toast while dispatching; otherwise it opens the
            // waybill detail screen for this order and closes this one.
            R.id.ivLeft -> {
                if (backtype == 0) {
                    showToast("正在派单中，请稍侯！")
                } else {
                    val intent =
                            Intent(
                                    this@AwaitWayBillActivity,
                                    WayBillInfoDetileActivity::class.java)
                    intent.putExtra("orderId", orderId)
                    intent.putExtra("userId", userId)
                    startActivity(intent)
                    finish()
                }
            }
            // Both cancel entries open the same confirm dialog, and only dialog_ok, the first
            // button, cancels the order.
            R.id.lyCancelOrder -> DialogUtils.showDialogDefault(
                    "您确认是否取消运单？",
                    "确认",
                    "取消",
                    this,
                    ReminderDialog.OnReminderClickListener {
                        when (it?.id) {
                            R.id.dialog_ok -> { // 确认取消运单
                                canleOrder(userId, orderId)
                            }
                            else -> {
                            }
                        }
                    })
            R.id.lyCancelOrder2 -> DialogUtils.showDialogDefault(
                    "您确认是否取消运单？",
                    "确认",
                    "取消",
                    this,
                    ReminderDialog.OnReminderClickListener {
                        when (it?.id) {
                            R.id.dialog_ok -> {// 确认取消运单
                                canleOrder(userId, orderId)
                            }
                            else -> {
                            }
                        }
                    })
            // tvRight opens the detail screen whatever the value of backtype.
            R.id.tvRight -> {
                val intent = Intent(
                        this@AwaitWayBillActivity, WayBillInfoDetileActivity::class.java)
                intent.putExtra(
                        "orderId", orderId)
                intent.putExtra("userId", userId)
                startActivity(intent)
                finish()
            }

            // Shows the driver's number formatted by MyUtils.phoneToType344; ACTION_DIAL only
            // opens the dialer with the number filled in and does not place the call.
            R.id.lyDriverPhone -> DialogUtils.showDialogDefault(
                    "联系司机\n\n" + MyUtils.phoneToType344(driverPhone),
                    "拨号",
                    "取消",
                    this,
                    ReminderDialog.OnReminderClickListener {
                        when (it?.id) {
                            R.id.dialog_ok -> {
                                val intent =
                                        Intent(
                                                Intent.ACTION_DIAL,
                                                Uri.parse("tel:$driverPhone"))
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                            }
                            else -> {
                            }
                        }
                    })
            // The same dial flow as for the driver, but with a fixed service number.
            R.id.lyServicePhone -> DialogUtils.showDialogDefault(
                    "联系客服\n\n400-0000-000",
                    "拨号",
                    "取消",
                    this,
                    ReminderDialog.OnReminderClickListener {
                        when (it?.id) {
                            R.id.dialog_ok -> {
                                val intent =
                                        Intent(
                                                Intent.ACTION_DIAL,
                                                Uri.parse("tel:4000000000"))
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                            }
                            else -> {
                            }
                        }
                    })
            else -> {

            }
        }
    }

    /**
     * Draws a circle of the given radius in metres around the point, in the companion colours, and
     * hands it to Scalecircle, which keeps changing its radius.
     */
    private fun addCircle(latLng: LatLng, radius: Double) {
        val options = CircleOptions()
        options.strokeWidth(1f)
        options.fillColor(FILL_COLOR)
        options.strokeColor(STROKE_COLOR)
        options.center(latLng)
        options.radius(radius)
        // mCircle holds only the most recently added circle.
        mCircle = aMap!!.addCircle(options)
        Scalecircle(mCircle!!)
    }

    /**
     * State for the pulsing animation: mTimer runs circleTask on a background thread, and start is
     * the uptime base that the task measures from and resets.
     */
    private var mCircle: Circle? = null
    private var mLocMarker: Marker? = null
    private var mTimerTask: TimerTask? = null
    private val mTimer = Timer()
    private var start: Long = 0
    /**
     * Linear, so t equals the elapsed fraction unchanged.
     */
    private val interpolator = LinearInterpolator()

    /**
     * Called only for orders in status 1. On a success code it adds one car marker per returned
     * position, then the start marker at the pickup point, and sets is30CountDown to true; any
     * other code does nothing.
     */
    private fun getAroundCar(orderId: String) {
        OkGo.post<AroundCarModel>(HOST + "getAroundCar")
                .cacheMode(CacheMode.NO_CACHE)
                .params("orderId", orderId)
                .execute(object : JsonCallBack<AroundCarModel>(AroundCarModel::class.java) {
                    override fun onSuccess(response: Response<AroundCarModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            // result is dereferenced with !!, so a success code must come with a
                            // list; an empty list simply adds no cars.
                            for (i in 0 until response.body().result!!.size) {
                                val position = LatLng(
                                        response.body().result!![i].latitude.toDouble(),
                                        response.body().result!![i].longitude.toDouble())
                                addCarMarker(position)
                            }
                            val position = LatLng(latitude.toDouble(), longitude.toDouble())
                            addStartMarker(position)
                            val editor = AppApplication.preferences.edit()
                            editor.putBoolean("is30CountDown", true)
                            editor.commit()
                        }
                    }

                    override fun onError(response: Response<AroundCarModel>?) {
                        super.onError(response)
                        showOkgoErrToast()
                    }
                })
    }

    /**
     * Both marker helpers centre the icon on the point through the 0.5 anchors and store the
     * marker in mLocMarker, which therefore holds whichever marker was added last.
     */
    private fun addStartMarker(latLng: LatLng) {
        val options = MarkerOptions()
        options.icon(
                BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(
                                resources,
                                R.mipmap.ic_start_hint)))
        options.anchor(0.5f, 0.5f)
        options.position(latLng)
        mLocMarker = aMap!!.addMarker(options)
    }

    private fun addCarMarker(latLng: LatLng) {
        val options = MarkerOptions()
        options.icon(
                BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(resources, R.mipmap.ic_car_hint)))
        options.anchor(0.5f, 0.5f)
        options.position(latLng)
        mLocMarker = aMap!!.addMarker(options)
    }

    /**
     * Grows the circle from its initial radius r towards 3r in a repeating cycle: radius = r × (1
     * + elapsed/duration). With r = 200 and a duration of 1000 ms, 500 ms gives 300 m and 2000 ms
     * gives 600 m; the base time is then reset, so the next run starts again near 200 m.
     */
    private inner class circleTask(private val circle: Circle, rate: Long) : TimerTask() {

        private val r: Double
        private var duration: Long = 1000

        init {
            this.r = circle.radius
            // A non-positive rate keeps the 1000 ms default, which also avoids dividing by zero
            // below.
            if (rate > 0) {
                this.duration = rate
            }
        }

        override fun run() {
            // Exceptions are caught and printed because an uncaught exception would end the Timer
            // thread and stop every later run.
            try {
                val elapsed = SystemClock.uptimeMillis() - start
                val input = elapsed / duration.toFloat()
                val t = interpolator.getInterpolation(input)
                circle.radius = r * (1 + t)
                // start is the activity's field, so every scheduled circleTask shares and resets
                // the same base time.
                if (input > 2) {
                    start = SystemClock.uptimeMillis()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Sets the base time, then runs circleTask at once and every 30 ms on mTimer until onDestroy
     * cancels the Timer.
     */
    fun Scalecircle(circle: Circle) {
        start = SystemClock.uptimeMillis()
        mTimerTask = circleTask(circle, 1000)
        mTimer.schedule(mTimerTask!!, 0, 30)
    }

    companion object {
        /**
         * A stroke alpha of 180 out of 255 gives a mostly opaque blue edge, while a fill alpha of
         * 10 leaves the inside almost transparent.
         */
        private val STROKE_COLOR = Color.argb(180, 3, 145, 255)
        private val FILL_COLOR = Color.argb(10, 0, 0, 180)
        val LOCATION_MARKER_FLAG = "我的位置"
    }

    /**
     * Only driving routes are requested, so the bus, walk and ride callbacks are left empty.
     */
    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
    }

    override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
    }

    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
    }

    /**
     * 路径规划驾车模式的回调
     */
    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        // Any code other than success is shown raw as a toast.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            // A success code can still come without paths; the null case and the empty case both
            // show the same no-data toast.
            if (result?.paths != null) {
                if (result.paths.size > 0) {
                    mDriveRouteResult = result
                    // Only the first returned path is drawn.
                    val drivePath = mDriveRouteResult!!.paths[0]
                    // The overlay gets the same waypoint list that was used in the query.
                    val drivingRouteOverlay = DrivingRouteOverlay(
                            mContext, aMap, drivePath,
                            mDriveRouteResult!!.startPos,
                            mDriveRouteResult!!.targetPos, latlonpoints)

                    drivingRouteOverlay.setNodeIconVisibility(false)//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true)//是否用颜色展示交通拥堵情况
                    drivingRouteOverlay.addToMap()
                    // Runs after addToMap so the camera fits the route that has just been drawn.
                    drivingRouteOverlay.zoomToSpan()

                } else {
                    showToast("对不起，没有搜索到相关数据")
                }

            } else {
                showToast("对不起，没有搜索到相关数据")
            }
        } else {
            showToast(errorCode.toString() + "")
        }
    }

    /**
     * Posts userId and orderId to canleOrder, showing mLoading from onStart until onFinish, which
     * OkGo calls after either onSuccess or onError. On a success code it opens the detail screen
     * for the same order and finishes; otherwise it shows the server's msg and the user stays on
     * this screen.
     */
    private fun canleOrder(
            userId: String,
            orderId: String
    ) {
        OkGo.post<NullDataModel>(HOST + "canleOrder")
                .cacheMode(CacheMode.NO_CACHE)
                .params("userId", userId)
                .params("orderId", orderId)
                .execute(object : JsonCallBack<NullDataModel>(NullDataModel::class.java) {
                    override fun onStart(request: Request<NullDataModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<NullDataModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            val intent =
                                    Intent(
                                            this@AwaitWayBillActivity,
                                            WayBillInfoDetileActivity::class.java)
                            intent.putExtra(
                                    "orderId",
                                    orderId)
                            intent.putExtra("userId", userId)
                            startActivity(intent)
                            finish()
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

    //根据orderid获取运单详情
    private fun getOrderInfoById(
            orderid: String,
            userId: String
    ) {
        // Loads the order and branches on order_status. Status 1 sets the dispatching title, loads
        // nearby cars and starts timer30s; status 2 only sets the success title; any other status
        // changes nothing. The loading dialog is shown and dismissed the same way as in
        // canleOrder.
        OkGo.post<OrderInfoModel>(HOST + "shipper/getOrderInfoById")
                .cacheMode(CacheMode.NO_CACHE)
                .params("orderId", orderid)
                .params("userId", userId)
                .execute(object : JsonCallBack<OrderInfoModel>(OrderInfoModel::class.java) {
                    override fun onStart(request: Request<OrderInfoModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<OrderInfoModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            when (response.body().result!!.order_status) {
                                1 -> {
                                    tvTitle.text = "派单中"
                                    getAroundCar(orderid)
                                    timer30s!!.start()
                                }
                                2 -> {
                                    tvTitle.text = "派单成功"
                                }
                            }
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    // This path differs from onSuccess by starting SendOrder30CountDownService
                    // instead of timer30s.
                    override fun onCacheSuccess(response: Response<OrderInfoModel>?) {
                        super.onCacheSuccess(response)
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            when (response.body().result!!.order_status) {
                                1 -> {
                                    tvTitle.text = "派单中"
                                    getAroundCar(orderid)
                                    startService(
                                            Intent(
                                                    this@AwaitWayBillActivity,
                                                    SendOrder30CountDownService::class.java))
                                }
                                2 -> {
                                    tvTitle.text = "派单成功"
                                }
                            }
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<OrderInfoModel>?) {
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
