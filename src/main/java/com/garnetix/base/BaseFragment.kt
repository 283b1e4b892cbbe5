/*
 * Base fragment that keeps one Toast per fragment and reuses it for both plain messages and
 * API-failure messages with a code. The Context argument is used only when the Toast is first
 * created; later calls just replace its text.
 */
package com.garnetix.base

import android.content.Context
import android.support.v4.app.Fragment
import android.widget.Toast

/**
 * Fragment的基类（公用的业务逻辑处理）
 */
open class BaseFragment: Fragment(){


    // 公用的响应操作
    var toast: Toast? = null

    /**
     * 响应Toast通用操作，复用同一个 Toast
     * @param content
     */
    fun showToast(content: String, mContext: Context){
        if (toast == null){
            toast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT)
        }else{
            toast!!.setText(content)
        }
        toast!!.show()
    }

    /**
     * 接口请求失败时的通用提示，显示返回码
     */
    fun showOkgoErrToast(code: Int, mContext: Context){
        if (toast == null){
            // For code 404 the message ends with "code = 404".
            toast = Toast.makeText(mContext, "访问接口失败：code = "+code, Toast.LENGTH_SHORT)
        }else{
            toast!!.setText("访问接口失败：code = "+code)
        }
        toast!!.show()
    }
}
