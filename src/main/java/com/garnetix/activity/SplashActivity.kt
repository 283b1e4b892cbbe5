/*
 * Shows the splash layout, asks for location and phone permissions, and fetches an initial config
 * at the same time, with one shared three-second timer deciding when to leave. The permission
 * callbacks and the config callbacks run independently of each other. A denial, a cached answer, a
 * network answer or a request error each start the timer, while a grant only posts a user-info
 * event when the user is logged in. When the timer ends, a first launch goes to the introduction
 * screen and any other launch goes to the main screen, and the splash finishes itself.
 */
package com.garnetix.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import com.garnetix.R
import com.garnetix.application.AppApplication
import com.garnetix.base.BaseActivity
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.config.EventBusMsg
import com.yanzhenjie.permission.Permission
import com.garnetix.model.ConfigModel
import com.garnetix.utils.DialogUtils
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RationaleListener
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus

/**
 * 启动页面
 */
class SplashActivity : BaseActivity() {

    /**
     * Navigation is delayed three seconds; ticks are ignored. It is started on permission denial
     * or after any config answer, whether from the network, the cache or an error.
     */
    internal var timer: CountDownTimer? = object : CountDownTimer(3000, 1000) {

        override fun onTick(l: Long) {}

        override fun onFinish() {
            // Both a permission refusal and the config response start the timer; cancelling here
            // drops the other run, so the splash leaves once.
            cancel()
            // The target screen depends only on what MyUtils.isFirstLanch returns at the moment
            // the countdown ends.
            if (MyUtils.isFirstLanch()) {
                toIntroduction()
            } else {
                toMain()
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)

        setContentView(R.layout.activity_splash)

        // Request code 100 marks this request in the callbacks; a rationale dialog may come first,
        // and the outcome then reaches onSucceed or onFailed.
        AndPermission.with(this)
                .requestCode(100)
                .permission(
                        Permission.LOCATION ,
                        Permission.PHONE)
                .callback(object : PermissionListener {

                    override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                        // A grant does not start the timer, so leaving the splash in that case
                        // rests on the config request answering.
                        if (AppApplication.preferences.getBoolean("isLogin", false)) {
                            EventBus.getDefault().post(EventBusMsg.GETUSERINFO)
                        }

                    }

                    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {

                        // The timer starts before the dialog is shown, so navigation goes ahead
                        // after three seconds whether or not the dialog is dismissed.
                        timer!!.start()

                        DialogUtils.showDialogDefault("您拒绝了权限授权，部分功能将无法使用，请在设置中手动授权",
                                "我知道了",
                                "",
                                this@SplashActivity,
                                { view ->
                                    if (view!= null)
                                    // No view id is matched, so a click runs no code in this
                                    // handler.
                                    when (view.id) {

                                    }
                                })

                    }
                }).rationale(object : RationaleListener {
                    override fun showRequestPermissionRationale(requestCode: Int, rationale: Rationale) {
                        // Passes the rationale object to DialogUtils so the dialog can act on the
                        // pending request.
                        DialogUtils.showDialogAndPermission(this@SplashActivity, rationale)
                    }
                }).start()

        // The config fetch starts right away and runs alongside the permission flow rather than
        // waiting for it.
        getConfigModel()
    }


    private fun getConfigModel() {
        // The cacheKey names the stored copy that onCacheSuccess delivers, and the tag labels the
        // request.
        OkGo.get<ConfigModel>(DefaultConfig.HOST + "getInitConfig")
            .tag("GETCONFIGMODEL")
            .cacheKey("CONFIGMODEL")
            .execute(object : JsonCallBack<ConfigModel>(ConfigModel::class.java) {


                override fun onStart(request: Request<ConfigModel, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                }

                override fun onSuccess(response: Response<ConfigModel>?) {
                    // The config is stored only when the body's code counts as success; the timer
                    // starts either way.
                    if (MyUtils.isSucceed(response!!.body().code)) {
                        // The result is stored on the application object, so a later answer
                        // overwrites an earlier one.
                        AppApplication.initConfigModel = response.body()
                    }
                    timer!!.start()
                }

                // A cached answer is handled like a network answer; if both arrive, the second
                // start() restarts the three-second countdown.
                override fun onCacheSuccess(response: Response<ConfigModel>?) {
                    super.onCacheSuccess(response)
                    if (MyUtils.isSucceed(response!!.body().code)) {
                        AppApplication.initConfigModel = response.body()
                    }
                    timer!!.start()
                }

                // An error shows a toast and still starts the timer, so the splash goes on.
                override fun onError(response: Response<ConfigModel>?) {
                    super.onError(response)
                    showToast("获取数据异常")
                    timer!!.start()
                }

                override fun onFinish() {
                    super.onFinish()
                    // This runs after the request ends, whatever its outcome, and only logs.
                    Log.i(TAG, "结束请求")
                }
            })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here keeps onFinish from opening another screen after the splash is gone, for
        // example when the user backs out within the three seconds.
        timer!!.cancel()
    }

    private fun toIntroduction() {
        // The pattern gives eight digits, year then month then day, with no separators.
        val df = SimpleDateFormat("yyyyMMdd")// 设置日期格式
        val editor = AppApplication.preferences.edit()
        Log.i(TAG,df.format(Date()))
        // Today's date is saved under ZhiYinTime; commit writes synchronously, so the value is
        // stored before the next screen starts.
        editor.putString("ZhiYinTime", df.format(Date()))
        editor.commit()
        val intent_Introduction = Intent(this@SplashActivity, IntroductionActivity::class.java)
        startActivity(intent_Introduction)
        // Finishing removes the splash from the back stack, so pressing back cannot return to it.
        this@SplashActivity.finish()
    }

    private fun toMain() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        this@SplashActivity.finish()
    }



}
