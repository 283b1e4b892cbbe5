/*
 * Lists the agreement pages, and each of its three rows opens WebActivity with a "path" and a
 * "title" extra. Each path comes from AppApplication.initConfigModel.result, which has to be
 * loaded before any row is tapped, because the non-null assertion throws otherwise. The charge
 * standard and user agreement rows pass their configured address unchanged. The about-us row also
 * appends the app version and a device type to its address.
 */
package com.garnetix.activity.user

import garnetix.WebActivity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.garnetix.R
import com.garnetix.application.AppApplication
import com.garnetix.base.BaseActivity
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import kotlinx.android.synthetic.main.layout_correlationdeal.*

/**
 * 相关协议
 */
class CorrelationDealActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_correlationdeal)
        ivLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        ivLeft.setImageResource(R.mipmap.ic_back)
        tvTitle.setText("相关协议")
        lyChargestandard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(this@CorrelationDealActivity, WebActivity::class.java)
                // The value is read at tap time, not in onCreate, so a config loaded after this
                // screen opens is still used.
                intent.putExtra("path", AppApplication.initConfigModel.result!!.chargeClause)
                intent.putExtra("title", "收费标准")
                startActivity(intent)
            }

        })
        lyManage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(this@CorrelationDealActivity, WebActivity::class.java)
                intent.putExtra("path", AppApplication.initConfigModel.result!!.userAgreement)
                intent.putExtra("title", "用户协议")
                startActivity(intent)
            }

        })
        lyAboutUs.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val versionName = MyUtils.getVersionName(this@CorrelationDealActivity)
                var intent = Intent(this@CorrelationDealActivity, WebActivity::class.java)
                // The version and device type are added by plain concatenation. For example, a
                // base value of "X" and version 1.2.0 give "X?versionName=1.2.0&deviceType=1",
                // which assumes the base has no query string of its own.
                intent.putExtra("path", AppApplication.initConfigModel.result!!.shipperaboutus + "?versionName=" + versionName + "&deviceType=1")
                intent.putExtra("title", "关于我们")
                startActivity(intent)
            }

        })
    }
}
