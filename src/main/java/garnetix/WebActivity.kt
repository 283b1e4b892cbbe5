/*
 * Hosts a WebView whose URL, title and options come from the intent, with a back button and an
 * optional title bar. Share fields are read only when isShare is true. Links containing call_local
 * are intercepted: type 1 opens the dialer with the value parameter. All other links go back to
 * the WebView to load.
 */
package garnetix

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.garnetix.R
import com.garnetix.base.BaseActivity
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil

import kotlinx.android.synthetic.main.layout_web.*

class WebActivity : BaseActivity(), View.OnClickListener {
    // This is the address handed to loadUrl in initView.
    var path: String? = null
    var title:String? = null
    var isShare: Boolean? = false
    var sharePath: String? = null
    var shareImg: String? = null
    var shareTitle: String? = null
    var shareContent: String? = null
    var shareSubtitle: String? = null
    //是否显示顶部
    var isHaveHead: Boolean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //浅色状态栏
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        path = intent.getStringExtra("path")
        title = intent.getStringExtra("title")
        isShare = intent.getBooleanExtra("isShare", false)
        // isHaveHead defaults to true, so the title bar shows unless the caller passes false.
        isHaveHead = intent.getBooleanExtra("isHaveHead", true)
        // The cast cannot fail, because getBooleanExtra returns a non-null value.
        if (isShare as Boolean) {
            sharePath = intent.getStringExtra("sharePath")
            shareImg = intent.getStringExtra("shareImg")
            shareTitle = intent.getStringExtra("shareTitle")
            shareSubtitle = intent.getStringExtra("shareSubtitle")
            shareContent = intent.getStringExtra("shareContent")
        }
        setContentView(R.layout.layout_web)
        // initView needs the layout inflated first, since it touches ivLeft, tvTitle, ly_title and
        // webView.
        initView()
    }

    override fun onClick(view: View?){
        when(view!!.id){
            R.id.ivLeft->finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initView(){
        ivLeft.setImageResource(R.mipmap.ic_back)
        ivLeft.setOnClickListener(this)
        tvTitle.text = title
        //判断是否显示顶部
        if (isHaveHead as Boolean) {
            ly_title.visibility = View.VISIBLE
        } else {
            ly_title.visibility = View.GONE
        }
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        // clearCache(true) also deletes cached files on disk, and the history and form data are
        // cleared before loading, so each open starts from a fresh page.
        webView.clearCache(true)
        webView.clearFormData()
        webView.clearHistory()
        webView.loadUrl(path)
        // This client replaces the plain WebViewClient set above, so link interception applies to
        // navigations from the loaded page.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // handled starts as true. A call_local URL whose type is not "1" is still consumed
                // and never loaded, and only URLs without call_local return false so the WebView
                // loads them.
                var handled:Boolean = true
                //判断协议
                if (url.contains("call_local"))
                    when (MyUtils.getValueByName(url, "type")) {
                        "1" -> {
                            // For example, a call_local URL with type=1 and value=<number>, as
                            // read by MyUtils.getValueByName, opens the dialer prefilled with
                            // tel:<number>. ACTION_DIAL does not place the call by itself.
                            var intentAction = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + MyUtils.getValueByName(url, "value")))
                            intentAction.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intentAction)
                        }
                    }
                else
                    handled= false
                return handled
            }
        }
    }
}
