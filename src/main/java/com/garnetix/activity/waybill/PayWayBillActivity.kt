/*
 * Drives payment of one waybill: each resume loads the order details and the suggested voucher,
 * and a successful order response then fetches the wallet with the amount due. The wallet response
 * sets paymoney and preselects balance, WeChat or both. The voucher list returns through
 * onActivityResult with request code 100; it recomputes paymoney and sets picked so the next
 * resume skips the reload. The pay button reads the two checkboxes and calls balancePayOrder or
 * wxPayOrder2App. Each has a voucher and a no-voucher overload, chosen by whether the order
 * reports a positive discountMoney.
 */
package com.garnetix.activity.waybill

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.View
import com.garnetix.R
import com.garnetix.activity.user.RechargeMoneyActivity
import com.garnetix.application.AppApplication
import com.garnetix.base.BaseActivity
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.config.NullDataModel
import com.garnetix.model.AppropriateVoucherModel
import com.garnetix.model.OrderInfoModel
import com.garnetix.model.PayOrder2AppModel
import com.garnetix.model.ShipperWalletModel
import com.garnetix.model.UserInfoModel
import com.garnetix.utils.DialogUtils
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.garnetix.view.ReminderDialog
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheEntity
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.db.CacheManager
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.layout_paywaybill.*
import org.greenrobot.eventbus.EventBus
import java.text.DecimalFormat

/**
 * Payment screen for one waybill. Order details and the best voucher are reloaded on every resume
 * except the one right after a voucher is picked, and the wallet is fetched only after the order
 * details arrive, so balance-based choices wait for that chain.
 */
class PayWayBillActivity : BaseActivity() {

