/*
 * Shows a hint screen with a back arrow, a fixed title and HTML-formatted text from a string
 * resource; tapping the link text opens RelevanceActivity.
 */
package com.garnetix.activity.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html

import com.garnetix.R
import com.garnetix.base.BaseActivity
import com.garnetix.utils.statusbar.StatusBarUtil
import kotlinx.android.synthetic.main.layout_relevancehint.*

/**
 * 关联提示页面
 */
class RelevanceHintActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The status bar colour matches the page background and is set before the layout is
        // inflated.
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        setContentView(R.layout.layout_relevancehint)

        initView()
    }

    private fun initView() {
        ivLeft.setImageResource(R.mipmap.ic_back)
        tvTitle.text = "满6送券"

        ivLeft.setOnClickListener { finish() }

        // Html.fromHtml renders the markup in string resource text_105 as styled text.
        tvHint.text = Html.fromHtml(resources.getString(R.string.text_105))

        tvRelevanceHint.setOnClickListener { //点 去关联 事件
            var intent = Intent(this@RelevanceHintActivity, RelevanceActivity::class.java)
            startActivity(intent)
            // Finishing here removes the hint screen, so back from RelevanceActivity does not
            // return to it.
            finish()
        }
    }
}
