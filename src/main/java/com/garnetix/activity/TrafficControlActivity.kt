/*
 * Shows HTML passed in the "content" extra as styled text, and closes when tvNow is tapped.
 */
package com.garnetix.activity

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.garnetix.R
import com.garnetix.base.BaseActivity

class TrafficControlActivity : BaseActivity()  {

    var content: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_trafficcontrolactivity)

        // The extra must be present, because content is a non-null String.
        content =  intent.getStringExtra("content")

        // Html.fromHtml turns markup into styled text; for example, <b>x</b> shows x in bold.
        findViewById<TextView>(R.id.tvContent).text = Html.fromHtml(content)


        findViewById<TextView>(R.id.tvNow).setOnClickListener {
            finish()
        }
    }
}
