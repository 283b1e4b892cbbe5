/*
 * Lets the user build or edit a saved route made of an origin, optional waypoints and a
 * destination, then sends it to the server. The route points sit in one list, reachable as both
 * mainLines and mainLineListModel.datas, and the list adapter is built from that model. Add,
 * delete and edit actions change the list and then call notifyDataSetChanged. Tapping a row opens
 * EditWayBillLineActivity with that point's position, and onActivityResult puts the returned point
 * back at the same position. Saving checks the name and points, turns the list into JSON with
 * Gson, and posts it to addUserRoute or updateUserRoute; on success it posts a refresh event over
 * EventBus and closes the screen.
 */
package com.garnetix.activity.waybill

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.garnetix.R
import com.garnetix.adapter.UsedLineAdapter
import com.garnetix.base.BaseActivity
import com.garnetix.callback.JsonCallBack
import com.garnetix.callback.LineClickInterFace
import com.garnetix.config.DefaultConfig
import com.garnetix.config.EventBusMsg
import com.garnetix.config.NullDataModel
import com.garnetix.model.MainLineListModel
import com.garnetix.utils.DialogUtils
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.garnetix.view.NoScrollListView
import com.garnetix.view.ReminderDialog
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import org.greenrobot.eventbus.EventBus

class EditUsedLineActivity : BaseActivity(), View.OnClickListener, LineClickInterFace {

