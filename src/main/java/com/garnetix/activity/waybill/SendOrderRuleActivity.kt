/*
 * Shows the static layout_sendorderrule page and closes itself when the ivFinsh view is tapped,
 * returning to the screen beneath.
 */
package com.garnetix.activity.waybill

import android.os.Bundle
import android.widget.ImageView

import com.garnetix.R
import com.garnetix.base.BaseActivity

class SendOrderRuleActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_sendorderrule)
        findViewById<ImageView>(R.id.ivFinsh).setOnClickListener {
            finish()
        }
    }
}
