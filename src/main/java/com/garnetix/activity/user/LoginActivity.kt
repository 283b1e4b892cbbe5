/*
 * Runs a phone-number and SMS-code login screen, then a follow-up sign-in to the Hyphenate chat
 * client and a Umeng push alias. A tap on the code button posts to getVerificationCode and, on
 * success, starts CodeServier; that service's CodeServiceModel events arrive over EventBus and
 * lock or restore the button. Login posts to codeLogin, then loginByHyphenate, then setUmengAlias,
 * which saves login state in shared preferences. It then either finishes at once or opens
 * LogingAdvertHintActivity with request code 100 and finishes when that returns result 100.
 * Leaving by the back key or the top-left icon posts LOGINNOFINISH instead of LOGINSUCCES.
 */
package com.garnetix.activity.user

import garnetix.WebActivity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.garnetix.R
import com.garnetix.application.AppApplication
import com.garnetix.base.BaseActivity
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.config.EventBusMsg
import com.garnetix.config.NullDataModel
import com.garnetix.model.CodeServiceModel
import com.garnetix.model.UserInfoModel
import com.garnetix.service.CodeServier
import com.garnetix.utils.MyUtils
import com.garnetix.utils.statusbar.StatusBarUtil
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.umeng.message.UTrack
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity(),View.OnClickListener {

    /**
     * Registers with EventBus before inflating the layout, so onMessageEvent can receive the
     * CodeServiceModel events posted while CodeServier runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#f6f6f6"), 20)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_login)
        initView()
    }

    /**
     * Only request 100 with result 100 is handled. That pair comes back from
     * LogingAdvertHintActivity, started at the end of setUmengAlias, and it completes the login
     * the same way the no-advert branch there does.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            100 -> {
                if (resultCode == 100) {
                    EventBus.getDefault().post(EventBusMsg.LOGINSUCCES)
                    this.finish()
                }
            }
        }
    }

    /**
     * Wires every clickable view to the shared onClick. It also adds focus and text listeners that
     * keep the clear icons and the get-code colour in step with the two fields.
     */
    private fun initView(){
        tvTitle.text = resources.getText(R.string.text_028)
        ivLeft.setImageResource(R.mipmap.ic_loginfinsh_hint)
        ivLeft.setOnClickListener(this)
        layout.setOnClickListener(this)
        ivClearPhone.setOnClickListener(this)
        ivClearYzm.setOnClickListener(this)
        tvGetYzm.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        tvUserService.setOnClickListener(this)

        // The agreement label is built from HTML in text_030, so its markup shows as styled text
        // rather than raw tags.
        this.tvUserService.setText(Html.fromHtml(resources.getString(R.string.text_030)))

        // On focus the logo hint hides and the clear icon shows only if there is text. On blur the
        // hint returns and the icon hides, so at most one field's clear icon is visible at a time.
        edit_phone.onFocusChangeListener = (object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    ivLogoHint.visibility = View.GONE
                    if (edit_phone.text.toString().length > 0){
                        ivClearPhone.visibility = View.VISIBLE
                    }else{
                        ivClearPhone.visibility = View.INVISIBLE
                    }
                } else {
                    ivLogoHint.visibility = View.VISIBLE
                    ivClearPhone.visibility = View.INVISIBLE
                }
            }
        })
        edit_yzm.onFocusChangeListener = (object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    ivLogoHint.visibility = View.GONE
                    if (edit_yzm.text.toString().length > 0){
                        ivClearYzm.visibility = View.VISIBLE
                    }else{
                        ivClearYzm.visibility = View.INVISIBLE
                    }
                } else {
                    ivLogoHint.visibility = View.VISIBLE
                    ivClearYzm.visibility = View.INVISIBLE
                }
            }
        })

        // Formats the phone field as 3-4-4 groups separated by spaces, for example 138 1234 5678,
        // by rewriting the text whenever it reaches length 4 or 9.
        edit_phone.addTextChangedListener(object : TextWatcher {
            // Holds the sequence passed to beforeTextChanged so afterTextChanged can read the
            // field's content.
            internal lateinit var temp: CharSequence

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                temp = charSequence
            }

            // The setText calls here fire this watcher again. The new length is 5 or 10 after
            // inserting a space, or 3 or 8 after dropping one, so the rewrite does not repeat.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                var contents: String = charSequence.toString()
                val length = contents.length
                when(length){
                    4 -> {
                        // At length 4 a trailing space means the user deleted back over the
                        // separator, so "138 " becomes "138". Otherwise a space is inserted, so
                        // typing "1381" becomes "138 1" with the cursor moved to the end.
                        if (contents.substring(3) == " ") {
                            contents = contents.substring(0, 3)
                            edit_phone.setText(contents)
                            edit_phone.setSelection(contents.length)
                        } else {
                            contents = contents.substring(0, 3) + " " + contents.substring(3)
                            edit_phone.setText(contents)
                            edit_phone.setSelection(contents.length)
                        }
                    }
                    // Same rule for the second gap: "138 1234 " is cut to "138 1234", while "138
                    // 12345" becomes "138 1234 5".
                    9 -> {
                        if (contents.substring(8) == " ") {
                            contents = contents.substring(0, 8)
                            edit_phone.setText(contents)
                            edit_phone.setSelection(contents.length)
                        } else {
                            contents = contents.substring(0, 8) + " " + contents.substring(8)
                            edit_phone.setText(contents)
                            edit_phone.setSelection(contents.length)
                        }
                    }
                }
            }

            override fun afterTextChanged(editable: Editable) {
                if (temp.length > 0){
                    ivClearPhone.visibility = View.VISIBLE
                }else{
                    ivClearPhone.visibility = View.INVISIBLE
                }
                // Spaces are stripped before counting, so "138 1234 5678" counts as 11 digits and
                // colours the get-code text blue. This is visual only, because onClick validates
                // again.
                val phone = temp.toString().replace(" ","")
                if (phone.length == 11) {
                    tvGetYzm.setTextColor(resources.getColor(R.color.color_1488ff))
                }else{
                    tvGetYzm.setTextColor(resources.getColor(R.color.color_999999))
                }
            }
        })
        // Only toggles the clear icon for the code field. Unlike the phone field, no formatting is
        // applied.
        edit_yzm.addTextChangedListener(object : TextWatcher {
            internal lateinit var temp: CharSequence

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                temp = charSequence
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                if (temp.length > 0){
                    ivClearYzm.visibility = View.VISIBLE
                }else{
                    ivClearYzm.visibility = View.INVISIBLE
                }
            }
        })

    }

    /**
     * The back key posts LOGINNOFINISH and finishes before passing the event on, so listeners
     * learn the login was abandoned.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode){
            KeyEvent.KEYCODE_BACK -> {
                EventBus.getDefault().post(EventBusMsg.LOGINNOFINISH)
                this.finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The view is force-unwrapped, so the shared listener expects a non-null view on every call.
     */
    override fun onClick(view: View?) {
        when(view!!.id){
            R.id.ivLeft -> {
                EventBus.getDefault().post(EventBusMsg.LOGINNOFINISH)
                this.finish()
            }
            R.id.layout -> {
                edit_phone.clearFocus()
                edit_yzm.clearFocus()

                // Tapping the background clears focus from both fields, which restores the logo
                // hint through the focus listeners, and closes the keyboard.
                val mInputMethodManager: InputMethodManager? = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                mInputMethodManager?.hideSoftInputFromWindow(window.decorView.windowToken, 0)
            }
            R.id.ivClearPhone -> {
                edit_phone.setText("")
                ivClearPhone.visibility = View.INVISIBLE
            }
            R.id.ivClearYzm -> {
                edit_yzm.setText("")
                ivClearYzm.visibility = View.INVISIBLE
            }
            // Spaces from the 3-4-4 formatting are removed before the empty and MyUtils.isMobileNO
            // checks, so only the raw digits are sent to the server.
            R.id.tvGetYzm -> {
                val phone = edit_phone.text.toString().replace(" ","")
                if (TextUtils.isEmpty(phone)) {
                    showToast(resources.getString(R.string.text_033))
                    return
                }
                if (!MyUtils.isMobileNO(phone)) {
                    showToast(resources.getString(R.string.text_034))
                    return
                }

                //获取验证码
                getVertfCode(phone, DefaultConfig.VERTFCODE_TYPE_LOGIN, DefaultConfig.LOGINTYPE)
            }
            // Validates in order phone empty, phone format, code empty, and stops at the first
            // failure with its own toast before any request is made.
            R.id.btnLogin -> {
                val phone = edit_phone.text.toString().replace(" ","")
                val yzm = edit_yzm.text.toString()

                if (TextUtils.isEmpty(phone)) {
                    showToast(resources.getString(R.string.text_033))
                    return
                }
                if (!MyUtils.isMobileNO(phone)) {
                    showToast(resources.getString(R.string.text_034))
                    return
                }
                if (TextUtils.isEmpty(yzm)){
                    showToast(resources.getString(R.string.text_035))
                    return
                }

                login(phone, yzm, DefaultConfig.LOGINTYPE, DefaultConfig.VERTFCODE_TYPE_LOGIN)
            }
            R.id.tvUserService -> {
                val intent: Intent = Intent(this, WebActivity::class.java)
                // Reads the agreement address from AppApplication.initConfigModel.result with a
                // force-unwrap, so that config result must already be loaded when the label is
                // tapped.
                intent.putExtra("path", AppApplication.initConfigModel.result!!.userAgreement)
                intent.putExtra("title", "用户协议")
                startActivity(intent)
            }
        }
    }

    /**
     * Runs on the main thread because it changes views directly. Events come from CodeServier
     * after getVertfCode succeeds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CodeServiceModel) {
        // Type 0 restores the button and stops the service. Any other type shows event.time in the
        // text_031 format, greys the text and removes the click listener so no new code can be
        // requested meanwhile.
        if (event.type == 0) {
            resetGetVerifyButton()
            val serviceIntent: Intent = Intent(this, CodeServier::class.java)
            stopService(serviceIntent)
        } else {
            tvGetYzm.setTextColor(resources.getColor(R.color.color_999999))
            tvGetYzm.setText(String.format(resources.getString(R.string.text_031), (event.time)))
            tvGetYzm.setOnClickListener(null)
        }
    }

    /**
     * Undoes the locked state from onMessageEvent by re-attaching this activity as the click
     * listener, which is the step that makes the button tappable again.
     */
    private fun resetGetVerifyButton(){
        tvGetYzm.isEnabled = true
        tvGetYzm.setTextColor(resources.getColor(R.color.color_1488ff))
        this.tvGetYzm.text = getText(R.string.text_032)
        tvGetYzm.setOnClickListener(this)
    }

    /**
     * Sends phone, code type and userFrom with caching disabled. Only a success code from
     * MyUtils.isSucceed starts CodeServier, and any other code shows the server's msg instead.
     */
    private fun getVertfCode(phone:String, type:String, userFrom:String){
        OkGo.post<NullDataModel>(DefaultConfig.HOST + "getVerificationCode")
                .cacheMode(CacheMode.NO_CACHE)
                .params("phone",phone)
                .params("type", type)
                .params("userFrom",userFrom)
                .execute(object : JsonCallBack<NullDataModel>(NullDataModel::class.java){
                    override fun onStart(request: Request<NullDataModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                    }

                    override fun onSuccess(response: Response<NullDataModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            val startIntent: Intent = Intent(this@LoginActivity, CodeServier::class.java)
                            startService(startIntent)
                        } else {
                            showToast(response.body().msg)
                        }
                    }

                    // Network or parse failures show the shared OkGo error toast. No service is
                    // started, so the button stays usable.
                    override fun onError(response: Response<NullDataModel>?) {
                        super.onError(response)
                        showOkgoErrToast()
                    }

                    override fun onFinish() {
                        super.onFinish()
                    }
                })
    }

    /**
     * Stops CodeServier when the screen is destroyed, so the service does not keep running after
     * the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        val serviceIntent: Intent = Intent(this, CodeServier::class.java)
        stopService(serviceIntent)
    }


    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                0-> {
                    showToast("登录失败")
                }
            }
        }
    }
    /**
     * Starts the three-stage login. The loading dialog shown in onStart stays up on success and is
     * dismissed only by the chat login callbacks, or here on a failed code or network error.
     */
    private fun login(phone:String, code:String, userFrom:String, code_type:String){
        // Sets a cacheKey, while onCacheSuccess adds nothing beyond the superclass, so only
        // onSuccess moves the login forward.
        OkGo.post<UserInfoModel>(DefaultConfig.HOST + "codeLogin")
                .cacheKey("UserInfoModel")
                .params("phone",phone)
                .params("code", code)
                .params("userFrom",userFrom)
                .params("code_type",code_type)
                .execute(object : JsonCallBack<UserInfoModel>(UserInfoModel::class.java){
                    override fun onStart(request: Request<UserInfoModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show()
                    }

                    override fun onSuccess(response: Response<UserInfoModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            // Passes result's user_phone and appPopUrl on. result is
                            // force-unwrapped, so a success response must include it.
                            loginByHyphenate(response.body().result!!.user_phone, response.body().result!!.appPopUrl)
                        } else {
                            showToast(response.body().msg)
                            mLoading!!.dismiss()
                        }
                    }

                    override fun onCacheSuccess(response: Response<UserInfoModel>?) {
                        super.onCacheSuccess(response)

                    }

                    override fun onError(response: Response<UserInfoModel>?) {
                        super.onError(response)
                        mLoading!!.dismiss()
                        showOkgoErrToast()
                    }

                    override fun onFinish() {
                        super.onFinish()

                    }
                })
    }

    /**
     * Signs in to the chat server with the phone as the user name and a fixed password string.
     * Push alias setup begins only after this sign-in succeeds.
     */
    private fun loginByHyphenate(phone:String?, appPopUrl:String?){
        EMClient.getInstance().login(phone, "CHAT_LOGIN_PASSWORD", object : EMCallBack {
            override fun onSuccess() {
                mLoading!!.dismiss()
                // Loads groups and conversations into the chat client right after sign-in, before
                // the push alias step.
                EMClient.getInstance().groupManager().loadAllGroups()
                EMClient.getInstance().chatManager().loadAllConversations()
                Log.i(TAG,"登录聊天服务器成功！")
                setUmengAlias(phone, appPopUrl)

            }

            // On failure the chain stops here: no preferences are written and the activity stays
            // open. The toast is posted through runOnUiThread.
            override fun onError(code: Int, message: String) {
                mLoading!!.dismiss()
                Log.i(TAG,"登录聊天服务器失败 code = $code message = $message")
                runOnUiThread(Runnable {
                    showToast("登录失败")
                })
            }

            override fun onProgress(progress: Int, status: String) {

            }
        })
    }

    /**
     * Binds the phone number as the push alias under the "SDOWNER" type, then finishes the login
     * inside the callback.
     */
    private fun setUmengAlias(phone:String?, appPopUrl:String?){
        AppApplication.mPushAgent.setAlias(phone, "SDOWNER", object : UTrack.ICallBack {
            // The steps below run whatever isSuccess reports. isLogin and userPhone are committed
            // and GETUSERINFO is posted even if the alias could not be set.
            override fun onMessage(isSuccess: Boolean, message: String?) {
                Log.i(TAG, "Umeng--->设置用户别名 isSuccess = $isSuccess；message = $message")
                val editor = AppApplication.preferences.edit()
                editor.putBoolean("isLogin", true)
                editor.putString("userPhone", phone)
                editor.commit()
                EventBus.getDefault().post(EventBusMsg.GETUSERINFO)
                // An empty or null appPopUrl ends the login here. Otherwise
                // LogingAdvertHintActivity is opened with request 100, and onActivityResult posts
                // LOGINSUCCES and finishes when it returns 100.
                if (TextUtils.isEmpty(appPopUrl)) {
                    EventBus.getDefault().post(EventBusMsg.LOGINSUCCES)
                    this@LoginActivity.finish()
                } else {
                    val intent = Intent(this@LoginActivity, LogingAdvertHintActivity::class.java)
                    startActivityForResult(intent, 100)
                }
            }
        })
    }

}
