/*
 * Handles the chat client's sign-out result for MainActivity. On success it reloads groups and
 * conversations and removes the push alias tied to the stored "userPhone". In the alias callback
 * it clears the login flag, drops the cached UserInfoModel and opens LoginActivity from the held
 * activity. Errors are only logged.
 */
package com.garnetix.activity

import android.content.Intent
import android.util.Log

import com.garnetix.activity.user.LoginActivity
import com.garnetix.application.AppApplication
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.lzy.okgo.db.CacheManager
import com.umeng.message.UTrack

class MessageEventCallBack(private val activity:MainActivity) : EMCallBack {
    override fun onSuccess() {
        EMClient.getInstance().groupManager().loadAllGroups()
        EMClient.getInstance().chatManager().loadAllConversations()
        Log.d("main", "退出聊天服务器成功！")
        AppApplication.mPushAgent.deleteAlias(AppApplication.preferences.getString("userPhone", ""), "SDOWNER", object:UTrack.ICallBack {
            override fun onMessage(isSuccess:Boolean, message:String?) {
                Log.i("MyUtils", "Umeng--->移除用户别名 isSuccess=" + isSuccess + "；message=" + message)
                val editor = AppApplication.preferences.edit()
                editor.putBoolean("isLogin", false)
                editor.commit()
                CacheManager.getInstance().remove("UserInfoModel")
                // The login screen opens after the alias reply arrives, whether removal succeeded
                // or not. The activity itself is not finished here.
                val intent = Intent(activity, LoginActivity::class.java)
                activity.startActivity(intent)

            }
        })
    }

    override fun onProgress(progress: Int, status: String) {}

    override fun onError(code: Int, message: String) {
        Log.d("main", "退出聊天服务器失败！")
    }

}
