/*
 * Lets the user pick a location on a map and returns it to the calling screen. A centre-pinned
 * marker marks the camera target, and each time the camera stops, its coordinates are stored and a
 * reverse geocode fills the name and address labels. A one-time location fix, a relocate button or
 * a tapped search tip moves the camera, so all of them end up in that same camera-stop path. The
 * address, latitude and longitude fields are shared by the location, camera and geocode callbacks,
 * and whichever writes last wins. Pressing tvOk returns these three values as string extras with
 * RESULT_OK.
 */
package com.garnetix.activity.waybill

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.Interpolator
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.garnetix.R
import com.garnetix.base.BaseActivity
import com.garnetix.base.BaseAdapter
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.animation.TranslateAnimation
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip

/**
 * Registers itself as the map's location source, camera listener, geocode listener, input-tips
 * listener and click handler, so most behaviour arrives through these callbacks rather than direct
 * calls.
 */
class MapSelectPosintActivity : BaseActivity(), LocationSource, AMapLocationListener, AMap.OnCameraChangeListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, Inputtips.InputtipsListener {

    /**
     * 回调
     */

    override fun onGetInputtips(tipList: MutableList<Tip>?, rCode: Int) {
        // Failed requests leave the current list and adapter untouched.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
            result = tipList as ArrayList<Tip>
            // Collects the indexes of tips without coordinates, because a row's click handler
            // needs getPoint() to move the camera. For example, if tips 1 and 3 have no point,
            // list becomes [1, 3] and the removal runs for 3 and then 1.
            val iterator = result.indices.iterator()
            val list = ArrayList<Int>()
            while (iterator.hasNext()) {
                val index = iterator.next()
                if (result[index].point == null) {
                    list.add(index)
                }
            }
            // 从后往前删除，避免删除后下标错位
            list.asReversed().forEach {
                result.remove(result[it])
            }
            // A new adapter is built for each response. Tapping a row zooms to level 16, hides the
            // list and drops focus, and the camera move then triggers onCameraChangeFinish and a
            // reverse geocode for that spot.
            adapter = BaseAdapter(R.layout.layout_tips_item,result, { view, t ->
                view.findViewById<TextView>(R.id.tvAddress).text = t.name
                view.findViewById<TextView>(R.id.tvAddressDetile).text = t.address
                view.setOnClickListener {
                    val curLatlng = LatLng(t.getPoint().getLatitude(), t.getPoint().getLongitude())
                    aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatlng, 16f))
                    findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                    findViewById<EditText>(R.id.editSeachContent).clearFocus()
                }
            })
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                var poiname = ""
                // Picks the display name in priority order: first POI title, then first road name,
                // then township.
                if (result.getRegeocodeAddress().pois.size > 0) {
                    poiname = result.getRegeocodeAddress().pois[0].title
                } else if (result.getRegeocodeAddress().roads.size > 0) {
                    poiname = result.getRegeocodeAddress().roads[0].name
                } else {
                    poiname = result.getRegeocodeAddress().township
                    // Only in the township case, a forward geocode is also started, but its result
                    // goes to onGeocodeSearched, which ignores it.
                    val query = GeocodeQuery(result.getRegeocodeAddress().township, result.getRegeocodeAddress().cityCode);
                    geocoderSearch!!.getFromLocationNameAsyn(query);
                }
                // selectCount is read when the result arrives. While it is still 1 (the first
                // camera stop), the name is prefixed as the current position, and later stops show
                // it plain.
                if (selectCount > 1) {
                    findViewById<TextView>(R.id.tvPoiName).text = poiname
                } else {
                    findViewById<TextView>(R.id.tvPoiName).text = "[当前]$poiname"
                }
                // The returned address is the short POI, road or township name, not the formatted
                // address. That formatted address is only shown in tvAddress and logged.
                address = poiname
                val formatAddress = result.getRegeocodeAddress().getFormatAddress()
                findViewById<TextView>(R.id.tvAddress).text = formatAddress
                Log.i(TAG, formatAddress)
            }
        }
    }

    /**
     * Forward geocode results are received but not used.
     */
    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {

    }

    private var aMap: AMap? = null
    private var mlocationClient: AMapLocationClient? = null
    private var mLocMarker: Marker? = null
    private var mLocationOption: AMapLocationClientOption? = null
    private var mFirstFix = false
    private var mListener: LocationSource.OnLocationChangedListener? = null
    private var geocoderSearch: GeocodeSearch? = null
    /**
     * Counts finished camera moves since onCreate. It is used only to decide the "[当前]" prefix.
     */
    var selectCount: Int = 0

    /**
     * Read from the "type" intent extra. 0 gives the sender-address hint, and any other value
     * gives the receiver-address hint.
     */
    var type: Int = 0
    var result: ArrayList<Tip> = ArrayList()
    var adapter: BaseAdapter<Tip>? = null
    /**
     * Kept as strings and returned unchanged by tvOk. They stay empty until a location fix or
     * camera stop sets them.
     */
    var latitude: String = ""
    var longitude: String = ""
    var address: String = ""

    val myLocationStyle: MyLocationStyle = MyLocationStyle()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectCount = 0
        setContentView(R.layout.layout_mapselectposint)
        findViewById<MapView>(R.id.mMapView).onCreate(savedInstanceState)
        type = intent.getIntExtra("type", 0)
        if (type == 0) {
            findViewById<EditText>(R.id.editSeachContent).hint = "您从哪里发货?"
        } else {
            findViewById<EditText>(R.id.editSeachContent).hint = "请输入收货地址"
        }
        initView()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mMapView).onResume()
    }

    /**
     * Stops and releases the location client, so the relocate button or the map's next activate
     * call must build a new one.
     */
    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mMapView).onPause()
        deactivate()
        mFirstFix = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mMapView).onSaveInstanceState(outState)
    }

    /**
     * Releases the marker, the map view and any remaining location client.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (null != mListener) {
            mListener = null
        }
        if (null != mLocMarker) {
            mLocMarker!!.destroy()
        }
        findViewById<MapView>(R.id.mMapView).onDestroy()
        if (null != mlocationClient) {
            mlocationClient!!.onDestroy()
        }
    }

    /**
     * Must run after setContentView, since it looks up views and takes the AMap from the MapView
     * before setUpMap uses it.
     */
    private fun initView() {
        if (aMap == null) {
            aMap = findViewById<MapView>(R.id.mMapView).map
        }
        geocoderSearch = GeocodeSearch(this)
        findViewById<TextView>(R.id.tvOk).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCell).setOnClickListener(this)
        geocoderSearch!!.setOnGeocodeSearchListener(this)
        // 为搜索输入框添加 焦点监听，当搜索的EditText获得焦点时显示地址列表，失去焦点时隐藏
        findViewById<EditText>(R.id.editSeachContent).setOnFocusChangeListener { p0, p1 ->
            if (p1) {
                findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
            }
        }
        // 为搜索输入框添加 监听，根据查询字符串实时显示地址列表
        findViewById<EditText>(R.id.editSeachContent).addTextChangedListener(object : TextWatcher {
            // Filled by beforeTextChanged for the same edit, so afterTextChanged can read it
            // safely. An empty value sends no request, so clearing the box keeps the old list.
            lateinit var temp: CharSequence // 监听前的文本
            override fun afterTextChanged(s: Editable) {
                if (temp.isNotEmpty()) {// 当输入字符后，开始查找搜索结果
                    val newText = temp.toString()
                    val inputquery = InputtipsQuery(newText, null)
                    val inputTips = Inputtips(applicationContext, inputquery)
                    inputTips.setInputtipsListener(this@MapSelectPosintActivity)
                    // 开始异步搜索
                    inputTips.requestInputtipsAsyn()

                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                temp = s
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        // 设置列表view

        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        // Needs aMap assigned just above, since setUpMap dereferences it.
        setUpMap()
        // After a successful fix or onPause, mlocationClient is null, so a fresh client is built
        // through activate with the listener the map supplied earlier.
        findViewById<LinearLayout>(R.id.lyReplyLocation).setOnClickListener {
            // 定位成功或暂停后客户端已被释放，需要重新创建
            if (mlocationClient == null) {
                activate(mListener)
            } else {
                mlocationClient!!.startLocation()
            }
        }
    }

    /**
     * Nulling the client after destroying it is what makes activate and the relocate button create
     * a new one.
     */
    override fun deactivate() {
        if (mlocationClient != null) {
            mlocationClient!!.stopLocation()
            mlocationClient!!.onDestroy()
        }
        mlocationClient = null
    }

    /**
     * Called by the map once it is given this location source. A client is created only if none
     * exists, and although the interval is 1000 ms, onLocationChanged stops it after the first
     * successful fix.
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        mListener = listener
        if (mlocationClient == null) {
            mlocationClient = AMapLocationClient(this)
            mLocationOption = AMapLocationClientOption()
            mlocationClient!!.setLocationListener(this)
            mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving)
            mLocationOption!!.setInterval(1000)
            mlocationClient!!.setLocationOption(mLocationOption)
            mlocationClient!!.startLocation()

        }
    }

    /**
     * Acts only when the map's listener is set and a location arrived. errorCode 0 counts as
     * success, and any other code is only logged.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.errorCode == 0) {
                mListener!!.onLocationChanged(amapLocation)

                val curLatlng = LatLng(amapLocation.latitude, amapLocation.longitude)
                aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatlng, 16f))
                // Stores the fix's POI name and coordinates. The camera move above then fires
                // onCameraChangeFinish, whose reverse geocode overwrites address with its own
                // pick.
                address = amapLocation.poiName
                latitude = amapLocation.latitude.toString()
                longitude = amapLocation.longitude.toString()
                Log.e("AmapErr", "定位成功")
                // Stops after one good fix, so the map does not keep re-centring while the user
                // drags.
                deactivate()
            } else {
                var errText = "定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo
                Log.e("AmapErr", errText)
            }
        }
    }

    override fun onCameraChange(p0: CameraPosition?) {

    }

    /**
     * Each stop records the new centre, then asks for a reverse geocode within 500 m and bounces
     * the marker.
     */
    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
        selectCount++
        longitude = cameraPosition!!.target.longitude.toString()
        latitude = cameraPosition.target.latitude.toString()
        val query = RegeocodeQuery(LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude), 500f, GeocodeSearch.AMAP)
        geocoderSearch!!.getFromLocationAsyn(query)
        startJumpAnimation()
    }

    /**
     * tvCell closes with no result set, while tvOk hands back the last stored address and
     * coordinates.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tvCell -> {
                finish()
            }
            R.id.tvOk -> {
                val intent = Intent()
                intent.putExtra("address", address)
                intent.putExtra("latitude", latitude)
                intent.putExtra("longitude", longitude)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun setUpMap() {
        aMap!!.setLocationSource(this)// 设置定位监听
        aMap!!.setOnCameraChangeListener(this)
        // The marker is added only once the map has loaded, because it is placed from the camera
        // target's screen position.
        aMap!!.setOnMapLoadedListener {
            addMarkerInScreenCenter(null)
        }
        aMap!!.getUiSettings().setMyLocationButtonEnabled(true)// 设置默认定位按钮是否显示
        aMap!!.setMyLocationEnabled(true)// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap!!.setMapType(4)

        myLocationStyle.myLocationType(1)
        // Hides the built-in location icon, so the centre marker is the only position indicator.
        myLocationStyle.showMyLocation(false)
        aMap!!.setMyLocationStyle(myLocationStyle)
    }

    private fun addMarkerInScreenCenter(locationLatLng: LatLng?) {
        val latLng = aMap!!.getCameraPosition().target
        val screenPosition = aMap!!.getProjection().toScreenLocation(latLng)
        // Anchored at its centre, the marker sits exactly over the camera target.
        mLocMarker = aMap!!.addMarker(MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.ic_location_hint)));
        // Pinning by pixels keeps the marker fixed on screen while the map moves under it, so it
        // always marks the point that onCameraChangeFinish geocodes.
        mLocMarker!!.setPositionByPixels(screenPosition.x, screenPosition.y);
        mLocMarker!!.setZIndex(1f)
    }

    companion object {
        private val STROKE_COLOR = Color.argb(180, 3, 145, 255)
        private val FILL_COLOR = Color.argb(10, 0, 0, 180)
        var LOCATION_MARKER_FLAG = "我的位置"
            private set
    }

    /**
     * 加载marker动画
     */
    fun startJumpAnimation() {
        // Before the map has loaded there is no marker yet, so a camera stop only logs.
        if (mLocMarker != null) {
            //根据屏幕距离计算需要移动的目标点
            val latLng = mLocMarker!!.position;
            val point = aMap!!.projection.toScreenLocation(latLng)
            // Lifts the target 125 dp above the marker, converted to pixels. At density 2 this is
            // 250 px.
            point.y -= dip2px(this, 125f)
            val target = aMap!!.projection
                    .fromScreenLocation(point)
            //使用TranslateAnimation,填写一个需要移动的目标点
            val animation = TranslateAnimation(target)
            // Jump curve with a worked shape: input 0 gives 0, 0.25 gives 0.375, 0.5 gives 0.5 and
            // 1 gives 0.5 - sqrt(0.5*0.5) = 0. The marker rises halfway to the target by
            // mid-animation and falls back to where it started.
            animation.setInterpolator(Interpolator { input ->
                // 模拟重加速度的interpolator
                if (input <= 0.5) {
                    (0.5f - 2 * (0.5 - input) * (0.5 - input)).toFloat()
                } else {
                    (0.5f - Math.sqrt(((input - 0.5f) * (1.5f - input)).toDouble())).toFloat()
                }
            })
            //整个移动所需要的时间
            animation.setDuration(600)
            //设置动画
            mLocMarker!!.setAnimation(animation)
            //开始动画
            mLocMarker!!.startAnimation()
        } else {
            Log.e("ama", "screenMarker is null")
        }
    }

    /**
     * Adds 0.5 before truncating, which rounds positive values to the nearest pixel. For example,
     * 125 dp at density 1.5 gives 187.5 + 0.5 = 188 px.
     */
    private fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }
}
