/*
 * Shows the recharge-succeeded screen and returns the user to the wallet. EventBusMsg.PAYSUCCES is
 * posted once on create and once more on each of its three exits, so subscribers get it at least
 * twice per visit that leaves through one of them. The back arrow, the 完成 text and the hardware
 * back key all open UserWalletActivity with FLAG_ACTIVITY_CLEAR_TOP and finish this screen. Unlike
 * the failure screen, there is no exit that skips the wallet.
 */
package com.garnetix.activity.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.garnetix.R
import com.garnetix.base.BaseActivity
import com.garnetix.config.EventBusMsg
import com.garnetix.utils.statusbar.StatusBarUtil

import kotlinx.android.synthetic.main.layout_rechargemoneysucceshint.*

import org.greenrobot.eventbus.EventBus

class RechargeMoneySuccesHintActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_rechargemoneysucceshint)
        EventBus.getDefault().post(EventBusMsg.PAYSUCCES)
        tvRight.text = "完成"
        tvRight.setTextColor(resources.getColor(R.color.color_1488ff))
        ivLeft.setImageResource(R.mipmap.ic_back)
        ivLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                EventBus.getDefault().post(EventBusMsg.PAYSUCCES)
                val intent = Intent(this@RechargeMoneySuccesHintActivity, UserWalletActivity::class.java)
                // CLEAR_TOP removes whatever sits above an existing UserWalletActivity, this
                // screen included, rather than stacking another wallet on top.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            }

        })
        tvRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                EventBus.getDefault().post(EventBusMsg.PAYSUCCES)
                val intent = Intent(this@RechargeMoneySuccesHintActivity, UserWalletActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            }

        })
        tvTitle.text = "充值成功"
    }

    /**
     * Handles the back key exactly as the back arrow does, then still hands the event to the
     * superclass after finish().
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            //点击的是返回键
            KeyEvent.KEYCODE_BACK -> {
                EventBus.getDefault().post(EventBusMsg.PAYSUCCES)
                val intent = Intent(this, UserWalletActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
