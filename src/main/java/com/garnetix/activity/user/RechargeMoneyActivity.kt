/*
 * Lets a logged-in user pick a recharge tier and pay for it through WeChat. onCreate checks the
 * login, sets up the views and fetches the tier list, and the fetched RechargeActivitiesModel
 * supplies both the banner image and the list adapter. A list tap stores the chosen index in
 * position. The recharge button sends that tier's title, content and money, with the userId, to
 * the server, which returns the fields of a WeChat PayReq. The tier list must have loaded before a
 * recharge can start.
 */
package com.garnetix.activity.user

import garnetix.WebActivity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import com.garnetix.R
import com.garnetix.adapter.RechargeMoneyActivitysAdapter
import com.garnetix.application.AppApplication
import com.garnetix.base.BaseActivity
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.model.PayOrder2AppModel
import com.garnetix.model.RechargeActivitiesModel
import com.garnetix.model.UserInfoModel
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheEntity
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.db.CacheManager
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.layout_rechargemoney.*

class RechargeMoneyActivity : BaseActivity(), View.OnClickListener {


    // Set only by a successful tier fetch. It stays null if the request fails or the server code
    // is not a success, and the recharge button then returns early.
    var rechargeactivitiesmodel: RechargeActivitiesModel? = null
    var adapter: RechargeMoneyActivitysAdapter? = null
    // Index into rechargeactivitiesmodel.result.list of the selected tier. It starts at 0, so the
    // first tier is charged if the user taps nothing, and it is never reset because the list is
    // fetched once per activity.
    var position: Int = 0
    // Kept as a field so the payment thread started in wxRecharge2App can reach the instance
    // created on the main thread.
    var iwxapi: IWXAPI? = null
    var userId=""
    var userinfo: CacheEntity<UserInfoModel>?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_rechargemoney)
        // Without a login only LoginActivity is started. This activity is not finished, so the
        // view setup and the activity request below still run, and the recharge button reads
        // the login again.
        if (MyUtils.checkUserLogin()) {
            // Reads the cache entry stored under the key UserInfoModel with an unchecked cast;
            // each !! throws if its level is null.
            userinfo = CacheManager.getInstance().get("UserInfoModel") as CacheEntity<UserInfoModel>
            userId = userinfo!!.data!!.result!!.userId
        }else{
            val mIntent=Intent(this, LoginActivity::class.java)
            startActivity(mIntent)
        }
        initView()
        getRechargeActivities()
    }

    private fun initView() {
        tvTitle.text = resources.getText(R.string.text_100)
        ivLeft.setImageResource(R.mipmap.ic_back)
        ivLeft.setOnClickListener(this)
        tvRechargeAgreement.setOnClickListener(this)
        btnRecharge.setOnClickListener(this)
        // A tap records the index, passes it to the adapter and redraws the list so the highlight
        // moves. For example, tapping the third row sets position to 2, and a later recharge
        // charges list[2]. Rows exist only once the adapter has been set, so adapter is non-null
        // here.
        lvList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
                position = index
                adapter!!.setPosition(position)
                adapter!!.notifyDataSetChanged()
            }

        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivLeft -> finish()
            R.id.tvRechargeAgreement -> {
                val intent = Intent(this, WebActivity::class.java)
                // The agreement page path comes from the app-wide config model; the !! throws if
                // that config has no result.
                intent.putExtra("path", AppApplication.initConfigModel.result!!.rechargeAgreement)
                intent.putExtra("title", "充值协议")
                startActivity(intent)
            }
            R.id.btnRecharge -> {
                // Nothing to charge until the tiers have loaded.
                if (rechargeactivitiesmodel?.result?.list.isNullOrEmpty()) return
                // The user may have logged in through LoginActivity after onCreate, so the login
                // is checked and userId read again here.
                if (!MyUtils.checkUserLogin()) {
                    startActivity(Intent(this, LoginActivity::class.java))
                    return
                }
                userinfo = CacheManager.getInstance().get("UserInfoModel") as CacheEntity<UserInfoModel>
                userId = userinfo!!.data!!.result!!.userId
                AppApplication.WXEntryType = 0
                // title is sent as body, content as detail, and money as the amount, all for the
                // tier at position.
                wxRecharge2App(rechargeactivitiesmodel!!.result!!.list!!.get(position).title,
                        rechargeactivitiesmodel!!.result!!.list!!.get(position).content,
                        userId,
                        rechargeactivitiesmodel!!.result!!.list!!.get(position).money)
            }
        }
    }

    // 获取充值活动
    private fun getRechargeActivities() {
        // Runs once, from onCreate. On success the model is stored, the banner is loaded from
        // a_img_url with the default image as both placeholder and error fallback, and a new
        // adapter is bound to lvList. A failing server code only shows its msg, leaving the model
        // and adapter null.
        OkGo.get<RechargeActivitiesModel>(DefaultConfig.HOST + "getRechargeActivities")
                .cacheKey("RechargeActivitiesModel")
                .execute(object : JsonCallBack<RechargeActivitiesModel>(RechargeActivitiesModel::class.java) {
                    override fun onStart(request: Request<RechargeActivitiesModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        // The loading dialog opened here is closed in onFinish, which OkGo calls
                        // after both onSuccess and onError.
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<RechargeActivitiesModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            rechargeactivitiesmodel = response.body()
                            Glide.with(this@RechargeMoneyActivity).load(response.body().result!!.a_img_url)
                                    .placeholder(R.mipmap.ic_defaultload)
                                    .error(R.mipmap.ic_defaultload)
                                    .into(ivActivitysImg)
                            adapter = RechargeMoneyActivitysAdapter(this@RechargeMoneyActivity, response.body())
                            lvList.adapter = adapter
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<RechargeActivitiesModel>?) {
                        super.onError(response)
                        showOkgoErrToast()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        mLoading!!.dismiss()
                    }
                })
    }

    // Asks the server to create a recharge order for the given tier and user, sending the four
    // values as form params with caching turned off. A success response carries appid, partnerid,
    // prepayid, packageStr, noncestr, timestamp and sign, which are copied one for one into a
    // PayReq. A failing code only shows its msg.
    private fun wxRecharge2App(body: String?, detail: String?, userId: String?, money: String?) {
        OkGo.post<PayOrder2AppModel>(DefaultConfig.HOST + "shipperApp/wxRecharge2App")
                .cacheMode(CacheMode.NO_CACHE)
                .params("body", body)
                .params("detail", detail)
                .params("userId", userId)
                .params("money", money)
                .execute(object : JsonCallBack<PayOrder2AppModel>(PayOrder2AppModel::class.java) {
                    override fun onStart(request: Request<PayOrder2AppModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<PayOrder2AppModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            // The API is created without an app id and then registered with the
                            // appid the server returned, before any request is sent.
                            iwxapi = WXAPIFactory.createWXAPI(this@RechargeMoneyActivity, null)
                            iwxapi!!.registerApp(response.body().result!!.appid)
                            // The PayReq is built and sent on a new thread. Nothing in this class
                            // reads the payment result.
                            val payRunnable: Runnable = Runnable {
                                val request = PayReq()
                                request.appId = response.body().result!!.appid
                                request.partnerId = response.body().result!!.partnerid
                                request.prepayId = response.body().result!!.prepayid
                                request.packageValue = response.body().result!!.packageStr
                                request.nonceStr = response.body().result!!.noncestr
                                request.timeStamp = response.body().result!!.timestamp
                                request.sign = response.body().result!!.sign
                                iwxapi!!.sendReq(request)
                            }
                            val payThread: Thread = Thread(payRunnable)
                            payThread.start()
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
