/*
 * Runs the shipper's home screen. It keeps an ordered list of route points in mainLines, asks the
 * map service for a driving route through them, and prices that distance with the car type on the
 * current pager page. Edits to the points arrive through list callbacks, activity results, a
 * one-shot location fix and EventBus strings. Each edit goes through refreshLines, which clears km
 * so the price stays hidden until onDriveRouteSearched supplies a new distance. User data is read
 * from the cache entry that getUserInfo fills. sendOrderCheck passes the points, price and chosen
 * time on once the server check passes.
 */
package com.garnetix.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.view.View

import com.garnetix.R
import com.garnetix.activity.car.CarTypeListActivity
import com.garnetix.activity.user.CorrelationDealActivity
import com.garnetix.activity.user.InviteFriendsActivity
import com.garnetix.activity.user.LoginActivity
import com.garnetix.activity.user.MessageListActivity
import com.garnetix.activity.user.RelevanceHintActivity
import com.garnetix.activity.user.UserDiscountCouponActivity
import com.garnetix.activity.user.UserWalletActivity
import com.garnetix.activity.waybill.AdministerUsedLineListActivity
import com.garnetix.activity.waybill.EditWayBillLineActivity
import com.garnetix.activity.waybill.PerfectWayBillActivity
import com.garnetix.activity.waybill.SendOrderCheckStyleActivity
import com.garnetix.activity.waybill.ShippingDetailsActivity
import com.garnetix.activity.waybill.WayBillListActivity
import com.garnetix.adapter.LineListAdapter
import com.garnetix.adapter.MainDistributionAdapter
import com.garnetix.adapter.UserRouteAdapter
import com.garnetix.application.AppApplication
import com.garnetix.base.BaseActivity
import com.garnetix.callback.JsonCallBack
import com.garnetix.callback.LineClickInterFace
import com.garnetix.callback.ListItemClickInterFace
import com.garnetix.config.DefaultConfig
import com.garnetix.config.EventBusMsg
import com.garnetix.fragment.MainCarTypeFragment
import com.garnetix.model.CarTypeModel
import com.garnetix.model.HomeActPopModel
import com.garnetix.model.MainLineListModel
import com.garnetix.model.OrderInfoModel
import com.garnetix.model.OrderListModel
import com.garnetix.model.SendOrderCheckModel
import com.garnetix.model.UserInfoModel
import com.garnetix.model.UserRouteModel
import com.garnetix.utils.DialogUtils
import com.garnetix.utils.GlideCircleTransform
import com.garnetix.utils.MyUtils
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.bumptech.glide.Glide
import com.hyphenate.EMConnectionListener
import com.hyphenate.EMError
import com.hyphenate.chat.EMClient
import com.lzy.okgo.OkGo
import com.lzy.okgo.db.CacheManager
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 首页：下单表单、常用路线、车型、进行中的运单和侧边菜单
 */
class MainActivity : BaseActivity(), View.OnClickListener, LineClickInterFace, ListItemClickInterFace, RouteSearch.OnRouteSearchListener {

    // 预约时间选择器的三级数据，由 SubscribeTimeClickListener 使用
    var days = ArrayList<String>()
    /**
     * Filled by initDate. hours[d] holds the hour labels of day d, and minute[d][i] holds the
     * ten-minute labels under hours[d][i], so both lists have the same length for each day.
     */
    var hours = ArrayList<ArrayList<String>>()
    var minute = ArrayList<ArrayList<ArrayList<String>>>()
    /**
     * Label of the third day, the date two days from now, set by initDate.
     */
    var backTime = ""
    /**
     * Chosen booking time. Empty means an immediate order, and sendOrderCheck then sends type 0;
     * any other value sends type 1.
     */
    var orderExecute = ""

    /**
     * Route points in order: start first, destination last, any waypoints between. initView seeds
     * two blanks and onLocation overwrites index 0.
     */
    val mainLines = ArrayList<MainLineListModel.MainLine>()
    var lineAdapter: LineListAdapter? = null
    var routeAdapter: UserRouteAdapter? = null
    /**
     * Car types from getCarType. vpCar's current page index looks up into this list, and an index
     * outside it means no car is selected.
     */
    var cars: List<CarTypeModel.CarTypeInfo> = ArrayList()
    /**
     * Driving distance in kilometres from the last route result. It is set to 0 whenever the
     * points change, which hides the price and blocks sendOrderCheck until a new result arrives.
     */
    var km = 0.0
    lateinit var routeSearch: RouteSearch
    lateinit var locationClient: AMapLocationClient

