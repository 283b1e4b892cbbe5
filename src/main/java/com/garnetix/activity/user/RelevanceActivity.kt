/*
 * Shows the logged-in user's linked accounts and lets the user add or remove links. onCreate
 * registers with EventBus and wires the click listeners. If the user is logged in, it reads the
 * cached user record for userId and posts getMyRelation. The result's type (0, 1 or 2) decides
 * which layout blocks are visible and is saved in the type field, which onClick then reads to
 * choose what lyRelevance does. Removing a link goes through relieveRelation, which calls
 * getMyRelation again on success so the screen redraws. The login-success and login-not-finished
 * EventBus messages either load the data or close the screen.
 */
package com.garnetix.activity.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.garnetix.R
import com.garnetix.base.BaseActivity
import com.garnetix.base.BaseAdapter
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.config.EventBusMsg
import com.garnetix.config.NullDataModel
import com.garnetix.model.RelationModel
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

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RelevanceActivity : BaseActivity(), View.OnClickListener {
    /**
     * v is dereferenced with !!, so a null view throws. The handled ids are the three views given
     * this listener in initView.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivLeft -> finish()
            R.id.ivRight -> {
                startActivity(Intent(this, RelevanceHintActivity::class.java))
            }

            R.id.lyRelevance -> {
                // type holds the value from the last relation response. Before any response
                // arrives it is 0, so a tap opens SponsorRelevanceActivity.
                when (type) {
                    0 -> startActivity(Intent(this, SponsorRelevanceActivity::class.java))
                    1 -> {
                        // result is the list from the last type-1 response. With 2 entries the
                        // sponsor screen opens; with 3 or more a notice dialog shows instead.
                        if (result.size < 3) {
                            startActivity(Intent(this, SponsorRelevanceActivity::class.java))
                        } else {
                            // The listener's when has no branches, so neither dialog button
                            // triggers any action here.
                            DialogUtils.showDialogDefault("最多关联3个账号", "知道了", "", this, ReminderDialog.OnReminderClickListener { if (it != null) {
                                    when (it.id) {
                                    }
                                }})
                        }
                    }
                    2 -> {
                        // The confirmation uses phoneMain and rid, which only a type-2 response
                        // fills in. Only the dialog_ok button sends the removal request.
                        DialogUtils.showDialogDefault("确认解除与 $phoneMain 的关联吗？", "确认", "取消", this, ReminderDialog.OnReminderClickListener { if (it != null) {
                                when (it.id) {
                                    R.id.dialog_ok -> relieveRelation(rid, userId)
                                }
                            }})
                    }
                }

            }
        }
    }

    /**
     * Starts at 0 and is overwritten by every successful relation response, from the network or
     * from the cache.
     */
    var type: Int = 0
    var adapter: BaseAdapter<RelationModel.RelationList>? = null
    /**
     * Set in initData with an unchecked cast from the OkGo cache entry stored under
     * "UserInfoModel".
     */
    var userinfo: CacheEntity<UserInfoModel>? = null
    /**
     * Stays empty until initData runs. Both network calls send this value as the userId parameter.
     */
    var userId = ""
    /**
     * A new list replaces this one on each type-1 response. onClick's size check and the adapter
     * both read it.
     */
    var result = ArrayList<RelationModel.RelationList>()
    /**
     * rid and phoneMain are set only in type-2 branches. Any other response type leaves the values
     * from an earlier response in place.
     */
    var rid = ""
    var phoneMain = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        // Registering before the login check lets a LOGINSUCCES message sent after LoginActivity
        // reach onMessageEvent. It is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        setContentView(R.layout.layout_relevance)

        // Views and listeners are set up whether or not the user is logged in, so the screen is
        // usable once data arrives later.
        initView()
        if (MyUtils.checkUserLogin()) {
            initData()
        } else {
            // This screen stays open underneath the login screen. The outcome arrives through
            // onMessageEvent, which either loads the data or finishes.
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    private fun initData() {
        // Throws if the entry is missing or holds another type. The !! chain on the next line also
        // throws if data, result or userId is null.
        userinfo = CacheManager.getInstance().get("UserInfoModel") as CacheEntity<UserInfoModel>
        userId = userinfo!!.data!!.result!!.userId
        getMyRelation(userId)
    }

    private fun initView() {
        findViewById<ImageView>(R.id.ivLeft).setImageResource(R.mipmap.ic_back)
        findViewById<ImageView>(R.id.ivRight).setImageResource(R.mipmap.ic_hint6)
        findViewById<ImageView>(R.id.ivRight).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTitle).setText("账号关联")
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener(this)
        // Html.fromHtml renders the markup in the text_105 string resource as styled text.
        findViewById<TextView>(R.id.tvHint).setText(Html.fromHtml(resources.getString(R.string.text_105)))
        findViewById<LinearLayout>(R.id.lyRelevance).setOnClickListener(this)
        val layoutManager = LinearLayoutManager(this)
        // Only the layout manager is set here. An adapter is attached when the first type-1
        // response arrives.
        findViewById<RecyclerView>(R.id.rvList).layoutManager = layoutManager
    }

    /** 获取用户账号关联的信息接口 */
    private fun getMyRelation(userId: String) {
        // The response is stored under cacheKey "RelationModel", and onCacheSuccess reads it back.
        // This request sets no cache mode of its own.
        OkGo.post<RelationModel>("${DefaultConfig.HOST}shipper/getMyRelation")
                .cacheKey("RelationModel")
                .params("userId", userId)
                .execute(object : JsonCallBack<RelationModel>(RelationModel::class.java) {
                    override fun onStart(request: Request<RelationModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        // Shown here and dismissed in onFinish, so the loading dialog stays up
                        // until success or error handling has run.
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<RelationModel>?) {
                        // response and body are unwrapped with !!. When the code is not a success
                        // code, only the server's msg is shown as a toast.
                        if (MyUtils.isSucceed(response!!.body().code)) {

                            // type is stored before the views change so that the next lyRelevance
                            // tap follows this response.
                            type = response.body().result!!.type
                            when (response.body().result!!.type) {
                                0 -> {
                                    // Type 0 hides both the list and the linked-to hint, shows the
                                    // scroll area and labels the button as add.
                                    findViewById<LinearLayout>(R.id.lyListItem).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.lyAffiliateHint).visibility = View.GONE
                                    findViewById<TextView>(R.id.tvRelevanceHint).setText("添加关联账号")
                                    findViewById<ScrollView>(R.id.ivScroll).visibility = View.VISIBLE
                                }
                                1 -> {
                                    // Only this branch makes ivRight visible. The cached-response
                                    // path never changes it.
                                    findViewById<ImageView>(R.id.ivRight).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.lyListItem).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.lyAffiliateHint).visibility = View.GONE
                                    findViewById<ScrollView>(R.id.ivScroll).visibility = View.GONE
                                    findViewById<TextView>(R.id.tvRelevanceHint).setText("新增关联账号")
                                    findViewById<TextView>(R.id.tvOrderAllCount).setText(response.body().result!!.relation!!.orderCount)
                                    findViewById<TextView>(R.id.tvOrderAllMoeny).setText("￥${response.body().result!!.relation!!.moneySum}")
                                    // clear empties the old list object, which the previous
                                    // adapter still references, before the field points at the new
                                    // list.
                                    result.clear()
                                    result = response.body().result!!.relation!!.list as ArrayList<RelationModel.RelationList>
                                    // A new adapter is built on every type-1 response. Each row
                                    // shows the phone formatted by phoneToType344 and that item's
                                    // weekOrderNum and weekOrderMoney.
                                    adapter = BaseAdapter(R.layout.layout_relevancelist_item, result) { helper, item ->
                                        helper.findViewById<TextView>(R.id.tvPhone).setText(MyUtils.phoneToType344(item.phone))
                                        helper.findViewById<TextView>(R.id.tvOrderCount).setText("累计运单：${item.weekOrderNum}")
                                        helper.findViewById<TextView>(R.id.tvAddupMoney).setText("累计消费：￥${item.weekOrderMoney}")
                                        helper.findViewById<TextView>(R.id.tvRelieve).setOnClickListener {
                                            // A row's remove button uses that item's own rid, not
                                            // the rid field set by type-2 responses.
                                            DialogUtils.showDialogDefault("确认解除与 ${item.phone}  的关联吗？", "确认", "取消", this@RelevanceActivity, ReminderDialog.OnReminderClickListener { if (it != null) {
                                                    when (it.id) {
                                                        R.id.dialog_ok -> relieveRelation(item.rid, userId)
                                                    }
                                                }})
                                        }
                                        helper.findViewById<TextView>(R.id.tvLookDetile).setOnClickListener {
                                            val intent = Intent(this@RelevanceActivity, RelevanceInfoActivity::class.java)
                                            // RelevanceInfoActivity receives the row's rid under
                                            // the extra key "rid".
                                            intent.putExtra("rid", item.rid)
                                            startActivity(intent)
                                        }
                                    }
                                    findViewById<RecyclerView>(R.id.rvList).adapter = adapter
                                    // Called right after a fresh adapter is attached, so it only
                                    // forces a redraw.
                                    adapter!!.notifyDataSetChanged()
                                }
                                2 -> {
                                    // Type 2 stores mainInfo's rid and mainPhone for the
                                    // lyRelevance removal dialog, then shows the masked phone in
                                    // the linked-to hint.
                                    rid = response.body().result!!.mainInfo!!.rid
                                    phoneMain = response.body().result!!.mainInfo!!.mainPhone
                                    findViewById<LinearLayout>(R.id.lyListItem).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.lyAffiliateHint).visibility = View.VISIBLE
                                    findViewById<ScrollView>(R.id.ivScroll).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvAffiliateByPhone).setText("您已与 ${MyUtils.phoneToType344(response.body().result!!.mainInfo!!.mainPhone)} 进行关联")
                                    // In this state the bottom button's label becomes remove link,
                                    // matching onClick's type-2 branch.
                                    findViewById<TextView>(R.id.tvRelevanceHint).setText("解除关联")
                                }
                            }
                        } else {
                            // For example, a non-success code with msg text shows that text, and
                            // type and all views keep their previous state.
                            showToast(response.body().msg)
                        }
                    }

                    // Fills the screen from the copy stored under cacheKey "RelationModel", with
                    // the same branches for type as onSuccess; here the amounts carry no "￥", the
                    // detail link does nothing and ivRight stays as it is.
                    override fun onCacheSuccess(response: Response<RelationModel>?) {
                        super.onCacheSuccess(response)
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            // type is updated from cached data too, so a tap before the network
                            // reply follows the cached state.
                            type = response.body().result!!.type
                            when (response.body().result!!.type) {
                                0 -> {
                                    findViewById<LinearLayout>(R.id.lyListItem).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.lyAffiliateHint).visibility = View.GONE
                                    findViewById<TextView>(R.id.tvRelevanceHint).setText("添加关联账号")
                                    findViewById<ScrollView>(R.id.ivScroll).visibility = View.VISIBLE
                                }
                                1 -> {
                                    findViewById<LinearLayout>(R.id.lyListItem).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.lyAffiliateHint).visibility = View.GONE
                                    findViewById<ScrollView>(R.id.ivScroll).visibility = View.GONE
                                    findViewById<TextView>(R.id.tvRelevanceHint).setText("新增关联账号")
                                    findViewById<TextView>(R.id.tvOrderAllCount).setText(response.body().result!!.relation!!.orderCount)
                                    findViewById<TextView>(R.id.tvOrderAllMoeny).setText(response.body().result!!.relation!!.moneySum)
                                    result.clear()
                                    // The same clear-then-replace order as onSuccess applies, so
                                    // an adapter built from the cache loses its rows before the
                                    // new adapter is attached.
                                    result = response.body().result!!.relation!!.list as ArrayList<RelationModel.RelationList>
                                    adapter = BaseAdapter(R.layout.layout_relevancelist_item, result) { helper, item ->
                                        helper.findViewById<TextView>(R.id.tvPhone).setText(MyUtils.phoneToType344(item.phone))
                                        helper.findViewById<TextView>(R.id.tvOrderCount).setText("累计运单：${item.weekOrderNum}")
                                        helper.findViewById<TextView>(R.id.tvAddupMoney).setText("累计消费：${item.weekOrderMoney}")
                                        helper.findViewById<TextView>(R.id.tvRelieve).setOnClickListener {
                                            DialogUtils.showDialogDefault("确认解除与 ${item.phone}  的关联吗？", "确认", "取消", this@RelevanceActivity, ReminderDialog.OnReminderClickListener { if (it != null) {
                                                    when (it.id) {
                                                        // Removing a link from a cached row still sends a
                                                        // live request with the item's rid.
                                                        R.id.dialog_ok -> relieveRelation(item.rid, userId)
                                                    }
                                                }})
                                        }
                                        helper.findViewById<TextView>(R.id.tvLookDetile).setOnClickListener {
                                        }
                                    }
                                    findViewById<RecyclerView>(R.id.rvList).adapter = adapter
                                    adapter!!.notifyDataSetChanged()
                                }
                                2 -> {
                                    rid = response.body().result!!.mainInfo!!.rid
                                    phoneMain = response.body().result!!.mainInfo!!.mainPhone
                                    findViewById<LinearLayout>(R.id.lyListItem).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.lyAffiliateHint).visibility = View.VISIBLE
                                    findViewById<ScrollView>(R.id.ivScroll).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvAffiliateByPhone).setText("您已与 ${MyUtils.phoneToType344(response.body().result!!.mainInfo!!.mainPhone)} 进行关联")
                                    findViewById<TextView>(R.id.tvRelevanceHint).setText("解除关联")
                                }
                            }
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<RelationModel>?) {
                        super.onError(response)
                        // On a network or parse error, only a generic toast appears. type, result
                        // and the views keep whatever an earlier response set.
                        showOkgoErrToast()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Runs after either success or error, closing the dialog opened in
                        // onStart.
                        mLoading!!.dismiss()
                    }
                })
    }

    /** 解除账号关联 */
    private fun relieveRelation(rid: String, userId: String) {
        // NO_CACHE keeps this response out of the cache, unlike getMyRelation, which stores its
        // result under a cache key.
        OkGo.post<NullDataModel>("${DefaultConfig.HOST}shipper/relieveRelation")
                .cacheMode(CacheMode.NO_CACHE)
                .params("rid", rid)
                .params("userId", userId)
                .execute(object : JsonCallBack<NullDataModel>(NullDataModel::class.java) {
                    override fun onStart(request: Request<NullDataModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        // Shares mLoading with getMyRelation. The reload on success shows the
                        // dialog again after this call dismisses it.
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<NullDataModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            // Reloading is the only way the screen learns the new state. The next
                            // response resets type, result, rid and phoneMain as its branches
                            // allow.
                            getMyRelation(userId)
                        } else {
                            // A failed removal leaves the screen as it is and shows only the
                            // server message.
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
     * MAIN thread mode delivers the message on the UI thread, so initData and finish can touch
     * views and the activity directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: String) {
        // Plain String events are compared against EventBusMsg constants. Other strings are
        // ignored.
        if (msg == EventBusMsg.LOGINSUCCES) {
            // After login succeeds, the cached user record is re-read and the relation list is
            // fetched for the new userId.
            initData()
        } else if (msg == EventBusMsg.LOGINNOFINISH) {
            // Closes this screen when login was left unfinished, since the page needs a userId.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops further EventBus messages from reaching this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