    /**
     * Set only on a successful order response, never from cache. The pay handlers read
     * discountMoney and driverName from it, and onActivityResult reads order_waybill_amount, all
     * through !!, so each depends on that response having arrived.
     */
    var orderinfomodel: OrderInfoModel? = null
    /**
     * Replaced on every successful WeChat prepay response and registered there with the appid the
     * server returned.
     */
    var iwxapi: IWXAPI? = null
    var shipperwalletmodel: ShipperWalletModel? = null
    /**
     * Read from the OkGo cache under the key "UserInfoModel". A missing entry, or one with null
     * data or result, fails at the !! in onCreate.
     */
    var userinfo: CacheEntity<UserInfoModel>? = null
    /**
     * Comes from the "orderId" intent extra and is sent unchanged with every request.
     */
    var orderId: String = ""
    var userId: String = ""
    /**
     * Voucher id sent by the voucher overloads. It is written by the order response (first
     * voucher), by the appropriate-voucher response and by the voucher list result. The two resume
     * requests run concurrently, so whichever of their responses lands last decides it.
     */
    var vid: String = ""
    var paymoney: String = ""
    /**
     * Set by a voucher result and cleared by the next onResume, so exactly one reload is skipped.
     */
    var picked = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        // The layout must be set before initView, because the synthetic view references resolve
        // against it.
        setContentView(R.layout.layout_paywaybill)
        // Unchecked cast; the cached entry is assumed to hold UserInfoModel.
        userinfo = CacheManager.getInstance().get("UserInfoModel") as CacheEntity<UserInfoModel>
        // The caller has to supply this extra; nothing here provides a default.
        orderId = intent.getStringExtra("orderId")
        userId = userinfo!!.data!!.result!!.userId
        initView()
    }

    override fun onResume() {
        super.onResume()
        // A voucher just picked in the list stays; a reload would put back the server's best one.
        if (picked) {
            picked = false
            return
        }
        // The order and voucher requests are independent, and neither waits for the other.
        getOrderInfoById(orderId, userId)
        getAppropriateVoucher(orderId, userId)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back shows the same confirmation as the title-bar back icon. Only the cancel button
        // finishes the screen, and "continue" just closes the dialog.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                DialogUtils.showDialogDefault("您的支付尚未完成，是否取消支付？", "继续支付", "取消支付",
                        this@PayWayBillActivity,
                        ReminderDialog.OnReminderClickListener {
                            when (it?.id) {
                                R.id.dialog_cancle -> {//取消支付
                                    finish()
                                }
                            }
                        })
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Android delivers this before onResume, which is why picked set here is seen by the resume
     * that follows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 100 is handled, as used by the voucher-row click. resultCode is not
        // checked, so any non-null data counts as a pick.
        if (data != null && requestCode == 100) {
            var discountMoney = data.getStringExtra("discountMoney")//优惠券返回的优惠金额
            vid = data.getStringExtra("vid")
            tvDiscountsMoney.visibility = View.VISIBLE
            lyDiscountsMoneyHint.visibility = View.VISIBLE
            tvDiscountsMoney.text = "已优惠 ￥" + discountMoney
            tvDiscountsMoneyHint.text = "-￥" + discountMoney
            // For example, an amount of 120.5 and a discount of 20 show "100.50". "#.00" drops a
            // leading zero, so 0.5 shows ".50".
            paymoney = DecimalFormat("#.00").format(orderinfomodel!!.result!!.order_waybill_amount.toDouble() - discountMoney.toDouble())
            // Only paymoney changes here. The checkboxes keep the state the last wallet response
            // or tap gave them until a checkbox is tapped again.
            tvPayMoney.text = "￥" + paymoney
            picked = true

        }
    }

    /**
     * Only wires listeners. All amounts and wallet state arrive later from the network callbacks.
     */
    private fun initView() {
        tvTitle.text = "选择支付方式"
        ivLeft.setImageResource(R.mipmap.ic_back)

        //充值钱包
        tvToRecharge.setOnClickListener {
            // Coming back from the recharge screen runs onResume. With picked false, that reloads
            // the order and then the wallet, so a new balance takes effect.
            val intent = Intent(this, RechargeMoneyActivity::class.java)
            startActivity(intent)
        }

        //返回键
        ivLeft.setOnClickListener {
            DialogUtils.showDialogDefault("您的支付尚未完成，是否取消支付？", "继续支付", "取消支付",
                    this@PayWayBillActivity,
                    ReminderDialog.OnReminderClickListener {
                        when (it?.id) {
                            R.id.dialog_cancle -> {//取消支付
                                finish()
                            }
                        }
                    })
        }



        lyDiscountsMoneyHint.setOnClickListener {
            // Request code 100 ties this launch to onActivityResult; the current vid is passed
            // along as an extra.
            val intent = Intent(this, DiscountsListActivity::class.java)
            intent.putExtra("userId", userId)
            intent.putExtra("vid", vid)
            startActivityForResult(intent, 100)
        }

        //支付
        lyPay.setOnClickListener {
            // Set on every tap, before the wallet guard below, so it changes even when the tap
            // then does nothing.
            AppApplication.WXEntryType=1
            // Nothing is paid until the order and the wallet have loaded.
            if (shipperwalletmodel == null) return@setOnClickListener
            // Both checked means a combined payment, though the branch below still pays fully by
            // balance if the balance now covers paymoney.
            if (cb_balance.isChecked && cb_wecat.isChecked) {
                DialogUtils.showDialogDefault("您确认支付此笔运单吗？", "确认", "取消", this,
                        ReminderDialog.OnReminderClickListener {
                            when (it?.id) {
                                R.id.dialog_ok -> {//确认
                                    // A balance equal to or above paymoney pays by balance, as in
                                    // the checkbox handlers.
                                    if (shipperwalletmodel!!.result!!.money.toDouble() >= paymoney.toDouble()) {
                                        // A positive order discount selects the overload that
                                        // sends vid. A discount of 0 sends no voucherId at all.
                                        if (orderinfomodel!!.result!!.discountMoney.toDouble() > 0) {
                                            balancePayOrder(userId, orderId, paymoney, vid)
                                        } else {
                                            balancePayOrder(userId, orderId, paymoney)
                                        }
                                    } else {
                                        if (orderinfomodel!!.result!!.discountMoney.toDouble() > 0) {
                                            // The combined case sends type "0", while WeChat alone
                                            // sends "1"; the server receives either string as
                                            // given.
                                            wxPayOrder2App("0", "运费", orderinfomodel!!.result!!.driverName, userId, orderId, vid)
                                        } else {
                                            wxPayOrder2App("0", "运费", orderinfomodel!!.result!!.driverName, userId, orderId)
                                        }
                                    }
                                }
                            }
                        })
            } else if (cb_balance.isChecked) {
                DialogUtils.showDialogDefault("您确认支付此笔运单吗？", "确认", "取消", this,
                        ReminderDialog.OnReminderClickListener {
                            when (it?.id) {
                                R.id.dialog_ok -> {//确认
                                    if (orderinfomodel!!.result!!.discountMoney.toDouble() > 0) {
                                        balancePayOrder(userId, orderId, paymoney, vid)
                                    } else {
                                        balancePayOrder(userId, orderId, paymoney)
                                    }
                                }
                            }
                        })
            } else if (cb_wecat.isChecked) {
                DialogUtils.showDialogDefault("您确认支付此笔运单吗？", "确认", "取消", this,
                        ReminderDialog.OnReminderClickListener {
                            when (it?.id) {
                                R.id.dialog_ok -> {//确认
                                    if (orderinfomodel!!.result!!.discountMoney.toDouble() > 0) {
                                        wxPayOrder2App("1", "运费", orderinfomodel!!.result!!.driverName, userId, orderId, vid)
                                    } else {
                                        wxPayOrder2App("1", "运费", orderinfomodel!!.result!!.driverName, userId, orderId)
                                    }
                                }
                            }
                        })

            } else {
                showToast("请选择支付方式")
            }
        }


        //余额
        cb_balance.setOnClickListener {
            // The checkbox has already toggled when this runs. If the balance covers the amount,
            // balance is forced on, even after a tap meant to uncheck it, and WeChat is cleared.
            // Otherwise, or while the wallet has not loaded, the plain toggle stands.
            if (shipperwalletmodel == null) return@setOnClickListener
            if (shipperwalletmodel!!.result!!.money.toDouble() >= paymoney.toDouble()) {
                cb_wecat.isChecked = false
                cb_balance.isChecked = true
            }


            // The breakdown is written only from these tap handlers, not when the wallet response
            // checks both. For example, a balance of "30.00" and a paymoney of "50.00" show "钱包支付
            // ¥30.00，微信支付 ¥20.0", because the difference is a Double concatenated as is. Nothing
            // in this class hides lyPayInfoHint again once shown.
            if (cb_balance.isChecked && cb_wecat.isChecked) {
                lyPayInfoHint.visibility = View.VISIBLE
                tvHint.text = "支付明细：钱包支付 ¥" + shipperwalletmodel!!.result!!.money + "，微信支付 ¥" + (paymoney.toDouble() - shipperwalletmodel!!.result!!.money.toDouble())
            }
        }
        //微信
        cb_wecat.setOnClickListener {
            // WeChat always ends up checked after a tap, unless the wallet has not loaded. It
            // becomes the only method only when the balance alone covers the amount.
            if (shipperwalletmodel == null) return@setOnClickListener
            if (shipperwalletmodel!!.result!!.money.toDouble() >= paymoney.toDouble()) {
                cb_wecat.isChecked = true
                cb_balance.isChecked = false
            } else {
                cb_wecat.isChecked = true
            }

            if (cb_balance.isChecked && cb_wecat.isChecked) {
                lyPayInfoHint.visibility = View.VISIBLE
                tvHint.text = "支付明细：钱包支付 ¥" + shipperwalletmodel!!.result!!.money + "，微信支付 ¥" + (paymoney.toDouble() - shipperwalletmodel!!.result!!.money.toDouble())
            }
        }
    }

    /**
     * 根据orderId查订单详情
     * @param orderId 订单id
     * @param userId userId
     */
    private fun getOrderInfoById(orderId: String, userId: String) {
        // The cache key is set but no cache mode is. onCacheSuccess below only reports a failure
        // code, so cached data never fills orderinfomodel or the screen.
        OkGo.post<OrderInfoModel>(DefaultConfig.HOST + "shipper/getOrderInfoById")
                .cacheKey("OrderInfoModelByPayWayBill")
                .params("orderId", orderId)
                .params("userId", userId)
                .execute(object : JsonCallBack<OrderInfoModel>(OrderInfoModel::class.java) {
                    override fun onStart(request: Request<OrderInfoModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<OrderInfoModel>?) {
                        // Every success-path step reads result with !!, so a success code with a
                        // null result throws here.
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            orderinfomodel = response.body()
                            tvOrderAllMoeny.text = "￥${response.body().result!!.order_waybill_amount}"
                            //是否有优惠券，有优惠券显示优惠金额，无优惠券不显示选择优惠券按钮
                            if (response.body().result!!.discountMoney.toDouble() > 0) {

                                // The first voucher in the order's list becomes vid. An empty or
                                // null list keeps the previous vid.
                                if (orderinfomodel!!.result!!.vouchers != null && orderinfomodel!!.result!!.vouchers!!.size > 0) {
                                    this@PayWayBillActivity.vid = orderinfomodel!!.result!!.vouchers!!.get(0).vid
                                }
                                tvDiscountsMoney.visibility = View.VISIBLE
                                lyDiscountsMoneyHint.visibility = View.VISIBLE
                                tvDiscountsMoney.text = "已优惠 ￥" +response.body().result!!.discountMoney
                                tvDiscountsMoneyHint.text = "-￥" + response.body().result!!.discountMoney
                                // The displayed total and the amount passed to getShipperWallet
                                // are the same "#.00" string. The wallet request then makes it
                                // paymoney, so paymoney tracks the order's own discount, not a
                                // later voucher pick.
                                tvPayMoney.text = "￥" + DecimalFormat("#.00").format(response.body().result!!.order_waybill_amount.toDouble() - response.body().result!!.discountMoney.toDouble())
                                getShipperWallet(userId, DecimalFormat("#.00").format(response.body().result!!.order_waybill_amount.toDouble() - response.body().result!!.discountMoney.toDouble()))
                            } else {
                                tvDiscountsMoney.visibility = View.GONE
                                lyDiscountsMoneyHint.visibility = View.GONE
                                // With no discount the full amount is used, for example 80 shows
                                // "80.00".
                                tvPayMoney.text = "￥" + DecimalFormat("#.00").format(response.body().result!!.order_waybill_amount.toDouble())
                                getShipperWallet(userId, DecimalFormat("#.00").format(response.body().result!!.order_waybill_amount.toDouble()))
                            }
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    // Only a failure code is acted on here, and cached success data is ignored.
                    override fun onCacheSuccess(response: Response<OrderInfoModel>?) {
                        super.onCacheSuccess(response)
                        if (!MyUtils.isSucceed(response!!.body().code)) {
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<OrderInfoModel>?) {
                        super.onError(response)
                        showOkgoErrToast()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Dismisses the shared loading dialog that onStart showed.
                        mLoading!!.dismiss()
                    }
                })
    }

    /**
     * 选择最合适的优惠券
     *
     * @param orderId 待支付的订单id
     * @param userId  货主的userId
     */
    private fun getAppropriateVoucher(orderId: String, userId: String) {
        // Sent uncached, with no error or loading handling of its own here. It changes only vid;
        // the discount amount shown on screen still comes from the order response.
        OkGo.post<AppropriateVoucherModel>(DefaultConfig.HOST + "getAppropriateVoucher")
                .params("orderId", orderId)
                .params("userId", userId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(object : JsonCallBack<AppropriateVoucherModel>(AppropriateVoucherModel::class.java) {
                    override fun onSuccess(response: Response<AppropriateVoucherModel>?) {

                        if (MyUtils.isSucceed(response!!.body().code)) {
                            // A success response with no result leaves vid as it was.
                            if (response.body().result!=null){
                                this@PayWayBillActivity.vid = response.body().result!!.id
                            }
                        } else {
                            showToast(response.body().msg)
                        }
                    }
                })
    }


    /**
     * 获取货主钱包
     *
     * @param userId      userId
     *
     * @param payMoney    支付金额
     */
    private fun getShipperWallet(userId: String, payMoney: String) {
        // Runs only after a successful order response, with the amount that response computed. It
        // has a cache key but no onCacheSuccess override, so only a network success sets state.
        OkGo.post<ShipperWalletModel>(DefaultConfig.HOST + "getShipperWallet")
                .cacheKey("ShipperWalletModel")
                .params("userId", userId)
                .execute(object : JsonCallBack<ShipperWalletModel>(ShipperWalletModel::class.java) {
                    override fun onStart(request: Request<ShipperWalletModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<ShipperWalletModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            // paymoney and shipperwalletmodel are set only on a successful wallet
                            // response. The pay and checkbox handlers return early while
                            // shipperwalletmodel is null, so they do nothing until this has happened.
                            paymoney = payMoney
                            shipperwalletmodel = response.body()
                            // These two texts are overwritten in both branches below.
                            tvBalancepayHint.text = response.body().result!!.money
                            tvRechargeHint.text = response.body().result!!.activities
                            // Any positive balance shows the balance option, even a balance too
                            // small to pay alone.
                            if (response.body().result!!.money.toDouble() > 0) {
                                tvBalancepayHint.text = "钱包余额：￥" + response.body().result!!.money
                                tvRechargeHint.visibility = View.GONE
                                tvToRecharge.visibility = View.GONE
                                cb_balance.visibility = View.VISIBLE
                                // A balance equal to or above the amount selects balance alone. A
                                // smaller balance checks both. For example, a balance of 50.00
                                // against 50.00 selects balance alone.
                                if (response.body().result!!.money.toDouble() >= payMoney.toDouble()) {
                                    // This branch only checks balance and does not clear WeChat. A
                                    // WeChat check left from an earlier tap or load stays.
                                    cb_balance.isChecked = true
                                } else {
                                    // A short balance checks both, for example a balance of 30.00
                                    // against 50.00. The pay handler then sends the combined
                                    // WeChat request with type "0".
                                    cb_wecat.isChecked = true
                                    cb_balance.isChecked = true
                                }

                            } else {
                                // A balance of 0 or below hides the balance option, shows the
                                // recharge prompt and leaves WeChat as the only choice.
                                tvRechargeHint.text = response.body().result!!.activities
                                tvRechargeHint.visibility = View.VISIBLE
                                tvToRecharge.visibility = View.VISIBLE
                                cb_balance.visibility = View.GONE
                                cb_wecat.isChecked = true
                                cb_balance.isChecked = false
                                // The zero balance is shown in grey through an HTML font tag.
                                tvBalancepayHint.text = Html.fromHtml("钱包余额：￥<font color='#999999'>" + response.body().result!!.money + "</font>")
                            }
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<ShipperWalletModel>?) {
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
     * 钱包支付订单
     *
     * @param userId   userId
     * @param orderId  订单id
     * @param payMoney 支付金额
     * @param voucherId 优惠券id
     */
    internal fun balancePayOrder(userId: String, orderId: String, payMoney: String, voucherId: String) {
        // On success this overload opens the success screen and finishes. Unlike the
        // three-argument overload, it posts no EventBus event.
        OkGo.post<NullDataModel>(DefaultConfig.HOST + "balancePayOrder")
                .params("userId", userId)
                .params("orderId", orderId)
                .params("payMoney", payMoney)
                .params("voucherId", voucherId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(object : JsonCallBack<NullDataModel>(NullDataModel::class.java) {
                    override fun onStart(request: Request<NullDataModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<NullDataModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            // The success screen starts before finish, so this screen leaves the
                            // stack right after.
                            val intent = Intent(this@PayWayBillActivity, PaySuccesHintActivity::class.java)
                            startActivity(intent)
                           finish()
                        } else {
                           showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<NullDataModel>?) {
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
     * 钱包支付订单
     *
     * @param userId   userId
     * @param orderId  订单id
     * @param payMoney 支付金额
     */
    internal fun balancePayOrder(userId: String, orderId: String, payMoney: String) {
        // Same request as the voucher overload, without the voucherId parameter.
        OkGo.post<NullDataModel>(DefaultConfig.HOST + "balancePayOrder")
                .params("userId", userId)
                .params("orderId", orderId)
                .params("payMoney", payMoney)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(object : JsonCallBack<NullDataModel>(NullDataModel::class.java) {
                    override fun onStart(request: Request<NullDataModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<NullDataModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            // Posts the loaded order on the default EventBus before leaving.
                            // orderinfomodel is non-null here, since the pay button needed it.
                            EventBus.getDefault().post(orderinfomodel)
                            val intent = Intent(this@PayWayBillActivity, PaySuccesHintActivity::class.java)
                            startActivity(intent)
                            finish()
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<NullDataModel>?) {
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
     * 微信支付订单
     *
     * @param type    type
     * @param body    body
     * @param detail  detail
     * @param userId  userId
     * @param orderId 订单id
     * @param voucherId 优惠券id
     */
    internal fun wxPayOrder2App(type: String, body: String, detail: String, userId: String, orderId: String, voucherId: String) {
        // The server answers with the prepay fields that WeChat needs. A success here only means
        // the request was handed to WeChat: the screen stays open, and nothing in this class
        // receives the payment result.
        OkGo.post<PayOrder2AppModel>(DefaultConfig.HOST + "shipperApp/wxPayOrder2App")
                .cacheMode(CacheMode.NO_CACHE)
                .params("body", body)
                .params("detail", detail)
                .params("userId", userId)
                .params("orderId", orderId)
                .params("voucherId", voucherId)
                .params("type", type)
                .execute(object : JsonCallBack<PayOrder2AppModel>(PayOrder2AppModel::class.java) {
                    override fun onStart(request: Request<PayOrder2AppModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<PayOrder2AppModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            // The API object is created without an app id and then registered with
                            // the appid from this response, before any request is sent.
                            iwxapi = WXAPIFactory.createWXAPI(this@PayWayBillActivity, null)
                            iwxapi!!.registerApp(response.body().result!!.appid)
                            //支付线程
                            val payRunnable = Runnable {
                                val request = PayReq()
                                request.appId = response.body().result!!.appid
                                request.partnerId = response.body().result!!.partnerid
                                request.prepayId = response.body().result!!.prepayid
                                request.packageValue = response.body().result!!.packageStr
                                request.nonceStr = response.body().result!!.noncestr
                                request.timeStamp = response.body().result!!.timestamp
                                request.sign = response.body().result!!.sign
                                //调用微信支付接口
                                iwxapi!!.sendReq(request)
                            }

                            val payThread = Thread(payRunnable)
                            payThread.start()//线程启动
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<PayOrder2AppModel>?) {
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
     * 微信支付订单
     *
     * @param type    type
     * @param body    body
     * @param detail  detail
     * @param userId  userId
     * @param orderId 订单id
     */
    internal fun wxPayOrder2App(type: String, body: String, detail: String, userId: String, orderId: String) {
        // Same flow as the voucher overload, minus the voucherId parameter; the caller picks this
        // one when the order's discount is not positive.
        OkGo.post<PayOrder2AppModel>(DefaultConfig.HOST + "shipperApp/wxPayOrder2App")
                .cacheMode(CacheMode.NO_CACHE)
                .params("body", body)
                .params("detail", detail)
                .params("userId", userId)
                .params("orderId", orderId)
                .params("type", type)
                .execute(object : JsonCallBack<PayOrder2AppModel>(PayOrder2AppModel::class.java) {
                    override fun onStart(request: Request<PayOrder2AppModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<PayOrder2AppModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            // Registration uses the server's appid each time, so it follows
                            // whatever that response returns.
                            iwxapi = WXAPIFactory.createWXAPI(this@PayWayBillActivity, null)
                            iwxapi!!.registerApp(response.body().result!!.appid)
                            //支付线程
                            val payRunnable = Runnable {
                                val request = PayReq()
                                request.appId = response.body().result!!.appid
                                request.partnerId = response.body().result!!.partnerid
                                request.prepayId = response.body().result!!.prepayid
                                request.packageValue = response.body().result!!.packageStr
                                request.nonceStr = response.body().result!!.noncestr
                                request.timeStamp = response.body().result!!.timestamp
                                request.sign = response.body().result!!.sign
                                //调用微信支付接口
                                iwxapi!!.sendReq(request)
                            }

                            // One new thread is started for each successful prepay response, and
                            // it ends after sendReq.
                            val payThread = Thread(payRunnable)
                            payThread.start()//线程启动
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<PayOrder2AppModel>?) {
                        super.onError(response)
                        showOkgoErrToast()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        mLoading!!.dismiss()
                    }


                })
    }


}
