/*
 * Stateless helpers shared by the app's screens, reached through the MyUtils object. The login and
 * first-launch checks read values that other code writes to the app preferences and to the HTTP
 * cache. The rest are pure functions of their arguments: phone formatting, day offsets, query
 * lookup and fare arithmetic. Two helpers need live Android objects and touch only those: the
 * Context passed in, or the given TabLayout's child views.
 */
package com.garnetix.utils

import android.content.Context
import android.net.ConnectivityManager
import android.support.design.widget.TabLayout
import android.text.TextUtils
import android.widget.LinearLayout
import com.garnetix.application.AppApplication
import com.garnetix.model.CarTypeModel.CarTypeInfo
import com.garnetix.model.UserInfoModel
import com.lzy.okgo.db.CacheManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object MyUtils {

    /**
     * 接口返回码是否成功（0为成功）
     */
    fun isSucceed(code: Int): Boolean = code == 0

    /**
     * 手机号按3-4-4分隔显示，如 138 1234 5678
     */
    fun phoneToType344(phone: String?): String {
        val p = phone ?: ""
        // Only a string of exactly 11 characters is split. Null becomes the empty string, and any
        // other length comes back unchanged.
        return if (p.length == 11) p.substring(0, 3) + " " + p.substring(3, 7) + " " + p.substring(7) else p
    }

    /**
     * 是否为手机号
     */
    fun isMobileNO(phone: String): Boolean = Regex("^1[3-9]\\d{9}$").matches(phone)

    /**
     * 是否已登录：登录标记为true，且缓存中有用户信息
     */
    fun checkUserLogin(): Boolean {
        val userinfo = CacheManager.getInstance().get("UserInfoModel")?.data as? UserInfoModel
        // Both conditions must hold. The preference flag alone gives false if the cached entry is
        // missing, is not a UserInfoModel, or has a null result.
        return AppApplication.preferences.getBoolean("isLogin", false) && userinfo?.result != null
    }

    /**
     * 网络是否可用
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or one that is not connected, gives false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * 是否首次启动：SplashActivity进入引导页时写入"ZhiYinTime"
     */
    fun isFirstLanch(): Boolean = TextUtils.isEmpty(AppApplication.preferences.getString("ZhiYinTime", ""))

    /**
     * 秒级时间戳转为指定格式的日期
     */
    fun TimestampToDate(seconds: String, pattern: String): String =
            SimpleDateFormat(pattern).format(Date(seconds.toLong() * 1000))

    /**
     * 毫秒时间戳与今天相差的天数：-1昨天，0今天，1明天……
     */
    fun getTodayOrYesterday(time: Long): Int {
        val day = Calendar.getInstance()
        day.timeInMillis = time
        // Both calendars are moved to local midnight, so only the date counts. Rounding the
        // difference absorbs days that last 23 or 25 hours. A time at 23:00 yesterday gives
        // -86400000 / 86400000 = -1.
        return Math.round((startOfDay(day) - startOfDay(Calendar.getInstance())) / 86400000.0).toInt()
    }

    /**
     * Mutates the given calendar to midnight of its own day and returns that instant in
     * milliseconds.
     */
    private fun startOfDay(calendar: Calendar): Long {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /**
     * 取url中参数name的值
     */
    fun getValueByName(url: String, name: String): String? {
        // The text after the first '?' is split on '&', and a URL with no '?' is searched as a
        // whole. The first matching pair wins, so "a?x=1&x=2" gives "1" for x.
        for (pair in url.substringAfter('?').split('&')) {
            // A pair without '=' matches on its whole text and yields the empty string, so
            // "a?flag" gives "" for flag.
            if (pair.substringBefore('=') == name) return pair.substringAfter('=', "")
        }
        // Null tells callers that the name was absent, as opposed to present with an empty value.
        return null
    }

    /**
     * 运费：起步价含起步公里数，超出部分按每公里收费
     */
    fun price(km: Double, car: CarTypeInfo): Double =
            car.car_start_price.toDouble() + maxOf(0.0, km - car.car_start_kilometers.toDouble()) * car.car_charge.toDouble()

    /**
     * 版本名称
     */
    fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * 设置TabLayout指示器左右边距（dp）
     */
    fun setIndicator(tabs: TabLayout, leftDip: Int, rightDip: Int) {
        // This relies on the TabLayout's first child being the LinearLayout strip that holds the
        // tab views.
        val strip = tabs.getChildAt(0) as LinearLayout
        val density = tabs.resources.displayMetrics.density
        for (i in 0 until strip.childCount) {
            // Each tab gets width 0 and weight 1, so the tabs share the strip equally and the
            // margins narrow each tab. At density 2, 10 dp becomes 20 px.
            val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            params.leftMargin = (leftDip * density).toInt()
            params.rightMargin = (rightDip * density).toInt()
            strip.getChildAt(i).layoutParams = params
        }
    }
}
