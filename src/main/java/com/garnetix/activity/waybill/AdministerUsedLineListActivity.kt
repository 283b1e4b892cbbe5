/*
 * Shows the logged-in user's saved routes in a list and lets them add, edit or delete one. On
 * create the activity registers with EventBus and wires its views. If a user is logged in, it
 * reads the cached user id and calls autoRefresh, whose refresh listener posts getUserRoute.
 * Otherwise it opens LoginActivity and waits for a login event. Each successful response builds a
 * new adapter that calls back into onEdit and onDelete by position. A delete posts
 * REFRESHMAINUSEDLINE, which this activity also receives, so the list is fetched again.
 */
package com.garnetix.activity.waybill

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.garnetix.R
import com.garnetix.activity.user.LoginActivity
import com.garnetix.adapter.AdministerusedLineListAdapter
import com.garnetix.base.BaseActivity
import com.garnetix.callback.AdministerusedLineAdapterClick
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.config.EventBusMsg
import com.garnetix.config.NullDataModel
import com.garnetix.model.MainLineListModel
import com.garnetix.model.UserInfoModel
import com.garnetix.model.UserRouteModel
import com.garnetix.utils.DialogUtils
import com.garnetix.utils.MyUtils
import com.garnetix.view.ReminderDialog
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheEntity
import com.lzy.okgo.db.CacheManager
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.layout_administerusedlinelist.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity is passed to the adapter as its AdministerusedLineAdapterClick callback, so the
 * adapter's edit and delete taps arrive here as row positions.
 */
