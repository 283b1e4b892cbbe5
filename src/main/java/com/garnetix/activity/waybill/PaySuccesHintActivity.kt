/*
 * Shows the screen that follows a successful waybill payment. It posts PAYSUCCES on the default
 * EventBus and loads the user and order entries that OkGo's CacheManager holds under fixed keys.
 * It then fills the driver card from the order result. Both entries are kept in fields that the
 * click handlers read later, so they must be cached before this activity starts. From here the
 * user can finish, open the evaluation screen, open the delivery map, or dial the driver after a
 * confirmation dialog.
 */
package com.garnetix.activity.waybill

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.garnetix.R
import com.garnetix.base.BaseActivity
import com.garnetix.config.EventBusMsg
import com.garnetix.model.OrderInfoModel
import com.garnetix.model.UserInfoModel
import com.garnetix.utils.DialogUtils
import com.garnetix.utils.GlideCircleTransform
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.garnetix.view.ReminderDialog
import com.bumptech.glide.Glide
import com.lzy.okgo.cache.CacheEntity
import com.lzy.okgo.db.CacheManager

import org.greenrobot.eventbus.EventBus

class PaySuccesHintActivity : BaseActivity() {
    /**
     * Read from the cache key "UserInfoModel". Only result.userId is used, and it is sent as the
     * "userId" extra to every screen opened from here.
     */
    var userinfo:CacheEntity<UserInfoModel>?=null
    /**
     * Read from the cache key "OrderInfoModelByPayWayBill". It supplies the order id, the driver
     * details and the isNoComment flag used for routing.
     */
    var orderinfo:CacheEntity<OrderInfoModel>?=null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_paysucceshint)
        // Posted each time onCreate runs, so the event is sent again whenever the activity is
        // recreated.
        EventBus.getDefault().post(EventBusMsg.PAYSUCCES)
        // The cast is to a non-null type, so a missing cache entry throws here rather than later
        // in a click handler.
        userinfo= CacheManager.getInstance().get("UserInfoModel") as CacheEntity<UserInfoModel>
        orderinfo= CacheManager.getInstance().get("OrderInfoModelByPayWayBill") as CacheEntity<OrderInfoModel>
        findViewById<TextView>(R.id.tvRight).text="完成"
        findViewById<TextView>(R.id.tvRight).setTextColor(resources.getColor(R.color.color_1488ff))
        findViewById<TextView>(R.id.tvRight).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<LinearLayout>(R.id.lyEvaluate).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // An isNoComment of 0 opens WayBillEvaluateActivity and also passes driverId. Any
                // other value, such as 1, opens WayBillEvaluateInfoActivity without a driver id.
                if (orderinfo!!.data!!.result!!.isNoComment==0){
                    val i= Intent(this@PaySuccesHintActivity, WayBillEvaluateActivity::class.java)
                    i.putExtra("userId",userinfo!!.data.result!!.userId)
                    i.putExtra("orderId",orderinfo!!.data!!.result!!.orderId)
                    i.putExtra("driverId",orderinfo!!.data!!.result!!.order_driver_id)
                    startActivity(i)
                    // Finishing after the start drops this screen, so back from the evaluation
                    // screen does not return here.
                    finish()
                }else{
                    val i= Intent(this@PaySuccesHintActivity, WayBillEvaluateInfoActivity::class.java)
                    i.putExtra("userId",userinfo!!.data.result!!.userId)
                    i.putExtra("orderId",orderinfo!!.data!!.result!!.orderId)
                    startActivity(i)
                    finish()
                }

            }
        })
        findViewById<ImageView>(R.id.ivLocation).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // Unlike the evaluation branch this does not finish, so back from the map returns
                // to this screen.
                val i= Intent(this@PaySuccesHintActivity, DeliveryMapActivity::class.java)
                i.putExtra("orderId",orderinfo!!.data!!.result!!.orderId)
                i.putExtra("userId",userinfo!!.data.result!!.userId)
                startActivity(i)
            }
        })
        findViewById<ImageView>(R.id.ivCallPhone).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // phoneToType344 only formats the number for the dialog text. The dial step below
                // uses the raw driverPhone.
                DialogUtils.showDialogDefault("联系司机\n\n"+ MyUtils.phoneToType344(orderinfo!!.data!!.result!!.driverPhone),"拨号","取消",this@PaySuccesHintActivity,object:ReminderDialog.OnReminderClickListener{
                    override fun onReminderClick(view: View?) {
                        when(view?.id){
                            // Only the dialog view with id dialog_ok dials. Any other id, or a null
                            // view, just closes the prompt.
                            R.id.dialog_ok->{
                                val uri = Uri.parse("tel:"+orderinfo!!.data!!.result!!.driverPhone)
                                val intent = Intent(Intent.ACTION_DIAL, uri )
                                // ACTION_DIAL only fills in the dialer and does not place the
                                // call; the user still confirms it there.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                            }
                        }
                    }
                })
            }
        })
        findViewById<TextView>(R.id.tvTitle).text="支付成功"
        // The default user image is shown while loading and again if the load fails, and
        // GlideCircleTransform crops the avatar.
        Glide.with(this)
                .load(orderinfo!!.data!!.result!!.driverHeadUrl)
                .transform(GlideCircleTransform(this))
                .placeholder(R.mipmap.ic_default_userlog)
                .error(R.mipmap.ic_default_userlog)
                .into(findViewById<ImageView>(R.id.ivDriverImg))
        findViewById<TextView>(R.id.tvDriverName).text=orderinfo!!.data!!.result!!.driverName
        findViewById<TextView>(R.id.tvCarName).text=orderinfo!!.data!!.result!!.car_type
        findViewById<TextView>(R.id.tvCarNumber).text=orderinfo!!.data!!.result!!.driverCarNumber
    }
}
