/*
 * Counts down sixty seconds, posting a CodeServiceModel through EventBus each second. Each start
 * cancels any running tick and resets the count, so a repeated start restarts the countdown
 * instead of adding a second one.
 */
package com.garnetix.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import com.garnetix.model.CodeServiceModel
import org.greenrobot.eventbus.EventBus

/**
 * 验证码倒计时：每秒发送剩余秒数（type 1），60秒后发送type 0并停止
 */
class CodeServier : Service() {

    private val handler = Handler()
    private var time = 60

    private val tick = object : Runnable {
        override fun run() {
            val model = CodeServiceModel()
            // The first tick posts "60" at once and the sixtieth posts "1". The next tick, sixty
            // seconds after the start, posts a model with no type or time set and stops the
            // service.
            if (time > 0) {
                model.type = 1
                model.time = time.toString()
                time--
                handler.postDelayed(this, 1000)
            } else {
                stopSelf()
            }
            EventBus.getDefault().post(model)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handler.removeCallbacks(tick)
        time = 60
        handler.post(tick)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