    /**
     * Watches the chat connection for the life of this activity: added in onCreate, removed in
     * onDestroy.
     */
    private val connectionListener = object : EMConnectionListener {
        override fun onConnected() {}

        // 账号在其他设备登录：退出并回到登录页
        override fun onDisconnected(errorCode: Int) {
            if (errorCode == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                // The logout runs on the UI thread, so the callback built with this activity
                // starts from there.
                runOnUiThread { EMClient.getInstance().logout(true, MessageEventCallBack(this@MainActivity)) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initView()
        // Registered after initView, because handlers such as ONCESENDORDER go through
        // refreshLines and lineAdapter, which initView creates.
        EventBus.getDefault().register(this)
        refreshUser()
        // Fetches fresh user data only when logged in; refreshUser above has already shown
        // whatever the cache holds.
        if (MyUtils.checkUserLogin()) getUserInfo()
        getCarType()
        getHomePopUp()
        // With no loaded configuration the version is null and the update screen is skipped.
        // Otherwise it opens when the server's shipper version is newer than the installed one.
        val version = AppApplication.initConfigModel.result?.shipperVersion
        if (version != null && newerVersion(version, MyUtils.getVersionName(this))) {
            startActivity(Intent(this, UpDataActivity::class.java))
        }
        EMClient.getInstance().addConnectionListener(connectionListener)
        // Location starts last and reports to onLocation, which stops the client after its first
        // result, so each start takes one fix.
        locationClient = AMapLocationClient(applicationContext)
        locationClient.setLocationListener { onLocation(it) }
        locationClient.startLocation()
    }

    /**
     * Undoes each registration made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        EMClient.getInstance().removeConnectionListener(connectionListener)
        locationClient.onDestroy()
    }

    /**
     * Two blank points stand for start and destination. Tapping a row opens the editor with
     * request code 200, passing the row index as "type" along with the point. onActivityResult
     * writes the edited point back at that index. Swiping the car pager reprices, and every listed
     * view shares onClick.
     */
    private fun initView() {
        mainLines.add(MainLineListModel.MainLine())
        mainLines.add(MainLineListModel.MainLine())
        val model = MainLineListModel()
        model.datas = mainLines
        lineAdapter = LineListAdapter(model, this, this)
        lvLine.adapter = lineAdapter
        lvLine.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(this, EditWayBillLineActivity::class.java)
            intent.putExtra("type", position)
            intent.putExtra("mainline", mainLines[position])
            startActivityForResult(intent, 200)
        }
        vpCar.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showPrice()
            }
        })
        tvSubscribeTime.setOnClickListener(SubscribeTimeClickListener(this, lyHead))
        // Route results come back to onDriveRouteSearched and the other Searched overrides of this
        // class.
        routeSearch = RouteSearch(this)
        routeSearch.setRouteSearchListener(this)
        for (v in listOf(ivMenu, tvMessage, lyUser, tvMenuWallet, tvMenuCoupon, tvMenuWayBill, tvMenuLine, tvMenuInvite,
                tvMenuRelevance, tvMenuDeal, tvMenuExit, tvMoreCar, tvNow, btnNext)) {
            v.setOnClickListener(this)
        }
    }

    /**
     * 生成预约时间：今天从下一个10分钟起，明天和后天全天，每10分钟一档
     */
    fun initDate() {
        val now = Calendar.getInstance()
        // Slots count ten-minute steps from midnight, 0 to 143. Today starts one slot after the
        // current one: at 09:37, 577 minutes / 10 = 57, plus 1 gives slot 58, which is 09:40. The
        // value is capped at slot 143.
        val first = minOf((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 10 + 1, 143)
        // Moves the calendar two days ahead for the third label; the current time is not read
        // again after this.
        now.add(Calendar.DATE, 2)
        backTime = SimpleDateFormat("MM月dd日").format(now.time)
        days = arrayListOf("今天", "明天", backTime)
        hours = ArrayList()
        minute = ArrayList()
        for (d in 0..2) {
            val h = ArrayList<String>()
            val m = ArrayList<ArrayList<String>>()
            // Tomorrow and the day after run from slot 0 to 143.
            for (slot in (if (d == 0) first else 0)..143) {
                // A new hour label starts at each full hour, and also at the first slot of the day
                // even mid-hour. For slot 58 that gives 58 / 6 = 9, "09点", with its minute list
                // starting at 58 % 6 * 10 = 40.
                if (h.isEmpty() || slot % 6 == 0) {
                    h.add("%02d点".format(slot / 6))
                    m.add(ArrayList())
                }
                // Adds the minute label to the hour most recently opened.
                m.last().add("%02d分".format(slot % 6 * 10))
            }
            hours.add(h)
            minute.add(m)
        }
    }

    /**
     * Receives the plain strings from EventBusMsg on the main thread; strings not listed are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: String) {
        when (msg) {
            EventBusMsg.GETUSERINFO -> getUserInfo()
            EventBusMsg.LOGINSUCCES, EventBusMsg.LOGINNOFINISH -> refreshUser()
            EventBusMsg.REFRESHMAINUSEDLINE -> if (MyUtils.checkUserLogin()) getUserRoute()
            EventBusMsg.HIDEMAINMESSAGEHINT -> vMessageDot.visibility = View.GONE
            EventBusMsg.SENDSUCCESS -> {
                vMessageDot.visibility = View.VISIBLE
                getOrderList()
            }
            EventBusMsg.ONCESENDORDER -> {
                // 再次发单：用缓存的运单回填地址和车型
                val order = CacheManager.getInstance().get("OrderInfoModel", OrderInfoModel::class.java)?.data?.result ?: return
                // Replaces every point with the cached order's addresses; setLines also reprices
                // and starts a new route search.
                setLines(order.addresses)
                // Selects the car page whose carId matches the cached order; with no match the
                // current page stays.
                val position = cars.indexOfFirst { it.carId == order.car_type_id }
                if (position >= 0) vpCar.currentItem = position
            }
            EventBusMsg.TOSHIPPINGDETAILS -> {
                // Does nothing until car types are loaded.
                val car = cars.getOrNull(vpCar.currentItem) ?: return
                // The payable amount and the order amount are the same, since no discount is
                // applied here.
                val money = fmt(MyUtils.price(km, car))
                val intent = Intent(this, ShippingDetailsActivity::class.java)
                intent.putExtra("paymoney", money)
                intent.putExtra("ordermoney", money)
                intent.putExtra("kilomters", fmt(km))
                intent.putExtra("moneyBy5Km", car.car_start_price)
                intent.putExtra("moneyOut5Km", car.car_charge)
                intent.putExtra("discountsRoll", "0.00")
                intent.putExtra("discountsmoney", "0.00")
                intent.putExtra("mainLines", mainLines)
                startActivity(intent)
            }
        }
    }

    override fun onClick(v: View?) {
        // Every click closes the drawer first; ivMenu then opens it again.
        drawerLayout.closeDrawers()
        when (v!!.id) {
            R.id.ivMenu -> drawerLayout.openDrawer(GravityCompat.START)
            R.id.lyUser -> if (!MyUtils.checkUserLogin()) open(LoginActivity::class.java)
            R.id.tvMessage -> openWithUser(MessageListActivity::class.java)
            R.id.tvMenuCoupon -> openWithUser(UserDiscountCouponActivity::class.java)
            R.id.tvMenuWallet -> open(UserWalletActivity::class.java)
            R.id.tvMenuWayBill -> open(WayBillListActivity::class.java)
            R.id.tvMenuLine -> open(AdministerUsedLineListActivity::class.java)
            R.id.tvMenuInvite -> open(InviteFriendsActivity::class.java)
            R.id.tvMenuRelevance -> open(RelevanceHintActivity::class.java)
            R.id.tvMenuDeal -> open(CorrelationDealActivity::class.java)
            R.id.tvMenuExit -> {
                EMClient.getInstance().logout(true, ExitLoginCallBack())
                // Shows the logged-out state straight away instead of asking
                // MyUtils.checkUserLogin.
                refreshUser(false)
            }
            // Opens the list only once car types are loaded. onActivityResult takes the chosen
            // page when the result code is 100.
            R.id.tvMoreCar -> if (cars.isNotEmpty()) startActivityForResult(Intent(this, CarTypeListActivity::class.java), 100)
            R.id.tvNow -> {
                // Back to an immediate order, so sendOrderCheck will send type 0.
                orderExecute = ""
                tvSubscribeTime.setText(R.string.main_subscribe)
            }
            R.id.btnNext -> sendOrderCheck()
        }
    }

    private fun open(cls: Class<*>) = startActivity(Intent(this, cls))

    /**
     * Screens that need an account receive the cached userId; without a login the login screen
     * opens instead.
     */
    private fun openWithUser(cls: Class<*>) =
            if (MyUtils.checkUserLogin()) startActivity(Intent(this, cls).putExtra("userId", userId())) else open(LoginActivity::class.java)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both handled results carry data, so a result without an intent ends here.
        if (data == null) return
        // Branches on the result code set by the opened screen, not on the request code.
        when (resultCode) {
            200 -> {
                // Puts the edited point back at the index passed out in initView and recomputes
                // the route.
                mainLines[data.getIntExtra("type", 0)] = data.getSerializableExtra("mainline") as MainLineListModel.MainLine
                refreshLines()
            }
            100 -> vpCar.currentItem = data.getIntExtra("position", 0)
        }
    }

    // 最后一行的按钮：不足4行时在目的地前加途经点，已满4行时删除该行
    override fun addclick(pos: Int) {
        // With 3 points, a blank goes in at index 2, ahead of the destination, making 4.
        if (mainLines.size < 4) mainLines.add(mainLines.size - 1, MainLineListModel.MainLine()) else mainLines.removeAt(pos)
        refreshLines()
    }

    /**
     * Removing a point reprices, and a new route search runs if every remaining point has
     * coordinates.
     */
    override fun deleteclick(pos: Int) {
        mainLines.removeAt(pos)
        refreshLines()
    }

    // 选择常用路线
    override fun itemClick(pos: Int) {
        // Marks the route as selected in the list before its addresses replace mainLines.
        routeAdapter!!.setSelectPosition(pos)
        routeAdapter!!.notifyDataSetChanged()
        setLines((routeAdapter!!.getItem(pos) as UserRouteModel.UserRouteItem).addresses)
    }

    private fun setLines(lines: List<MainLineListModel.MainLine>?) {
        mainLines.clear()
        mainLines.addAll(lines!!)
        refreshLines()
    }

    /**
     * Every change to the points comes through here. It notifies the list and clears km so
     * showPrice hides the old price, then searches only when each point has coordinates.
     */
    private fun refreshLines() {
        lineAdapter!!.notifyDataSetChanged()
        km = 0.0
        showPrice()
        // A point still without latitude or longitude, such as a new blank waypoint, stops here
        // with km left at 0.
        if (mainLines.any { it.latitude.isEmpty() || it.longitude.isEmpty() }) return
        val points = mainLines.map { LatLonPoint(it.latitude.toDouble(), it.longitude.toDouble()) }
        // The first point is the start, the last is the destination, and those between are
        // waypoints; with two points, subList(1, 1) is empty. The result arrives in
        // onDriveRouteSearched.
        routeSearch.calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery(
                RouteSearch.FromAndTo(points.first(), points.last()), 0, points.subList(1, points.size - 1), null, ""))
    }

    /**
     * Only a successful result with at least one path sets km and shows the price.
     */
    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS && result?.paths != null && result.paths.isNotEmpty()) {
            // The first path's distance is in metres: 12500 becomes km 12.5, shown as "12.50".
            km = result.paths[0].distance / 1000.0
            showPrice()
        }
    }

    override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {}

    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {}

    override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {}

    private fun showPrice() {
        val car = cars.getOrNull(vpCar.currentItem)
        // The price panel shows only with a selected car and a positive distance; the texts are
        // still set while it is hidden.
        lyPrice.visibility = if (car == null || km <= 0) View.GONE else View.VISIBLE
        if (car == null) return
        tvDistance.text = getString(R.string.main_distance, fmt(km))
        tvMoney.text = getString(R.string.main_money, fmt(MyUtils.price(km, car)))
    }

    private fun onLocation(loc: AMapLocation) {
        // Stops after the first result, whether it succeeded or not.
        locationClient.stopLocation()
        if (loc.errorCode != 0) {
            DialogUtils.showDialogDefault(getString(R.string.main_location_failed), getString(R.string.main_know), "", this, LocationFailedReminderListener)
            return
        }
        // The city code is kept for sendOrderCheck, which sends it to the server.
        AppApplication.cityCode = loc.cityCode
        val line = MainLineListModel.MainLine()
        line.isLocation = 1
        line.address = loc.address
        line.latitude = "" + loc.latitude
        line.longitude = "" + loc.longitude
        // The fix replaces the start point and the route is recomputed.
        mainLines[0] = line
        refreshLines()
    }

    /**
     * Reads the user stored under "UserInfoModel", the cache key getUserInfo saves its answers
     * under; null when nothing is cached.
     */
    private fun user() = CacheManager.getInstance().get("UserInfoModel", UserInfoModel::class.java)?.data?.result

    /**
     * Empty when no user is cached; every request below sends this as userId.
     */
    private fun userId() = user()?.userId ?: ""

    /**
     * The default reads the login state at each call. The route and order panels are hidden first,
     * and only getUserRoute and getOrderList show them again when they return entries.
     */
    private fun refreshUser(login: Boolean = MyUtils.checkUserLogin()) {
        lyRoute.visibility = View.GONE
        lyOrder.visibility = View.GONE
        if (login) {
            showUser(user())
            getUserRoute()
            getOrderList()
        } else {
            showUser(null)
        }
    }

    // 侧边菜单头部的用户信息
    private fun showUser(u: UserInfoModel.UserInfo?) {
        // With no user or no head URL, the default avatar is shown.
        Glide.with(this).load(u?.user_head_url).transform(GlideCircleTransform(this))
                .placeholder(R.mipmap.ic_default_userlog).error(R.mipmap.ic_default_userlog).into(ivHead)
        tvUserName.text = u?.user_name ?: getString(R.string.main_login)
        tvUserPhone.text = u?.user_hide_phone ?: ""
        tvUserWallet.text = if (u == null) "" else getString(R.string.main_wallet, u.user_driver_wallet)
        tvMenuExit.visibility = if (u == null) View.GONE else View.VISIBLE
    }

    private fun getUserInfo() {
        OkGo.post<UserInfoModel>(DefaultConfig.HOST + "shipper/getUserInfo")
                .tag(this)
                .cacheKey("UserInfoModel")
                .params("userId", userId())
                .execute(object : JsonCallBack<UserInfoModel>(UserInfoModel::class.java) {
                    override fun onSuccess(response: Response<UserInfoModel>?) {
                        // Only a success code updates the menu header.
                        if (MyUtils.isSucceed(response!!.body().code)) showUser(response.body().result)
                    }
                })
    }

    private fun getUserRoute() {
        OkGo.post<UserRouteModel>(DefaultConfig.HOST + "getUserRoute")
                .tag(this)
                .params("userId", userId())
                .execute(object : JsonCallBack<UserRouteModel>(UserRouteModel::class.java) {
                    override fun onSuccess(response: Response<UserRouteModel>?) {
                        val body = response!!.body()
                        if (MyUtils.isSucceed(body.code) && body.result != null) {
                            // The route panel appears only when the list has entries. A new
                            // adapter replaces the old one, so itemClick reads from the latest
                            // list.
                            lyRoute.visibility = if (body.result!!.isEmpty()) View.GONE else View.VISIBLE
                            routeAdapter = UserRouteAdapter(this@MainActivity, body, this@MainActivity)
                            lvRoute.adapter = routeAdapter
                        }
                    }
                })
    }

    // 首页进行中的运单（type 1）
    private fun getOrderList() {
        // Asks for the first page of ten orders of type 1.
        OkGo.post<OrderListModel>(DefaultConfig.HOST + "shipper/getOrderList")
                .tag(this)
                .params("userId", userId())
                .params("type", 1)
                .params("page", 1)
                .params("pageSize", 10)
                .execute(object : JsonCallBack<OrderListModel>(OrderListModel::class.java) {
                    override fun onSuccess(response: Response<OrderListModel>?) {
                        val body = response!!.body()
                        if (MyUtils.isSucceed(body.code) && body.result != null) {
                            lyOrder.visibility = if (body.result!!.isEmpty()) View.GONE else View.VISIBLE
                            lvOrder.adapter = MainDistributionAdapter(this@MainActivity, body)
                        }
                    }
                })
    }

    private fun getCarType() {
        OkGo.post<CarTypeModel>(DefaultConfig.HOST + "getCarType")
                .tag(this)
                .cacheKey("CarTypeModel")
                .execute(object : JsonCallBack<CarTypeModel>(CarTypeModel::class.java) {
                    override fun onSuccess(response: Response<CarTypeModel>?) {
                        val body = response!!.body()
                        if (MyUtils.isSucceed(body.code)) {
                            // A missing list becomes empty, so cars is never null and each page
                            // maps to cars by index.
                            cars = body.result ?: ArrayList()
                            // A new adapter each time, so the pager follows the new list. Each
                            // page is a CarFragment carrying its car as a serialized argument.
                            vpCar.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
                                override fun getCount() = cars.size

                                override fun getItem(position: Int): Fragment {
                                    val fragment = CarFragment()
                                    fragment.arguments = Bundle().apply { putSerializable("car", cars[position]) }
                                    return fragment
                                }
                            }
                            // Reprices, since the current page may now map to a car.
                            showPrice()
                        } else {
                            showToast(body.msg)
                        }
                    }
                })
    }

    private fun getHomePopUp() {
        OkGo.post<HomeActPopModel>(DefaultConfig.HOST + "getHomePopUp")
                .tag(this)
                .params("userId", userId())
                .execute(object : JsonCallBack<HomeActPopModel>(HomeActPopModel::class.java) {
                    override fun onSuccess(response: Response<HomeActPopModel>?) {
                        val body = response!!.body()
                        // Opens the pop-up screen only when the answer has entries.
                        if (MyUtils.isSucceed(body.code) && !body.result.isNullOrEmpty()) {
                            startActivity(Intent(this@MainActivity, HomeActPopActivity::class.java).putExtra("HomeActPopModel", body))
                        }
                    }
                })
    }

    // 发单前检查，通过后进入完善运单
    private fun sendOrderCheck() {
        val car = cars.getOrNull(vpCar.currentItem)
        // Needs a selected car and a distance from onDriveRouteSearched.
        if (car == null || km <= 0) {
            showToast(getString(R.string.main_need_address))
            return
        }
        // Without a login the login screen opens and no check is sent.
        if (!MyUtils.checkUserLogin()) return open(LoginActivity::class.java)
        OkGo.post<SendOrderCheckModel>(DefaultConfig.HOST + "shipper/sendOrderCheck")
                .tag(this)
                .params("userId", userId())
                .params("cityCode", AppApplication.cityCode)
                .execute(object : JsonCallBack<SendOrderCheckModel>(SendOrderCheckModel::class.java) {
                    // The loading dialog shows when the request starts, and onFinish closes it
                    // after success or error.
                    override fun onStart(request: Request<SendOrderCheckModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<SendOrderCheckModel>?) {
                        val body = response!!.body()
                        if (MyUtils.isSucceed(body.code)) {
                            val check = body.result!!
                            // Styles 1 to 4 open the check screen with its text and order id, and
                            // style 5 opens the traffic notice. Any other value opens the order
                            // form. The car is the one taken before the request, while mainLines
                            // and km are read when the answer arrives.
                            val intent = when (check.style) {
                                1, 2, 3, 4 -> Intent(this@MainActivity, SendOrderCheckStyleActivity::class.java)
                                        .putExtra("style", check.style)
                                        .putExtra("contentString", check.content)
                                        .putExtra("orderId", check.orderId)
                                5 -> Intent(this@MainActivity, TrafficControlActivity::class.java).putExtra("content", check.content)
                                else -> Intent(this@MainActivity, PerfectWayBillActivity::class.java)
                                        .putExtra("mainLines", mainLines)
                                        .putExtra("money", fmt(MyUtils.price(km, car)))
                                        .putExtra("dis", fmt(km))
                                        .putExtra("type", if (orderExecute.isEmpty()) 0 else 1)
                                        .putExtra("carid", car.carId)
                                        .putExtra("moneydiscounts", "0.00")
                                        .putExtra("longitude", mainLines[0].longitude)
                                        .putExtra("latitude", mainLines[0].latitude)
                                        .putExtra("orderExecute", orderExecute)
                            }
                            startActivity(intent)
                        } else {
                            showToast(body.msg)
                        }
                    }

                    override fun onError(response: Response<SendOrderCheckModel>?) {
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
     * Two decimals, used for every price and distance shown or passed on here.
     */
    private fun fmt(d: Double) = "%.2f".format(d)

    // 版本号逐段比较，a 比 b 新时为 true
    private fun newerVersion(a: String, b: String): Boolean {
        val x = a.split(".")
        val y = b.split(".")
        for (i in 0 until maxOf(x.size, y.size)) {
            // Missing or non-numeric parts count as 0. "1.10" against "1.9" gives 10 - 9 at the
            // second part, so true; "2.0" against "2" differs nowhere and gives false.
            val d = (x.getOrNull(i)?.toIntOrNull() ?: 0) - (y.getOrNull(i)?.toIntOrNull() ?: 0)
            if (d != 0) return d > 0
        }
        return false
    }

    /**
     * 车型页：视图建好后填入该车型
     */
    class CarFragment : MainCarTypeFragment() {
        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            // The car comes from the "car" argument set by the pager adapter in getCarType.
            intitData(arguments!!.getSerializable("car") as CarTypeModel.CarTypeInfo)
        }
    }
}
