/*
 * Shows the logged-in shipper's wallet balance and activity hint, and opens the coupon, recharge
 * and wallet-detail screens. onCreate wires the clicks, then either loads data or opens the login
 * screen, and EventBus messages trigger later reloads or closing. The three navigation clicks read
 * userId from the cached user in userinfo, so they rely on initData having run.
 */
package com.garnetix.activity.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.garnetix.R
import com.garnetix.base.BaseActivity
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.config.EventBusMsg
import com.garnetix.model.ShipperWalletModel
import com.garnetix.model.UserInfoModel
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheEntity
import com.lzy.okgo.db.CacheManager
import com.lzy.okgo.model.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserWalletActivity:BaseActivity(), View.OnClickListener {
    /**
     * Set only by initData from the OkGo cache and stays null until a logged-in load has happened.
     * Each click below that forwards userId dereferences it.
     */
    var userinfo : CacheEntity<UserInfoModel>? = null
    override fun onClick(view: View?) {
        // Each navigation branch passes the same cached userId under the extra key "userId", which
        // UserWalletDetileActivity reads back in onCreate. Any other view id does nothing.
        when(view!!.id){
            R.id.ivLeft->{
                this.finish()
            }
            R.id.lyDiscountCoupon->{
                val intent = Intent(this, UserDiscountCouponActivity::class.java)
                intent.putExtra("userId", userinfo!!.data.result!!.userId)
                this.startActivity(intent)
            }
            R.id.btnRecharge->{
                val intent = Intent(this, RechargeMoneyActivity::class.java)
                intent.putExtra("userId", userinfo!!.data.result!!.userId)
                this.startActivity(intent)
            }
            R.id.tvRight->{
                val intent = Intent(this, UserWalletDetileActivity::class.java)
                intent.putExtra("userId", userinfo!!.data.result!!.userId)
                this.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"),20)
        // Registered before the login check so that a login result posted while LoginActivity is
        // on top reaches this instance. onDestroy unregisters it.
        EventBus.getDefault().register(this)
        this.setContentView(R.layout.layout_userwallet)
        initView()
        // When the user is not logged in, no wallet request is made here, and data loads later
        // only through the LOGINSUCCES event.
        if(MyUtils.checkUserLogin()){
            initData()
        }else{
            val intent = Intent(this@UserWalletActivity, LoginActivity::class.java)
            this@UserWalletActivity.startActivity(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        if (event == EventBusMsg.LOGINSUCCES) {//登录成功后，刷新用户信息
            initData()
        }else if(event == EventBusMsg.LOGINNOFINISH){
            this.finish()
        }else if(event == EventBusMsg.PAYSUCCES){//支付成功
            initData()
        }
    }
    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).text=this.resources.getText(R.string.text_097)
        findViewById<TextView>(R.id.tvRight).text=this.resources.getText(R.string.text_082)
        findViewById<TextView>(R.id.tvRight).setTextColor(this.resources.getColor(R.color.color_1488ff))
        findViewById<ImageView>(R.id.ivLeft).setImageResource(R.mipmap.ic_back)
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRight).setOnClickListener(this)
        //获取我的优惠券
        findViewById<LinearLayout>(R.id.lyDiscountCoupon).setOnClickListener(this)
        findViewById<Button>(R.id.btnRecharge).setOnClickListener(this)
    }

    private fun initData() {
        // Reads the user model that OkGo cached under the key "UserInfoModel". The cast is
        // unchecked, and the result is kept in userinfo for the click handlers.
        userinfo = (CacheManager.getInstance().get("UserInfoModel")) as CacheEntity<UserInfoModel>
        getShipperWallet(userinfo!!.data.result!!.userId)
    }


    /**
     * 货主获取钱包金额
     */
    private fun getShipperWallet(userId:String) {
        OkGo.post<ShipperWalletModel>(DefaultConfig.HOST + "getShipperWallet") //请求方式和请求url
                .cacheKey("ShipperWalletModel")
                .params("userId", userId)
                .execute(object : JsonCallBack<ShipperWalletModel>(ShipperWalletModel::class.java) {
                    override fun onStart(request: com.lzy.okgo.request.base.Request<ShipperWalletModel, out com.lzy.okgo.request.base.Request<Any, com.lzy.okgo.request.base.Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<ShipperWalletModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            findViewById<TextView>(R.id.tvMoney).setText(response.body().result!!.money)
                            findViewById<TextView>(R.id.tvActivityHint).setText(response.body().result!!.activities)
                        } else {
                            // A non-success code shows the server's msg and leaves the previous
                            // amount and hint on screen.
                            showToast(response.body().msg)
                        }
                    }

                    // Nothing is added to JsonCallBack's own error handling, so no toast appears
                    // here, and onFinish still hides the loading dialog.
                    override fun onError(response: Response<ShipperWalletModel>?) {
                        super.onError(response)
                    }

                    // Runs after both success and error, so the dialog shown in onStart is
                    // dismissed either way.
                    override fun onFinish() {
                        super.onFinish()
                        mLoading!!.dismiss()
                    }
                })
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
