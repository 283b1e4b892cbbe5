/*
 * Shows the freight cost breakdown for a waybill and draws its driving route on an AMap map view.
 * onCreate reads the fares, distance, discounts and ordered stop list from the launching Intent,
 * then sends an asynchronous drive route query from the first stop to the last, with the middle
 * stops as waypoints. It fills the price labels synchronously. The route is drawn later, when
 * RouteSearch calls back onDriveRouteSearched. The map view's lifecycle is forwarded from the
 * activity's own lifecycle methods.
 */
package com.garnetix.activity.waybill

import garnetix.WebActivity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.garnetix.R
import com.garnetix.application.AppApplication
import com.garnetix.base.BaseActivity
import com.garnetix.model.MainLineListModel
import com.garnetix.utils.map.DrivingRouteOverlay
import com.garnetix.utils.statusbar.StatusBarUtil
import com.amap.api.maps.AMap
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import kotlinx.android.synthetic.main.layout_shippingdetails.*
import java.text.DecimalFormat

/**
 * 类描述:运费明细
 */
class ShippingDetailsActivity : BaseActivity(), RouteSearch.OnRouteSearchListener {


    private var aMap: AMap? = null
    private var mStartPoint: LatLonPoint? = null
    private var mEndPoint: LatLonPoint? = null
    private var mRouteSearch: RouteSearch? = null
    /**
     * Holds the last successful drive result; it is set only in onDriveRouteSearched, and only
     * when at least one path came back.
     */
    private var mDriveRouteResult: DriveRouteResult? = null// 驾车

    var paymoney: String = ""
    var ordermoney: String = "" //订单金额
    var kilomters: String = "" //总公里数
    var moneyBy5Km: String = ""//5公里内金额
    var moneyOut5Km: String = ""//超5公里后，每公里金额
    var discountsRoll: String = ""//卷
    var discountsmoney: String = ""//金额


    /**
     * Ordered stops: the first is the route origin, the last is the destination, and any in
     * between become waypoints.
     */
    var mainLines: ArrayList<MainLineListModel.MainLine> = ArrayList()
    /**
     * Waypoints for the drive query and the overlay; they must be filled before searchRouteResult
     * runs, because the query reads this list.
     */
    var latlonpoints: MutableList<LatLonPoint> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtil.setStatusBarColor(this@ShippingDetailsActivity, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_shippingdetails)
        // The map view must get onCreate before its map is read below; the later lifecycle
        // overrides keep forwarding to it.
        mMapView.onCreate(savedInstanceState)// 此方法必须重写


        if (aMap == null) {
            aMap = mMapView.map
        }

        mRouteSearch = RouteSearch(this@ShippingDetailsActivity)
        mRouteSearch!!.setRouteSearchListener(this@ShippingDetailsActivity)
        paymoney = intent.getStringExtra("paymoney")
        ordermoney = intent.getStringExtra("ordermoney")
        kilomters = intent.getStringExtra("kilomters")
        moneyBy5Km = intent.getStringExtra("moneyBy5Km")
        moneyOut5Km = intent.getStringExtra("moneyOut5Km")
        discountsRoll = intent.getStringExtra("discountsRoll")
        discountsmoney = intent.getStringExtra("discountsmoney")
        // The following lines call first() and last(), which throw if the list is empty, so the
        // caller must pass at least one stop.
        mainLines = intent.getSerializableExtra("mainLines") as ArrayList<MainLineListModel.MainLine>

        mStartPoint = LatLonPoint(mainLines.first().latitude.toDouble(), mainLines.first().longitude.toDouble())
        mEndPoint = LatLonPoint(mainLines.last().latitude.toDouble(), mainLines.last().longitude.toDouble())


        // 中间站点作为途经点
        for (i in 0 until mainLines.size) {
            // Only interior indices qualify: with 4 stops, indices 1 and 2 become waypoints. Stops
            // with blank coordinates are skipped, not sent as zero.
            if (i > 0 && i < mainLines.size - 1) {
                if (!TextUtils.isEmpty(mainLines[i].latitude) && !TextUtils.isEmpty(mainLines[i].longitude)) {
                    latlonpoints.add(LatLonPoint(mainLines[i].latitude.toDouble(), mainLines[i].longitude.toDouble()))
                }
            }
        }

        // Route type 2 selects driving and 0 is passed as the drive mode; the call returns at once
        // and the result arrives in onDriveRouteSearched.
        searchRouteResult(2, 0) //规划路线