    /**
     * Created in initData; the click handlers and callbacks use it with !!, so they rely on
     * initData having run during onCreate.
     */
    var adapter: UsedLineAdapter? = null
    /**
     * Mode taken from the launching intent: 0 starts a blank route, 1 edits an existing route with
     * urId and urName, 2 loads points from the intent without a name; only 1 saves through
     * updateUserRoute.
     */
    var type = 0
    /**
     * Ordered route points: index 0 is the origin, the last index is the destination, and anything
     * in between is a waypoint. After initData this and mainLineListModel.datas refer to the same
     * list, and later edits assign datas again to keep them aligned.
     */
    var mainLines: ArrayList<MainLineListModel.MainLine> = ArrayList()
    var mainLineListModel: MainLineListModel = MainLineListModel()
    var userId: String = ""
    /**
     * Server id of the route being edited; it is set only for type 1 and sent only with
     * updateUserRoute.
     */
    var urId: String = ""
    var urName: String = ""

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivLeft -> {
                finish()
            }
            // Clearing the text also fires afterTextChanged, which hides the icon as well.
            R.id.ivClearLineName -> {
                findViewById<ImageView>(R.id.ivClearLineName).visibility = View.INVISIBLE
                findViewById<EditText>(R.id.editLineName).setText("")
            }
            R.id.lyAddLinePoint -> {
                //添加途经点  最多添加2个
                if (mainLines.size < 4) {
                    val mainLine = MainLineListModel.MainLine()
                    // Inserts before the last element so the destination stays last: [origin,
                    // destination] of size 2 becomes [origin, new, destination]. The second tap
                    // brings the size to 4, and a third tap shows the dialog instead, so there are
                    // at most two waypoints.
                    mainLines.add(mainLines.size - 1, mainLine)
                    mainLineListModel.datas = mainLines
                    adapter!!.notifyDataSetChanged()
                } else {
                    DialogUtils.showDialogDefault("最多可以添加2个配送途经点", "我知道了", "", this,
                            ReminderDialog.OnReminderClickListener { view ->
                                view?.id
                            })
                }
            }
            R.id.btnAddLine -> {
                //保存线路
                val addressesStr = Gson().toJson(mainLines)
                // The point list is already serialized above, before any check; that JSON is sent
                // only if every check below passes.
                val urname = findViewById<EditText>(R.id.editLineName).text.toString()
                if (TextUtils.isEmpty(urname)) {
                    showToast("请输入线路名称")
                    return
                } else {
                    // The checks run in a fixed order on every pass, so a missing origin latitude,
                    // origin phone or destination longitude is reported before any waypoint. The
                    // first check that fails shows its toast and returns without sending. With
                    // [origin, waypoint, destination] all filled except the waypoint longitude,
                    // the loop reaches i = 1 and shows the waypoint message.
                    for (i in 0 until mainLines.size) {
                        if (TextUtils.isEmpty(mainLines[0].latitude)) {
                            showToast("请输入始发地")
                            return
                        } else if (TextUtils.isEmpty(mainLines.get(0).phone)) {
                            showToast("请输入发货人联系电话")
                            return
                        } else if (TextUtils.isEmpty(mainLines.get(mainLines.size - 1).longitude)) {
                            showToast("请输入目的地")
                            return
                        } else if (TextUtils.isEmpty(mainLines.get(i).longitude)) {
                            showToast("请输入途经点")
                            return
                        }
                    }
                    // Type 2 takes the else branch, so a route loaded from the intent without a
                    // urId is saved as a new route.
                    if (type == 1) {
                        updateUserRoute(userId, urId, addressesStr, urname)
                    } else {
                        addUserRoute(userId, addressesStr, urname)
                    }

                }

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_editusedline)
        // userId and type must be read before initView and initData, because both branch on type.
        userId = intent.getStringExtra("userId")
        type = intent.getIntExtra("type", 0)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClearLineName).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lyAddLinePoint).setOnClickListener(this)
        findViewById<Button>(R.id.btnAddLine).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivLeft).background = resources.getDrawable(R.mipmap.ic_back)
        // Any type other than 0 gets the string resource title, including type 2.
        if (type == 0) {
            findViewById<TextView>(R.id.tvTitle).text = "新增常用路线"
        } else {
            findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.text_089)

        }
        findViewById<EditText>(R.id.editLineName).addTextChangedListener(object : TextWatcher {
            internal lateinit var temp: CharSequence
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                temp = charSequence
            }

            override fun afterTextChanged(editable: Editable) {
                // the clear icon follows the current text, not the text before the change
                if (editable.isNotEmpty()) {
                    findViewById<ImageView>(R.id.ivClearLineName).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.ivClearLineName).visibility = View.INVISIBLE
                }
            }
        })
        val lvList = findViewById<NoScrollListView>(R.id.lvList)
        lvList.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // "type" carries the position of the edited point
                val intent = Intent(this@EditUsedLineActivity, EditWayBillLineActivity::class.java)
                // The editor must return this same position under "type" with resultCode 200 for
                // onActivityResult to replace the point.
                intent.putExtra("type", position)
                intent.putExtra("mainline", mainLineListModel.datas!![position])
                startActivityForResult(intent, 200)
            }
        })
    }

    private fun initData() {
        // Type 0 seeds two blank points, so a new route always starts with an origin row and a
        // destination row.
        if (type == 0) {
            val mainLine1 = MainLineListModel.MainLine()
            val mainLine2 = MainLineListModel.MainLine()
            mainLines.add(mainLine1)
            mainLines.add(mainLine2)
            mainLineListModel.datas = mainLines
        } else if (type == 1) {
            urName = intent.getStringExtra("urName")
            urId = intent.getStringExtra("urId")
            mainLineListModel = intent.getSerializableExtra("mainLineListModel") as MainLineListModel
            // The cast reuses the deserialized list itself, so from here on mainLines and
            // mainLineListModel.datas are one list.
            mainLines = mainLineListModel.datas as ArrayList<MainLineListModel.MainLine>
            findViewById<EditText>(R.id.editLineName).setText(urName)
        } else if (type == 2) {
            mainLineListModel = intent.getSerializableExtra("mainLineListModel") as MainLineListModel
            mainLines = mainLineListModel.datas as ArrayList<MainLineListModel.MainLine>

        }
        // The activity is passed as the LineClickInterFace, which is how delete taps from the rows
        // reach deleteclick.
        adapter = UsedLineAdapter(mainLineListModel, this, this)
        findViewById<NoScrollListView>(R.id.lvList).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This branches on resultCode, not requestCode. Only resultCode 200 with non-null data
        // changes the list; any other result leaves it as it was.
        when (resultCode) {
            200 -> {

                if (data != null) {
                    // If the extra is missing, the position defaults to 1, the first slot after
                    // the origin.
                    val position = data.getIntExtra("type", 1)
                    val mainline = data.getSerializableExtra("mainline") as MainLineListModel.MainLine
                    // Removing and then adding at the same index replaces the point in place and
                    // keeps the list length: [A, B, C] with position 1 becomes [A, new, C].
                    mainLines.removeAt(position)
                    mainLines.add(position, mainline)
                    mainLineListModel.datas = mainLines
                    adapter!!.notifyDataSetChanged()
                }
            }
            else -> {

            }
        }
    }

    override fun addclick(position: Int) {

    }

    /**
     * The wording depends on whether the tapped index is the last one, which holds the
     * destination; every other position gets the waypoint wording. The point is removed only when
     * the confirm button is pressed, using the position captured when the row was tapped.
     */
    override fun deleteclick(position: Int) {
        var message = ""
        if (position == mainLines.size - 1) {
            message = "确认删除目的地信息吗?"
        } else {
            message = "确定删除途经点信息吗?"
        }
        DialogUtils.showDialogDefault(message, "确认", "取消", this,
                ReminderDialog.OnReminderClickListener { view ->
                    when (view?.id) {
                        R.id.dialog_ok -> {
                            mainLines.removeAt(position)
                            mainLineListModel.datas = mainLines
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                })
    }

    /**
     * Posts a new route with caching turned off. The loading dialog is shown in onStart and
     * dismissed in onFinish, so it closes after both success and error.
     */
    private fun addUserRoute(userId: String, addressesStr: String, urName: String) {
        OkGo.post<NullDataModel>(DefaultConfig.HOST + "addUserRoute").cacheMode(CacheMode.NO_CACHE)
                .params("userId", userId)
                .params("addressesStr", addressesStr)
                .params("urName", urName)
                .execute(object : JsonCallBack<NullDataModel>(NullDataModel::class.java) {
                    override fun onStart(request: Request<NullDataModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<NullDataModel>?) {
                        // A delivered response can still carry a server-side failure; the body
                        // code decides. On failure the server's msg is shown and the screen stays
                        // open so the user can try again.
                        if (!MyUtils.isSucceed(response!!.body().code)) {
                            showToast(response.body().msg)
                        } else {
                            // The refresh event is posted before finish so listeners can reload
                            // their route list.
                            EventBus.getDefault().post(EventBusMsg.REFRESHMAINUSEDLINE)
                            finish()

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
     * Same flow as addUserRoute, but it also sends urId so the server updates the existing route
     * instead of creating a new one.
     */
    private fun updateUserRoute(userId: String, urId: String, addressesStr: String, urName: String) {
        OkGo.post<NullDataModel>(DefaultConfig.HOST + "updateUserRoute").cacheMode(CacheMode.NO_CACHE)
                .params("userId", userId)
                .params("urId", urId)
                .params("addressesStr", addressesStr)
                .params("urName", urName)
                .execute(object : JsonCallBack<NullDataModel>(NullDataModel::class.java) {
                    override fun onStart(request: Request<NullDataModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<NullDataModel>?) {
                        if (!MyUtils.isSucceed(response!!.body().code)) {
                            showToast(response.body().msg)
                        } else {
                            EventBus.getDefault().post(EventBusMsg.REFRESHMAINUSEDLINE)
                            finish()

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

}