class AdministerUsedLineListActivity : BaseActivity(), AdministerusedLineAdapterClick ,View.OnClickListener{
    var lineAdapter: AdministerusedLineListAdapter ?=null
    /**
     * Holds the last response from onSuccess only, not from onCacheSuccess; onEdit and onDelete
     * index its result by adapter position, so it must match the rows on screen.
     */
    var userRoutModel: UserRouteModel ?=null
    var userinfo: CacheEntity<UserInfoModel>?=null
    /**
     * One instance is reused; each onEdit overwrites its datas before sending it to the editor.
     */
    var mainLineListModel : MainLineListModel = MainLineListModel()
    /**
     * Stays empty until initData reads the cached user; refresh, add and delete all send this
     * value.
     */
    var userId :String =""
    override fun onCreate(savedInstanceState: Bundle?)  {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_administerusedlinelist)
        // Registration comes before the login check so that a LOGINSUCCES event posted while
        // LoginActivity is on top still reaches this screen; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        initView()
        if (MyUtils.checkUserLogin()){
            initData()
        }else{
            var intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }
    }


    /**
     * Handlers run on the main thread because every branch touches views or the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        // Kotlin == on strings compares contents, so any equal string posted to EventBus triggers
        // these branches.
        if(event== EventBusMsg.REFRESHMAINUSEDLINE){
            getUserRoute(userId)
        }else if(event== EventBusMsg.LOGINSUCCES){
            initData()
        }else if(event== EventBusMsg.LOGINNOFINISH){
            finish()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initView(){
        tvTitle.text=resources.getText(R.string.text_092)
        ivLeft.setImageResource(R.mipmap.ic_back)
        ivLeft.setOnClickListener(this)
        lyAddLine.setOnClickListener(this)

        refreshLayout.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshlayout: RefreshLayout) {
                getUserRoute(userId)
            }

        })
        // Load-more is ended at once because getUserRoute always fetches the whole list; there are
        // no pages.
        refreshLayout.setOnLoadmoreListener(object :OnLoadmoreListener{
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                refreshLayout.finishLoadmore()
            }
        })
    }

    // Reads the logged-in user from the OkGo cache, then starts loading the routes
    private fun initData() {
        // Unchecked cast of the cached login entry; the cast throws if the entry is missing, and
        // the !! below throws if its result is missing.
        userinfo = CacheManager.getInstance()["UserInfoModel"] as CacheEntity<UserInfoModel>
        var result = userinfo!!.data.result

        userId = result!!.userId
        // The first fetch goes through the refresh layout, so its animation shows; the refresh
        // listener then calls getUserRoute.
        refreshLayout.autoRefresh()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivLeft -> {
                finish()
            }
            R.id.lyAddLine -> {
                // Type 0 opens the editor for a new route; onEdit passes type 1 with the route's
                // id, name and addresses.
                var intent = Intent(this@AdministerUsedLineListActivity, EditUsedLineActivity::class.java)
                intent.putExtra("userId", userId)
                intent.putExtra("type",0)
                startActivity(intent)
            }
        }
    }

    override fun onDelete(position: Int) {
        DialogUtils.showDialogDefault("确定删除此路线吗",
                "确认", "取消",
                this@AdministerUsedLineListActivity, object : ReminderDialog.OnReminderClickListener {
            override fun onReminderClick(v: View?) {
                // Only the dialog_ok button deletes; any other click does nothing here.
                if (v == null) {
                    return
                }
                when (v.id) {
                    R.id.dialog_ok -> {
                        // The position is read when the confirm button is clicked; for example,
                        // position 2 deletes the route whose urId is at result[2] in
                        // userRoutModel.
                        delUserRoute(userId, userRoutModel!!.result!!.get(position).urId)
                    }
                }
            }
        })
    }

    override fun onEdit(position: Int) {
        // Editing position 1 copies result[1].addresses into the shared model, then sends
        // result[1].urId and urName as separate extras.
        mainLineListModel.datas= userRoutModel!!.result!!.get(position).addresses
        var intent = Intent(this@AdministerUsedLineListActivity, EditUsedLineActivity::class.java)
        intent.putExtra("userId", userId)
        intent.putExtra("type",1)
        intent.putExtra("urId",userRoutModel!!.result!!.get(position).urId)
        intent.putExtra("urName",userRoutModel!!.result!!.get(position).urName)
        intent.putExtra("mainLineListModel",mainLineListModel)
        startActivity(intent)
    }

    /**
     * The parameter shadows the field of the same name; callers pass the field.
     */
    private fun getUserRoute(userId:String){
        OkGo.post<UserRouteModel>(DefaultConfig.HOST + "getUserRoute")
                .params("userId",userId)
                .execute(object :JsonCallBack<UserRouteModel>(UserRouteModel::class.java) {
                    // The loading dialog shown here is dismissed in onFinish, which also ends the
                    // pull-to-refresh animation.
                    override fun onStart(request: Request<UserRouteModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<UserRouteModel>?) {
                        // The response body is forced non-null; a code that MyUtils.isSucceed
                        // rejects shows the server's msg and leaves the list unchanged.
                        if(MyUtils.isSucceed(response!!.body().code)){
                            // tvHint is shown only when the server returns an empty result list; a
                            // null result throws here.
                            if(response.body().result!!.isNotEmpty()){
                                tvHint.visibility=View.GONE
                            }else{
                                tvHint.visibility=View.VISIBLE
                            }
                            userRoutModel=response.body()
                            // A new adapter replaces the old one on each load instead of updating
                            // it in place.
                            lineAdapter= AdministerusedLineListAdapter(this@AdministerUsedLineListActivity, response.body(), this@AdministerUsedLineListActivity)
                            lvList.adapter=lineAdapter
                        }else{
                            showToast(response.body().msg)
                        }
                    }

                    // This branch renders a cached response the same way but does not store it in
                    // userRoutModel.
                    override fun onCacheSuccess(response: Response<UserRouteModel>?) {
                        super.onCacheSuccess(response)
                        if(MyUtils.isSucceed(response!!.body().code)){
                            if(response.body().result!!.isNotEmpty()){
                                tvHint.visibility=View.GONE
                            }else{
                                tvHint.visibility=View.VISIBLE
                            }
                            lineAdapter= AdministerusedLineListAdapter(this@AdministerUsedLineListActivity, response.body(), this@AdministerUsedLineListActivity)
                            lvList.adapter=lineAdapter
                        }else{
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<UserRouteModel>?) {
                        super.onError(response)
                        // onFinish still follows this, so the loading dialog and refresh animation
                        // are cleared on failure too.
                        showOkgoErrToast()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        mLoading!!.dismiss()
                        refreshLayout.finishRefresh()
                    }
                })
    }

    private fun delUserRoute(userId:String,urId:String){
        // The request is tagged with this activity, unlike getUserRoute.
        OkGo.post<NullDataModel>(DefaultConfig.HOST + "delUserRoute")
                .tag(this)
                .params("userId",userId)
                .params("urId",urId)
                .execute(object :JsonCallBack<NullDataModel>(NullDataModel::class.java) {
                    override fun onStart(request: Request<NullDataModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<NullDataModel>?) {
                        if(MyUtils.isSucceed(response!!.body().code)){
                            // After a successful delete this list and home's routes are fetched
                            // again from the server rather than dropping the row locally.
                            EventBus.getDefault().post(EventBusMsg.REFRESHMAINUSEDLINE)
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
                        // No finishRefresh here, because a delete starts from the dialog, not from
                        // a pull.
                        mLoading!!.dismiss()
                    }
                })
    }
}
