/*
 * Fires once, thirty seconds after the latest start. If the is30CountDown preference is still true
 * it opens the timeout notice, then stops itself. Each start cancels the pending run, so repeated
 * starts push the deadline back.
 */
package com.garnetix.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import com.garnetix.activity.waybill.WayBillOutTimeHintActivity
import com.garnetix.application.AppApplication

/**
 * 派单30秒倒计时（代替AwaitWayBillActivity里的timer30s）：到时仍无司机接单（is30CountDown仍为true）则提示派单超时
 */
class SendOrder30CountDownService : Service() {

    private val handler = Handler()

    private val timeOut = Runnable {
        if (AppApplication.preferences.getBoolean("is30CountDown", false)) {
            val intent = Intent(this@SendOrder30CountDownService, WayBillOutTimeHintActivity::class.java)
            // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        stopSelf()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handler.removeCallbacks(timeOut)
        handler.postDelayed(timeOut, 30 * 1000L)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Cancels a pending run so no notice appears once the service is gone.
        handler.removeCallbacks(timeOut)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
