/*
 * Shared base for activities. onCreate builds the loading dialog, sets mContext and TAG, reports
 * app start to the push agent, adds the activity to the application's list, and opens network
 * settings when offline. onDestroy hands the activity back to the application through
 * finishActivity. showToast and showOkgoErrToast share one Toast, so a new message replaces the
 * current text instead of stacking toasts.
 */
package com.garnetix.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import com.garnetix.application.AppApplication
import com.garnetix.utils.DialogUtils
import com.garnetix.utils.MyUtils
import com.umeng.message.PushAgent

/**
 * Activity的基类（公用的业务逻辑处理）
 */
open class BaseActivity: AppCompatActivity(){

    // 上下文
    lateinit var mContext: Context

    // 加载框
    var mLoading: Dialog? = null

    /**
     * 用于测试输出内容
     */
    var TAG = ""

    // 公用的响应操作
    var toast: Toast? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 创建加载框
        mLoading = DialogUtils.createLoadingDialog(this)

        // mContext must be assigned before TAG and the push call read it; subclasses can use it
        // only after super.onCreate returns.
        mContext = this

        // For a subclass named LoginActivity, TAG becomes "LoginActivity".
        TAG = mContext.javaClass.simpleName

        // 友盟推送：统计应用启动
        PushAgent.getInstance(mContext).onAppStart()

        // 加入到活动申明周期管理List中
        AppApplication.getInstance().addActivity(this)

        if (!MyUtils.isNetworkAvailable(this)){
            // 没有网络链接则弹出网络设置
            DialogUtils.showDialogToSetWifi(this)
        }

    }



    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppApplication.getInstance().finishActivity(this)

    }

    /**
     * 响应Toast通用操作，复用同一个 Toast
     * @param content
     */
    fun showToast(content: String){
        // The first call creates the Toast with this text; later calls reuse it and only change
        // its text before showing it again.
        if (toast == null){
            toast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT)
        }else{
            toast!!.setText(content)
        }
        toast!!.show()
    }

    /**
     * 接口请求失败时的通用提示
     */
    fun showOkgoErrToast(){
        if (toast == null){
            toast = Toast.makeText(mContext, "访问接口失败", Toast.LENGTH_SHORT)
        }else{
            toast!!.setText("访问接口失败")
        }
        toast!!.show()
    }
}
