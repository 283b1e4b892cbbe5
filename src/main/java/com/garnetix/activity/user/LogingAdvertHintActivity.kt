/*
 * Shows a hint screen whose OK button closes it and hands result code 100 back to the activity
 * that launched it.
 */
package com.garnetix.activity.user

import android.os.Bundle
import android.widget.TextView

import com.garnetix.R
import com.garnetix.base.BaseActivity

class LogingAdvertHintActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_loginadcerthint)
        findViewById<TextView>(R.id.tvOK).setOnClickListener {
            setResult(100)
            finish()
        }
    }
}