        initView()
        initData()
    }


    /**
     * 初始化控件
     */
    private fun initView() {

        tvTitle.text = "运费明细"
        tvRight.text = resources.getText(R.string.text_007)
        tvRight.setTextColor(resources.getColor(R.color.color_1488ff))
        //----> 返回
        ivLeft.setImageResource(R.mipmap.ic_back)
        ivLeft.setOnClickListener {
            finish()
        }

        tvRight.setOnClickListener {
            // Opens the charging rules page, whose address comes from the application-wide config
            // loaded elsewhere.
            startActivity(Intent(this@ShippingDetailsActivity, WebActivity::class.java)
                    .putExtra("path", AppApplication.initConfigModel.result!!.chargeClause)
                    .putExtra("title", "收费标准")
            )
        }
    }


    /**
     * 展示信息
     */
    private fun initData() {
        tvPayMoney.text = "￥" + paymoney
        // The "0.00" pattern always gives two decimals, so 0.5 shows as "0.50" and 12.3 as "12.30".
        tvMoney.text = "￥" + DecimalFormat("0.00").format(ordermoney.toFloat())
        tvKilomters.text = kilomters + "公里"
        tvMoneyBy5Km.text="￥"+ DecimalFormat("0.00").format(moneyBy5Km.toFloat())
        // Only the distance beyond 5 km is charged at the per-km rate: 8.5 km at 2 per km gives 2
        // × 3.5 = "7.00".
        if (kilomters.toDouble() > 5) {
            tvMoneyOut5Km.text="￥"+ DecimalFormat("0.00").format(moneyOut5Km.toDouble() * (kilomters.toDouble()-5) )
        } else {
            tvMoneyOut5Km.text="￥"+"0"
        }
        tvDiscountsMoney.text="-￥"+discountsmoney
        tvDiscountsRoll.text= "-￥" + discountsRoll

        if (kilomters.toDouble() > 5) {
            tvOutKm.text="超里程费"+" (超出"+ DecimalFormat("0.00").format((kilomters.toDouble() - 5).toFloat())+"公里)"
        } else {
            tvOutKm.text="超里程费"+" (超出0公里)"
        }


        // The "#.00" pattern drops a zero integer part, so 0.5 becomes ".50" and 0 becomes ".00";
        // both still parse back for the check below.
        discountsmoney = DecimalFormat("#.00").format(discountsmoney.toFloat())

        // The discount row shows only when the reformatted amount is positive, so a zero discount
        // hides it.
        if (discountsmoney.toDouble() > 0)
            lyDiscounts.visibility = View.VISIBLE
        else
            lyDiscounts.visibility = View.GONE

    }


    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
    }


    /**
     * 开始搜索路径规划方案
     */
    fun searchRouteResult(routeType: Int, mode: Int) {
        // The route query goes out only when a start point exists; without an end point it shows a
        // toast and does not return.
        if (mStartPoint == null) {
            showToast("起点未设置")
        } else {
            if (mEndPoint == null) {
                showToast("终点未设置")
            }
            val fromAndTo = RouteSearch.FromAndTo(mStartPoint, mEndPoint)
            // Only route type 2 starts a query. For any other type nothing is sent, and no
            // callback follows.
            if (routeType == 2) {// 驾车路径规划
                val query = RouteSearch.DriveRouteQuery(fromAndTo, mode, latlonpoints, null, "")
                mRouteSearch!!.calculateDriveRouteAsyn(query)// 异步路径规划驾车模式查询
            }
        }
    }

    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {

    }

    /**
     * Draws the first returned path with the waypoints marked. Node markers are hidden, the line
     * is coloured by traffic, and the camera zooms to fit the route.
     */
    override fun onDriveRouteSearched(driveRouteResult: DriveRouteResult?, errorCode: Int) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (driveRouteResult?.paths != null) {
                if (driveRouteResult.paths.size > 0) {
                    mDriveRouteResult = driveRouteResult
                    val drivePath = mDriveRouteResult!!.paths[0]
                    val drivingRouteOverlay = DrivingRouteOverlay(
                            mContext, aMap, drivePath,
                            mDriveRouteResult!!.startPos,
                            mDriveRouteResult!!.targetPos, latlonpoints)
                    drivingRouteOverlay.setNodeIconVisibility(false) //设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true)//是否用颜色展示交通拥堵情况

                    drivingRouteOverlay.addToMap()
                    drivingRouteOverlay.zoomToSpan()


                } else {
                    showToast("对不起，没有搜索到相关数据")
                }

            } else {
                showToast("对不起，没有搜索到相关数据")
            }
        } else {
            // A failed search shows the bare AMap error code as the toast text.
            showToast("" + errorCode)
        }
    }

    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
    }

    override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
    }


}
