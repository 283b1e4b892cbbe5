/*
 * Shows the screen that follows a failed waybill payment. It reads the same two OkGo cache entries
 * as the success screen. Both the done button and the hardware back key open
 * WayBillInfoDetileActivity for the cached order and then finish this screen. The phone link asks
 * for confirmation and then opens the dialer with a fixed customer-service number.
 */
package com.garnetix.activity.waybill

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.garnetix.R
import com.garnetix.base.BaseActivity
import com.garnetix.model.OrderInfoModel
import com.garnetix.model.UserInfoModel
import com.garnetix.utils.DialogUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.garnetix.view.ReminderDialog
import com.lzy.okgo.cache.CacheEntity
import com.lzy.okgo.db.CacheManager

class PayWaybillErrActivity : BaseActivity() {
    var userinfo:CacheEntity<UserInfoModel>?=null
    /**
     * Like userinfo, this is only read inside the handlers, so a cached entry whose result is null
     * fails on tap rather than in onCreate.
     */
    var orderinfo:CacheEntity<OrderInfoModel>?=null
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_paywaybillerr)
        userinfo= CacheManager.getInstance().get("UserInfoModel") as CacheEntity<UserInfoModel>
        orderinfo= CacheManager.getInstance().get("OrderInfoModelByPayWayBill") as CacheEntity<OrderInfoModel>
        findViewById<TextView>(R.id.tvTitle).text="支付失败"
        findViewById<TextView>(R.id.tvRight).text="完成"
        findViewById<TextView>(R.id.tvRight).setTextColor(resources.getColor(R.color.color_1488ff))
        findViewById<TextView>(R.id.tvPhone).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // The number shown in the dialog and the number dialed are separate literals, so
                // changing one needs the other changed too.
                DialogUtils.showDialogDefault("联系客服\n\n"+"400-0000-000","拨号","取消",this@PayWaybillErrActivity,object:ReminderDialog.OnReminderClickListener{
                    override fun onReminderClick(view: View?) {
                        // Only the dialog_ok view dials. Any other id, or a null view, just closes
                        // the prompt.
                        when(view?.id){
                            R.id.dialog_ok->{
                                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000") )
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                            }
                        }
                    }
                })
            }
        })
        findViewById<TextView>(R.id.tvRight).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // Finishing after the start means leaving the order detail screen does not come
                // back to the failure screen.
                val i = Intent(this@PayWaybillErrActivity, WayBillInfoDetileActivity::class.java)
                i.putExtra("orderId", orderinfo!!.data!!.result!!.orderId)
                i.putExtra("userId", userinfo!!.data.result!!.userId)
                startActivity(i)
                finish()
            }
        })
    }
    /**
     * Back sends the user to the order detail screen, the same as the done button. Other key codes
     * go straight to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                val i = Intent(this@PayWaybillErrActivity, WayBillInfoDetileActivity::class.java)
                i.putExtra("orderId", orderinfo!!.data!!.result!!.orderId)
                i.putExtra("userId", userinfo!!.data.result!!.userId)
                startActivity(i)
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
