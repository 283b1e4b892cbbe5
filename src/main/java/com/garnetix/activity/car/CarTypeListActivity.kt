/*
 * Shows a list of car types read from the OkGo cache and hands the tapped row back to the calling
 * screen. onCreate sets up the header and list listeners first, then loads the entry cached under
 * the key "CarTypeModel" and passes its data to CarTypeListAdapter. That entry must already be
 * cached before this screen opens, or the non-null assertion throws. Tapping a row returns result
 * code 100 with the row index and closes the screen, and the right header text opens a dialog
 * offering to dial a support number.
 */
package com.garnetix.activity.car

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import com.garnetix.R
import com.garnetix.adapter.CarTypeListAdapter
import com.garnetix.base.BaseActivity
import com.garnetix.model.CarTypeModel
import com.garnetix.utils.DialogUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.garnetix.view.ReminderDialog
import com.lzy.okgo.cache.CacheEntity
import com.lzy.okgo.db.CacheManager
import kotlinx.android.synthetic.main.activity_cartypelist.*

class CarTypeListActivity : BaseActivity(), View.OnClickListener {
    // Holds the cache entry read in onCreate. It stays null until then.
    var carTypeModel: CacheEntity<CarTypeModel>? = null
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivLeft -> finish()
            // The dialog's confirm button only opens the system dialer with the number filled in.
            // The user still has to place the call, and cancel or dismiss does nothing.
            R.id.tvRight -> DialogUtils.showDialogDefault("联系客服\n\n400-555-0100", "拨号", "取消", this, object : ReminderDialog.OnReminderClickListener {
                override fun onReminderClick(view: View?) {
                    when (view?.id) {
                        R.id.dialog_ok ->
                            // 调起拨号界面
                            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:4005550100")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.activity_cartypelist)
        initView()
        // The listeners are already attached by initView at this point, so only the adapter is
        // missing until initData runs.
        carTypeModel = CacheManager.getInstance().get("CarTypeModel", CarTypeModel::class.java)
        initData(carTypeModel!!.data)
    }

    private fun initView() {
        tvTitle.text = resources.getText(R.string.text_010)
        tvRight.text = resources.getText(R.string.text_011)
        tvRight.setTextColor(resources.getColor(R.color.color_1488ff))
        ivLeft.setImageResource(R.mipmap.ic_back)
        ivLeft.setOnClickListener(this)
        tvRight.setOnClickListener(this)
        lvList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                var intent = Intent()
                // The position is the index in the adapter's order, so the caller has to read the
                // same cached CarTypeModel to map it back to a car type.
                intent.putExtra("position", position)
                // The caller tells this result apart from others by code 100 and must read the
                // "position" extra from it.
                setResult(100, intent)
                finish()

            }

        }

    }

    private fun initData(model: CarTypeModel) {
        var adapter = CarTypeListAdapter(this,model)
        lvList.adapter=adapter
    }

    override fun onDestroy() {
        super.onDestroy()
    }


}
