/*
 * Shows a message from the caller with confirm and cancel texts chosen by the style extra, and
 * routes the confirm tap to payment, order details or recharge. onCreate reads the extras before
 * initView wires the clicks and initData fills the texts. Style 1 hides the cancel side, and
 * styles 3 and 4 behave alike.
 */
package com.garnetix.activity.waybill

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.garnetix.R
import com.garnetix.activity.user.RechargeMoneyActivity
import com.garnetix.base.BaseActivity

class SendOrderCheckStyleActivity : BaseActivity(), View.OnClickListener {
    var style = 0
    var trueString = ""
    var falseString = ""
    var contentString = ""
    var orderId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_sendordercheckstyle)
        style = intent.getIntExtra("style", 0)
        // contentString and orderId are required; a missing extra throws here.
        contentString = intent.getStringExtra("contentString")!!
        orderId = intent.getStringExtra("orderId")!!
        initView()
        initData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvSendOrderRule).setOnClickListener(this)
        findViewById<TextView>(R.id.tvFalse).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTrue).setOnClickListener(this)
    }

    private fun initData() {
        findViewById<TextView>(R.id.tvContent).text = contentString
        // A style outside 1 to 4 leaves both button texts empty and gives the confirm tap no
        // action in onClick.
        when (style) {
            1 -> {
                trueString = "去支付"
                findViewById<TextView>(R.id.tvFalse).visibility = View.GONE
                findViewById<View>(R.id.viewHint).visibility = View.GONE
            }
            2 -> {
                trueString = "查看派单详情"
                falseString = "取消"
            }
            3 -> {
                trueString = "去充值"
                falseString = "暂不充值"
            }
            4 -> {
                trueString = "去充值"
                falseString = "暂不充值"
            }

        }
        findViewById<TextView>(R.id.tvFalse).text = falseString
        findViewById<TextView>(R.id.tvTrue).text = trueString
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Opens the rules page and closes this screen, so Back from there skips it.
            R.id.tvSendOrderRule -> {
                val intent = Intent(this, SendOrderRuleActivity::class.java)
                startActivity(intent)
                finish()
            }
            R.id.tvFalse -> {
                finish()
            }
            // Confirm starts the next screen without calling finish, so this screen stays
            // underneath; only orderId is passed on, and recharge gets nothing.
            R.id.tvTrue -> {
                when (style) {
                    1 -> {
                        val intent = Intent(this, PayWayBillActivity::class.java)
                        intent.putExtra("orderId", orderId)
                        startActivity(intent)
                    }
                    2 -> {
                        val intent = Intent(this, WayBillInfoDetileActivity::class.java)
                        intent.putExtra("orderId", orderId)
                        startActivity(intent)
                    }
                    3 -> {
                        val intent = Intent(this, RechargeMoneyActivity::class.java)
                        startActivity(intent)
                    }
                    4 -> {
                        val intent = Intent(this, RechargeMoneyActivity::class.java)
                        startActivity(intent)
                    }
                }

            }
        }
    }
}
