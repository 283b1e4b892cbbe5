/*
 * Handles the chat client's sign-out result as an EMCallBack. On success it reloads groups and
 * conversations, then asks the push agent to remove the alias stored under "userPhone". Only when
 * that reply arrives does it clear the login flag and the cached user info. A failure is only
 * logged.
 */
package com.garnetix.activity

import android.util.Log

import com.garnetix.application.AppApplication
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.lzy.okgo.db.CacheManager
import com.umeng.message.UTrack

class ExitLoginCallBack : EMCallBack {
    override fun onSuccess() {
        EMClient.getInstance().groupManager().loadAllGroups()
        EMClient.getInstance().chatManager().loadAllConversations()
        Log.d("main", "退出聊天服务器成功！")
        AppApplication.mPushAgent.deleteAlias(AppApplication.preferences.getString("userPhone", ""), "SDOWNER", object:UTrack.ICallBack {
            override fun onMessage(isSuccess:Boolean, message:String?) {
                Log.i("MyUtils", "Umeng--->移除用户别名 isSuccess=" + isSuccess + "；message=" + message)
                // This runs whether isSuccess is true or false, so local login state is cleared
                // even when alias removal fails.
                val editor = AppApplication.preferences.edit()
                editor.putBoolean("isLogin", false)
                editor.commit()
                CacheManager.getInstance().remove("UserInfoModel")

            }
        })
    }

    override fun onProgress(progress: Int, status: String) {}

    override fun onError(code: Int, message: String) {
        Log.d("main", "退出聊天服务器失败！")
    }

}
