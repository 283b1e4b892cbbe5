/*
 * Shows one order's delivery on a map and lets the user call the driver or evaluate the trip.
 * onCreate wires the map view, route search and click handlers, then requests the order by orderId
 * and userId. A successful response fills the driver panel and sets the start point, end point and
 * waypoints. It then starts an asynchronous driving route search. onDriveRouteSearched draws the
 * first path and a car marker at the driver's position, reading orderinfomodel, so the order must
 * load before the route result arrives. Payment and evaluation events posted on EventBus reload
 * the order.
 */
package com.garnetix.activity.waybill

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.garnetix.R
import com.garnetix.base.BaseActivity
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.config.EventBusMsg
import com.garnetix.model.OrderInfoModel
import com.garnetix.utils.DialogUtils
import com.garnetix.utils.GlideCircleTransform
import com.garnetix.utils.MyUtils
import com.garnetix.utils.map.DrivingRouteOverlay
import com.garnetix.utils.statusbar.StatusBarUtil
import com.garnetix.view.ReminderDialog
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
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
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import kotlinx.android.synthetic.main.layout_deliverymap.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements OnRouteSearchListener only to receive route search results; this screen only issues
 * driving queries.
 */
class DeliveryMapActivity : BaseActivity(), RouteSearch.OnRouteSearchListener {

