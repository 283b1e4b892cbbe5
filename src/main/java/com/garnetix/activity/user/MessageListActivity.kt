/*
 * Shows the messages of the user whose id arrives in the "userId" intent extra, one page at a
 * time, in a pull-to-refresh list. Pull-to-refresh and load-more both call getMyMessage, which
 * appends each page the server returns to the shared result list and then puts a new adapter on
 * the RecyclerView. Each row is laid out by its type and, for relation requests, by its status.
 * Agreeing to or refusing a relation posts to the server and, on success, clears result, resets
 * page to 1 and reloads, so the changed status shows.
 */
package com.garnetix.activity.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.View

import com.garnetix.R
import com.garnetix.activity.waybill.WayBillInfoDetileActivity
import com.garnetix.base.BaseActivity
import com.garnetix.base.BaseAdapter
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.config.EventBusMsg
import com.garnetix.config.NullDataModel
import com.garnetix.model.MessageModel
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import java.util.ArrayList

import kotlinx.android.synthetic.main.layout_messagelist.*
import kotlinx.android.synthetic.main.layout_messagelist_item.view.*

import org.greenrobot.eventbus.EventBus

/**
 * 消息列表界面
 * 分页
 */
class MessageListActivity : BaseActivity() {

    /**
     * Replaced by a new adapter after each successful page load; all of them wrap the same result
     * list.
     */
    var adapter: BaseAdapter<MessageModel.MessageInfo>? = null
    /**
     * Sent with every request and passed on to the screens opened from a row.
     */
    var userId = ""
    var page = 1
    var pageSize = 10
    /**
     * Backing list for every adapter instance. Each page is appended to it, and it is cleared
     * before any reload from page 1, so clearing must come first or rows would repeat.
     */
    var result = ArrayList<MessageModel.MessageInfo>()
    /**
     * Scratch value rewritten by each row bind, so afterwards it holds only the label of the row
     * bound last.
     */
    var date = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this,Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_messagelist)
        // Posted when the screen opens, so any subscriber to HIDEMAINMESSAGEHINT reacts as soon as
        // the list is shown.
        EventBus.getDefault().post(EventBusMsg.HIDEMAINMESSAGEHINT)
        tvTitle.text = "消息列表"
        ivLeft.setImageResource(R.mipmap.ic_back)
        ivLeft.setOnClickListener {
            finish()
        }
        // This extra is required; every request and every screen opened from a row uses this
        // value.
        userId = intent.getStringExtra("userId")
        val manager = LinearLayoutManager(this)
        rvList.layoutManager = manager

        refreshLayout.autoRefresh()

        // Old rows are removed and the adapter is told before the request goes out, so stale
        // messages disappear at once.
        refreshLayout.setOnRefreshListener {
            result.clear()
            rvList.adapter?.notifyDataSetChanged()
            // The header closes after 2000 ms whether or not the request has finished or failed.
            refreshLayout.finishRefresh(2000)
            page = 1
            getMyMessage(userId,page,pageSize)
        }

        refreshLayout.setOnLoadmoreListener {
            refreshLayout.finishLoadmore(2000)
            // The next page is asked for; page advances to it only when it arrives, so a failed
            // load-more asks for the same page again.
            getMyMessage(userId,page + 1,pageSize)
        }

    }

    /**
     * 获取消息列表
     */
    private fun getMyMessage(userId: String, page:Int, pageSize:Int){
        // Inside this function page and pageSize are the parameters, which shadow the fields of
        // the same names; the field page is written only through this@MessageListActivity.
        OkGo.post<MessageModel>(DefaultConfig.HOST + "shipper/getMyMessage")
                .cacheKey("MessageModel")
                .params("userId", userId)
                .params("page",page)
                .params("pageSize",pageSize)
                .execute(object : JsonCallBack<MessageModel>(MessageModel::class.java) {
                    override fun onStart(request: Request<MessageModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        // mLoading is shown here and dismissed in onFinish, which runs after both
                        // success and error.
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<MessageModel>?) {
                        // A body that MyUtils.isSucceed rejects leaves the list untouched and
                        // shows the server's msg.
                        if (MyUtils.isSucceed(response!!.body().code)){
                            // The field page is updated only once its page has arrived.
                            this@MessageListActivity.page = page
                            result.addAll(response.body().result!!)
                            // Checks the whole accumulated list, so an empty later page keeps the
                            // empty label hidden while earlier rows remain.
                            if (result.isEmpty()){
                                tvEmpy.visibility = View.VISIBLE
                            }else{
                                tvEmpy.visibility = View.GONE
                            }
                            // The bind first hides every optional section, because row views are
                            // reused and would otherwise keep sections from the message bound
                            // before.
                            adapter = BaseAdapter(R.layout.layout_messagelist_item,result, { view: View, item: MessageModel.MessageInfo ->
                                view.tvDefaultMsgContent.visibility = View.GONE
                                view.lyRelevance.visibility = View.GONE
                                view.lyOrderInfo.visibility = View.GONE
                                view.lyRelevanceBtn.visibility = View.GONE

                                // getTodayOrYesterday gives a day offset, and -2 to 2 become
                                // relative words plus HH:mm. item.time is divided by 1000 before
                                // formatting, so it is in milliseconds. A message from yesterday
                                // at 09:05 shows "昨天  09:05". Any other day shows yyyy-MM-dd
                                // HH:mm.
                                when (MyUtils.getTodayOrYesterday(item.time.toLong())){
                                    -2 -> date = "前天" + "  " + MyUtils.TimestampToDate((item.time.toLong() / 1000).toString(),"HH:mm")
                                    -1 -> date = "昨天" + "  " +  MyUtils.TimestampToDate((item.time.toLong() / 1000).toString(),"HH:mm")
                                    0 -> date = "今天" + "  " +  MyUtils.TimestampToDate((item.time.toLong() / 1000).toString(),"HH:mm")
                                    1 -> date = "明天" + "  " +  MyUtils.TimestampToDate((item.time.toLong() / 1000).toString(),"HH:mm")
                                    2 -> date = "后天" + "  " +  MyUtils.TimestampToDate((item.time.toLong() / 1000).toString(),"HH:mm")
                                    else -> date = MyUtils.TimestampToDate((item.time.toLong() / 1000).toString(),"yyyy-MM-dd HH:mm") + ""
                                }
                                view.tvTime.text = date
                                // The title is rendered as HTML, not as plain text.
                                view.tvTitle.text = Html.fromHtml(item.title)
                                // Type 5 shows use-car time and the start and end addresses; type
                                // 8 shows the relation request; 9 and 10 show the plain content.
                                // Any other type shows only the time and title.
                                when (item.type){
                                    5 -> {
                                        view.lyOrderInfo.visibility = View.VISIBLE
                                        view.tvUseCarTime.text = "${item.useCarTime} 用车"
                                        view.tvContent.text = item.startAddress
                                        view.tvContentEnd.text = item.endAddress
                                    }
                                    8 -> {
                                        view.lyRelevance.visibility = View.VISIBLE
                                        view.tvRelevanceMsgContent.text = item.content
                                        // Status 1 is still pending and shows the agree and refuse
                                        // buttons; statuses 2 and 3 hide them and show the outcome
                                        // text instead.
                                        when(item.status){
                                            1 -> {
                                                view.tvRelevanceStaues.visibility = View.GONE
                                                view.lyRelevanceBtn.visibility = View.VISIBLE
                                            }
                                            2 -> {
                                                view.tvRelevanceStaues.visibility = View.VISIBLE
                                                view.lyRelevanceBtn.visibility = View.GONE
                                                view.tvRelevanceStaues.text = "您已同意关联"
                                            }
                                            3 -> {
                                                view.tvRelevanceStaues.visibility = View.VISIBLE
                                                view.lyRelevanceBtn.visibility = View.GONE
                                                view.tvRelevanceStaues.text = "您已拒绝关联"
                                            }
                                        }
                                    }
                                    9 -> {
                                        view.tvDefaultMsgContent.visibility = View.VISIBLE
                                        view.tvDefaultMsgContent.text = item.content
                                    }
                                    10 -> {
                                        view.tvDefaultMsgContent.visibility = View.VISIBLE
                                        view.tvDefaultMsgContent.text = item.content
                                    }
                                }

                                // These listeners are set on every row, but lyRelevanceBtn is
                                // visible only on type 8 rows with status 1.
                                view.btnRelevanceNo.setOnClickListener {
                                    // needId is sent to the server as the relation id rid.
                                    refuseRelation(item.needId, userId)
                                }

                                view.btnRelevanceOk.setOnClickListener {
                                    agreeRelation(item.needId, userId)
                                }

                                // Each type opens its own detail screen: type 5 passes needId as
                                // orderId; types 9 and 10 open the coupon screen. Other types do
                                // nothing on tap.
                                view.lyLookDetile.setOnClickListener {
                                    when (item.type){
                                        5 -> {
                                            val intent = Intent(this@MessageListActivity, WayBillInfoDetileActivity::class.java)
                                            intent.putExtra("orderId",item.needId)
                                            intent.putExtra("userId",userId)
                                            startActivity(intent)
                                        }
                                        8 -> {
                                            val intent = Intent(this@MessageListActivity, RelevanceHintActivity::class.java)
                                            startActivity(intent)
                                        }
                                        9 -> {
                                            val intent = Intent(this@MessageListActivity, UserDiscountCouponActivity::class.java)
                                            intent.putExtra("userId", userId)
                                            startActivity(intent)
                                        }
                                        10 -> {
                                            val intent = Intent(this@MessageListActivity, UserDiscountCouponActivity::class.java)
                                            intent.putExtra("userId", userId)
                                            startActivity(intent)
                                        }
                                    }
                                }
                            })
                            rvList.adapter = adapter
                            adapter!!.notifyDataSetChanged()
                            // Checks only the rows of this response and the requested page, so the
                            // first page and empty pages never scroll.
                            if (!response.body().result!!.isEmpty() && page>1){
                                // For page 2 this scrolls to index (2 - 1) * 10 = 10, the first
                                // item of the page just appended.
                                rvList.scrollToPosition((page - 1) * pageSize)
                            }
                        }else{
                            showToast(response.body().msg)
                        }
                    }

                    // A cached response gets no handling of its own here beyond the base class, so
                    // the list is filled only in onSuccess.
                    override fun onCacheSuccess(response: Response<MessageModel>?) {
                        super.onCacheSuccess(response)
                    }

                    override fun onError(response: Response<MessageModel>?) {
                        super.onError(response)
                        // A failed request leaves result and page as they were, so the list keeps
                        // what it showed.
                        showOkgoErrToast()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        mLoading!!.dismiss()
                    }
                })
    }

    /**
     * 同意关联
     */
    fun agreeRelation(rid : String, userId : String){
        // The response is never cached, so the result of agreeing always comes from the server.
        OkGo.post<NullDataModel>(DefaultConfig.HOST + "shipper/agreeRelation")
                .cacheMode(CacheMode.NO_CACHE)
                .params("rid", rid)
                .params("userId", userId)
                .execute(object:JsonCallBack<NullDataModel>(NullDataModel::class.java){
                    override fun onStart(request: Request<NullDataModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<NullDataModel>?) {
                        // Only a successful code triggers the reload; otherwise the row keeps its
                        // buttons and the server's msg is shown.
                        if (MyUtils.isSucceed(response!!.body().code)){
                            // The list is cleared and reloaded from page 1 so the changed status
                            // appears.
                            result.clear()
                            rvList.adapter?.notifyDataSetChanged()
                            // page is reset before the call, though getMyMessage also writes it
                            // again when page 1 arrives.
                            page = 1
                            getMyMessage(userId, page, pageSize)
                        }else{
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
     * 拒绝关联
     */
    fun refuseRelation(rid : String, userId : String){
        // Does the same as agreeRelation, but posts to the refuse endpoint.
        OkGo.post<NullDataModel>(DefaultConfig.HOST + "shipper/refuseRelation")
                .cacheMode(CacheMode.NO_CACHE)
                .params("rid", rid)
                .params("userId", userId)
                .execute(object:JsonCallBack<NullDataModel>(NullDataModel::class.java){
                    override fun onStart(request: Request<NullDataModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<NullDataModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)){
                            // The list is cleared and reloaded from page 1, so the row shows its
                            // refused status.
                            result.clear()
                            rvList.adapter?.notifyDataSetChanged()
                            page = 1
                            getMyMessage(userId, page, pageSize)
                        }else{
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<NullDataModel>?) {
                        super.onError(response)
                        showOkgoErrToast()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Dismisses the loading dialog whether the refusal succeeded or failed.
                        mLoading!!.dismiss()
                    }
                })
    }
}
