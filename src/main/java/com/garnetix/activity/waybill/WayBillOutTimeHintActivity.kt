/*
 * Shows a notice built from layout_awaitwaybill whose dialog_ok button just closes the activity,
 * returning to the screen that launched it.
 */
package com.garnetix.activity.waybill

import android.os.Bundle
import android.widget.Button

import com.garnetix.R
import com.garnetix.base.BaseActivity

class WayBillOutTimeHintActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_awaitwaybill)
        initView()
    }


    /**
     *  控件初始化
     */
    private fun initView() {

        findViewById<Button>(R.id.dialog_ok).setOnClickListener {
            finish()
        }

    }


}
