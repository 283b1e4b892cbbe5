/*
 * Sets up process-wide services when the application starts: shared preferences, OkGo with its
 * cache policy, push registration and the chat client. Its chat listener turns incoming text
 * messages into a cached EaseMobMsgModel and posts SENDSUCCESS for type 1, which MainActivity
 * answers by showing its message dot and reloading orders. The companion object holds state read
 * across screens, such as cityCode, which MainActivity sets from its location fix and sends with
 * the order check. The activities list lets ExitApp finish every open screen.
 */
package com.garnetix.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.garnetix.config.EventBusMsg
import com.garnetix.model.ConfigModel
import com.garnetix.model.EaseMobMsgModel
import com.google.gson.Gson
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMOptions
import com.hyphenate.chat.EMTextMessageBody
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheEntity
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.db.CacheManager
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import org.greenrobot.eventbus.EventBus

class AppApplication : Application() {

    /**
     * 打开中的Activity（BaseActivity在onCreate加入、onDestroy移除）
     */
    private val activities = ArrayList<Activity>()

    override fun onCreate() {
        super.onCreate()
        // Assigned first so getInstance works for anything started below; reading the lateinit
        // field before this throws.
        instance = this
        // SendOrder30CountDownService reads its is30CountDown flag from these preferences.
        preferences = getSharedPreferences("garnetix", Context.MODE_PRIVATE)

        // REQUEST_FAILED_READ_CACHE stores each answer under its cacheKey and hands back the stored copy only when the request fails, so no callback acts on a stale copy first.
        OkGo.getInstance().init(this).setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE).setCacheTime(CacheEntity.CACHE_NEVER_EXPIRE)

        // 友盟推送
        mPushAgent = PushAgent.getInstance(this)
        mPushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String?) {}

            override fun onFailure(s: String?, s1: String?) {}
        })

        // 环信：订单消息存入缓存"EaseMobMsgModel"，type 1（司机已接单）时通知派单成功
        EMClient.getInstance().init(this, EMOptions())
        EMClient.getInstance().chatManager().addMessageListener(object : EMMessageListener {
            override fun onMessageReceived(messages: List<EMMessage>) {
                for (message in messages) {
                    // Messages without a text body are skipped.
                    val body = message.body as? EMTextMessageBody ?: continue
                    val model = Gson().fromJson(body.message, EaseMobMsgModel::class.java)
                    val cacheEntity = CacheEntity<EaseMobMsgModel>()
                    cacheEntity.key = "EaseMobMsgModel"
                    cacheEntity.localExpire = -1
                    cacheEntity.data = model
                    // Each message replaces the one before under the same key, so the cache holds
                    // only the latest.
                    CacheManager.getInstance().replace("EaseMobMsgModel", cacheEntity)
                    // The subscriber runs on ThreadMode.MAIN, so EventBus delivers this on the main thread.
                    if (model.type == 1) {
                        EventBus.getDefault().post(EventBusMsg.SENDSUCCESS)
                    }
                }
            }
        })
    }

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun finishActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * 关闭所有Activity（强制更新时拒绝更新）
     */
    fun ExitApp() {
        // Finishes from a copy so that removals through finishActivity cannot disturb the loop;
        // clearing afterwards empties the list at once.
        for (activity in ArrayList(activities)) {
            activity.finish()
        }
        activities.clear()
    }

    companion object {
        private lateinit var instance: AppApplication

        lateinit var preferences: SharedPreferences

        /**
         * 启动页取得的配置；取得前result为null
         */
        var initConfigModel = ConfigModel()

        lateinit var mPushAgent: PushAgent

        /**
         * 微信支付类型：0充值，1支付运单（WXPayEntryActivity据此打开结果页）
         */
        var WXEntryType = 0

        /**
         * 定位所在城市编码
         */
        var cityCode = ""

        fun getInstance(): AppApplication = instance
    }
}
