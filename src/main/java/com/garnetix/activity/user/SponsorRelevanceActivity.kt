/*
 * Lets a logged-in user send a link request from their own phone number to another number they
 * type in. As digits are typed, the watcher groups them as "xxx xxxx xxxx" and shows a clear
 * button while there is text. Tapping send strips the spaces, checks the number, sends the user to
 * LoginActivity if no one is logged in, and otherwise posts both numbers to shipper/relationPhone.
 * A loading dialog covers the request; success shows a toast and closes the screen, while a server
 * refusal or network error leaves it open with a message.
 */
package com.garnetix.activity.user

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.garnetix.R
import com.garnetix.base.BaseActivity
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.config.NullDataModel
import com.garnetix.model.UserInfoModel
import com.garnetix.utils.MyUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheEntity
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.db.CacheManager
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import kotlinx.android.synthetic.main.layout_sponsorrelevance.*

/**
 * 发起关联
 */
class SponsorRelevanceActivity:BaseActivity(){
    // Login record cached by OkGo under the key "UserInfoModel"; stays null if no user was logged
    // in when the screen opened.
    var userinfo: CacheEntity<UserInfoModel>?=null
    var phone: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_sponsorrelevance)
        if (MyUtils.checkUserLogin())
            userinfo = CacheManager.getInstance()["UserInfoModel"] as CacheEntity<UserInfoModel>
        initView()
    }

    private fun initView() {
        ivFinsh.setOnClickListener { this@SponsorRelevanceActivity.finish() }
        ivClearPhone.setOnClickListener {
            edit_phone.setText("")
            ivClearPhone.visibility = View.INVISIBLE
        }

        tvSponsorr.setOnClickListener {
            // Removes the spaces added by the formatter, so "138 1234 5678" is checked and sent as
            // "13812345678".
            phone = edit_phone.text.toString().replace(" ", "")
            if (TextUtils.isEmpty(phone)) {
                showToast("手机号不能为空！")
            } else if (!MyUtils.isMobileNO(phone)) {
                showToast("手机号格式不正确")
            } else if (!MyUtils.checkUserLogin()) {
                // Nothing is sent here; after logging in the user must tap send again.
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                // Read again here: the user may have logged in through LoginActivity after onCreate.
                userinfo = CacheManager.getInstance()["UserInfoModel"] as CacheEntity<UserInfoModel>
                // The logged-in user's own number is sent as mainPhone and the typed number as
                // fromPhone.
                relationPhone(userinfo!!.data.result!!.user_phone, phone)
            }
        }

        // Formats the phone number as "xxx xxxx xxxx" while typing
        edit_phone.addTextChangedListener(object : TextWatcher {
            // Set in beforeTextChanged, which runs before afterTextChanged on every edit, so this
            // lateinit is initialized whenever it is read.
            internal lateinit var temp: CharSequence
            override fun afterTextChanged(editable: Editable) {
                if (temp.isNotEmpty()) {
                    ivClearPhone.visibility = View.VISIBLE
                } else {
                    ivClearPhone.visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                temp = charSequence
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                val contents = charSequence.toString()
                val length = contents.length

                // At length 4 or 9 a space goes in at index 3 or 8, so typing "1384" becomes "138
                // 4". If that character is already a space, as when deleting back to "138 ", the
                // trailing space is removed instead, giving "138". Each setText runs this listener
                // again, but the new length (5, 3, 10 or 8) matches neither branch, so it does not
                // loop.
                if (length == 4) {
                    val after = contents.substring(3)
                    if (after.equals(" ")) {
                        val new = contents.substring(0, 3)
                        edit_phone.setText(new)
                        // setText moves the cursor, so it is put back at the end for typing to
                        // continue.
                        edit_phone.setSelection(new.length)
                    } else {
                        val new = contents.substring(0, 3) + " " + contents.substring(3)
                        edit_phone.setText(new)
                        edit_phone.setSelection(new.length)
                    }
                } else if (length == 9) {
                    val after = contents.substring(8)
                    if (after.equals(" ")) {
                        val new = contents.substring(0, 8)
                        edit_phone.setText(new)
                        edit_phone.setSelection(new.length)
                    } else {
                        val new = contents.substring(0, 8) + " " + contents.substring(8)
                        edit_phone.setText(new)
                        edit_phone.setSelection(new.length)
                    }
                }
            }


        })
    }

    /**
     * 发起关联
     * */
    private fun relationPhone(mainPhone: String, fromPhone: String) {
        // NO_CACHE makes every tap go to the server instead of reusing an earlier reply.
        OkGo.post<NullDataModel>(DefaultConfig.HOST + "shipper/relationPhone").cacheMode(CacheMode.NO_CACHE)
                .params("mainPhone", mainPhone)
                .params("fromPhone", fromPhone)
                .execute(object : JsonCallBack<NullDataModel>(NullDataModel::class.java) {

                    override fun onStart(request: Request<NullDataModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        // mLoading is shown here and dismissed in onFinish, which ends both the
                        // success path and the error path.
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<NullDataModel>?) {
                        // Only a code accepted by isSucceed closes the screen; otherwise the
                        // server's msg is shown and the user can change the number and retry.
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            showToast("关联邀请发送成功，等待对方确认")
                            finish()
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    override fun onError(response: Response<NullDataModel>?) {
                        super.onError(response)
                        showOkgoErrToast()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        mLoading!!.dismiss()
                    }
                })
    }
}