    /**
     * Holds the last successful response; it stays null until then, which the call button checks
     * before using it.
     */
    var orderinfomodel: OrderInfoModel? = null
    private var mRouteSearch: RouteSearch? = null
    private var mDriveRouteResult: DriveRouteResult? = null
    private var mStartPoint: LatLonPoint? = null
    private var mEndPoint: LatLonPoint? = null
    /**
     * Waypoints shared by the route query and the overlay that draws the result, so both see the
     * same intermediate stops.
     */
    var latlonpoints: MutableList<LatLonPoint> = mutableListOf()
    var userId = ""
    var orderId = ""
    var driverId = ""
    /**
     * Copied from each successful response; it decides which screen the evaluate hint opens.
     */
    var isNoComment = 0//0:待评价；其他:已评价
    private var aMap: AMap? = null
    /**
     * Created on the first addCarMarker call only; later calls leave it where it is.
     */
    private var mLocMarker: Marker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this@DeliveryMapActivity, Color.parseColor("#f6f6f6"),20)
        setContentView(R.layout.layout_deliverymap)

        // Paired with the unregister in onDestroy so events stop reaching a destroyed activity.
        EventBus.getDefault().register(this@DeliveryMapActivity)
        // The map view needs each lifecycle call forwarded, starting here with the saved state;
        // onResume, onPause, onSaveInstanceState and onDestroy forward the rest.
        mMapView.onCreate(savedInstanceState)
        mRouteSearch = RouteSearch(this)
        // Results of calculateDriveRouteAsyn come back through this activity's
        // onDriveRouteSearched.
        mRouteSearch!!.setRouteSearchListener(this)
        orderId = intent.getStringExtra("orderId")
        userId = intent.getStringExtra("userId")
        tvTitle.text = "配送地图"
        if (aMap == null) {
            aMap = mMapView.map
        }
        ivLeft.setImageResource(R.mipmap.ic_back)
        ivLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        lyEvaluateHint.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A pending evaluation opens the form, also passing driverId, and closes this map.
                // An existing evaluation opens the read-only view and keeps this screen on the
                // back stack.
                if (isNoComment == 0) {//跳转评价
                    var intent = Intent(this@DeliveryMapActivity, WayBillEvaluateActivity::class.java)
                    intent.putExtra("userId", userId)
                    intent.putExtra("orderId", orderId)
                    intent.putExtra("driverId", driverId)
                    startActivity(intent)
                    finish()
                } else {//跳转评价信息
                    var intent = Intent(this@DeliveryMapActivity, WayBillEvaluateInfoActivity::class.java)
                    intent.putExtra("userId", userId)
                    intent.putExtra("orderId", orderId)
                    startActivity(intent)
                }

            }

        })
        ivCallPhone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Does nothing until the order info has loaded, because the driver phone is read
                // from orderinfomodel.
                if (orderinfomodel == null) return
                // The dialog shows the phone number in a formatted form; dialing uses the raw
                // number.
                DialogUtils.showDialogDefault("联系司机\n\n" + MyUtils.phoneToType344(orderinfomodel!!.result!!.driverPhone), "拨号", "取消", this@DeliveryMapActivity, object : ReminderDialog.OnReminderClickListener {
                    override fun onReminderClick(v: View?) {
                        when (v?.id) {
                            R.id.dialog_ok -> {
                                var uri = Uri.parse("tel:" + orderinfomodel!!.result!!.driverPhone)
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still places the call.
                                var intent = Intent(Intent.ACTION_DIAL, uri)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                            }
                        }
                    }
                })
            }
        })
        getOrderInfoById(orderId, userId)
    }
    /**
     * Either event reloads the order so that isNoComment and the hint text match the new state;
     * the handler runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        if (event.equals(EventBusMsg.PAYSUCCES)) {//支付成功
            getOrderInfoById(orderId, userId)
        } else if (event.equals(EventBusMsg.EVALUATEOK)) {//评价成功
            getOrderInfoById(orderId, userId)
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    /**
     * Unregistering here matches the register call in onCreate; otherwise the bus would keep a
     * reference to this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
        EventBus.getDefault().unregister(this@DeliveryMapActivity)
    }

    /**
     * Left empty because no bus query is ever made.
     */
    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
    }

    /**
     * The route is drawn only when the search succeeds and returns at least one path; both empty
     * cases show the same "no data" toast.
     */
    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        // Any code other than success is shown to the user as a bare number.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.paths != null) {
                if (result.paths.size > 0) {
                    mDriveRouteResult = result
                    // Only the first path is drawn, even when the search offers alternatives.
                    val drivePath = mDriveRouteResult!!.paths[0]
                    // The overlay receives the same waypoints that were sent with the query.
                    val drivingRouteOverlay = DrivingRouteOverlay(this@DeliveryMapActivity, aMap,
                            drivePath, mDriveRouteResult!!.startPos,
                            mDriveRouteResult!!.targetPos, latlonpoints)
                    drivingRouteOverlay.setNodeIconVisibility(false)//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    drivingRouteOverlay.addToMap()
                    // Called after addToMap so the camera fits the route's markers and lines.
                    drivingRouteOverlay.zoomToSpan()
                    addCarMarker(LatLng(orderinfomodel!!.result!!.driverLatitude.toDouble(), orderinfomodel!!.result!!.driverLongitude.toDouble()))
                } else {
                    showToast("对不起，没有搜索到相关数据")
                }

            } else {
                showToast("对不起，没有搜索到相关数据")
            }
        } else {
            showToast(errorCode.toString()+"")
        }
    }

    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
    }

    override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
    }

    /**
     * Only routeType 2 does anything, building a driving query from mStartPoint, mEndPoint and
     * latlonpoints; mode is passed through as the driving strategy. The points must be set first,
     * as getOrderInfoById does before calling with (2, 0).
     */
    fun searchRouteResult(routeType: Int, mode: Int) {
        val fromAndTo = RouteSearch.FromAndTo(
                mStartPoint, mEndPoint)
        if (routeType == 2) {// 驾车路径规划
            val query = RouteSearch.DriveRouteQuery(fromAndTo, mode, latlonpoints, null, "")
            mRouteSearch!!.calculateDriveRouteAsyn(query)
        }
    }

    /**
     * 在地图上添加car marker
     */
    private fun addCarMarker(latlng: LatLng) {
        // The null check makes this add at most one car marker over the activity's lifetime.
        if (mLocMarker == null) {
            val options = MarkerOptions()
            val icon = BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(resources, R.mipmap.ic_car_hint))
            options.icon(icon)
            // An anchor of 0.5, 0.5 centers the car icon on the driver's coordinate instead of
            // pinning its bottom edge there.
            options.anchor(0.5f, 0.5f)
            options.position(latlng)
            mLocMarker = aMap!!.addMarker(options)
        }
    }

    private fun getOrderInfoById(orderId: String, userId: String) {
        // The cache key includes orderId, so each order has its own cached response. The loading
        // dialog is shown in onStart and dismissed in onFinish.
        OkGo.post<OrderInfoModel>(DefaultConfig.HOST + "shipper/getOrderInfoById")
                .cacheKey("OrderInfoModel" + orderId)
                .params("orderId", orderId)
                .params("userId", userId)
                .execute(object : JsonCallBack<OrderInfoModel>(OrderInfoModel::class.java) {
                    override fun onStart(request: Request<OrderInfoModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<OrderInfoModel>?) {
                        // Fields, route and panel are updated only when the response code counts
                        // as success; otherwise the server message is shown.
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            orderinfomodel = response.body()
                            driverId = response.body().result!!.order_driver_id
                            isNoComment = response.body().result!!.isNoComment
                            // The first address is the start and the last is the destination. For
                            // example, with three addresses, index 0 is the start, index 2 is the
                            // end and index 1 becomes the only waypoint.
                            mStartPoint = LatLonPoint(orderinfomodel!!.result!!.addresses!!.first().latitude.toDouble(),
                                    orderinfomodel!!.result!!.addresses!!.first().longitude.toDouble())
                            mEndPoint = LatLonPoint(orderinfomodel!!.result!!.addresses!!.last().latitude.toDouble(),
                                    orderinfomodel!!.result!!.addresses!!.last().longitude.toDouble())
                            // Addresses between the first and last become route waypoints. With
                            // four addresses, indices 1 and 2 are added. With one or two, no
                            // waypoints are added, and with one, start and end are the same point.
                            // An empty address list makes first() throw. A reload starts the
                            // waypoints afresh.
                            latlonpoints.clear()
                            for (i in orderinfomodel!!.result!!.addresses!!.indices) {
                                if (i > 0 && i < orderinfomodel!!.result!!.addresses!!.size - 1)
                                    latlonpoints.add(LatLonPoint(orderinfomodel!!.result!!.addresses!![i].latitude.toDouble(),
                                            orderinfomodel!!.result!!.addresses!![i].longitude.toDouble()))
                            }
                            // Runs after the points and waypoints are filled; the route arrives
                            // later in onDriveRouteSearched.
                            searchRouteResult(2, 0)
                            // Only status 7 reveals the evaluate hint, with text chosen by
                            // isNoComment. Other statuses leave its visibility as it was.
                            if (orderinfomodel!!.result!!.order_status == 7) {
                                lyEvaluateHint.visibility = View.VISIBLE
                                if (orderinfomodel!!.result!!.isNoComment == 0) {
                                    tvEvaluateHint.text = "评价本次服务"
                                } else {
                                    tvEvaluateHint.text = "查看运单评价"
                                }
                            }
                            // The driver photo is cropped to a circle; the default avatar shows
                            // while loading and on failure.
                            Glide.with(this@DeliveryMapActivity)
                                    .load(orderinfomodel!!.result!!.driverHeadUrl)
                                    .transform(GlideCircleTransform(this@DeliveryMapActivity))
                                    .placeholder(R.mipmap.ic_default_userlog)
                                    .error(R.mipmap.ic_default_userlog)
                                    .into(ivDriverImg)
                            tvDriverName.text = orderinfomodel!!.result!!.driverName
                            tvCarTypeName.text = orderinfomodel!!.result!!.car_type
                            tvCarNumber.text = orderinfomodel!!.result!!.driverCarNumber
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    // Cached responses only surface an error message; they never fill the screen
                    // or start a route search.
                    override fun onCacheSuccess(response: Response<OrderInfoModel>?) {
                        super.onCacheSuccess(response)
                        if (!MyUtils.isSucceed(response!!.body().code)) {
                            showToast(response.body().msg)
                        }
                    }

                    // A failed request shows a generic network error toast; onFinish still
                    // dismisses the loading dialog.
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
