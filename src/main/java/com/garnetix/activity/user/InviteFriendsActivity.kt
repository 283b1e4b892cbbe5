/*
 * Shows the invite-friends screen. On creation, if the login check passes, it reads the cached
 * user record and posts its userId to getMyReward. That response fills in the balance, the totals
 * and the invitee list, and can switch from the no-invites layout to the has-invites layout. All
 * clicks go through onClick: the share buttons build an invite link from the app-wide config and
 * the cached userId, the wallet row posts reward2wallet and then reloads the rewards, and the
 * detail link opens a per-user money screen. Both requests show the inherited mLoading dialog on
 * start and dismiss it on finish.
 */
package com.garnetix.activity.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.garnetix.R
import com.garnetix.application.AppApplication
import com.garnetix.base.BaseActivity
import com.garnetix.base.BaseAdapter
import com.garnetix.callback.JsonCallBack
import com.garnetix.config.DefaultConfig
import com.garnetix.config.NullDataModel
import com.garnetix.model.MyRewardModel
import com.garnetix.model.UserInfoModel
import com.garnetix.utils.DialogUtils
import com.garnetix.utils.MyUtils
import com.garnetix.utils.ShareUtil
import com.garnetix.utils.statusbar.StatusBarUtil
import com.garnetix.view.ReminderDialog
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheEntity
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.db.CacheManager
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

class InviteFriendsActivity : BaseActivity(), View.OnClickListener {
    /**
     * Replaced by a new adapter on each successful getMyReward response that has isFristInvite
     * equal to 1.
     */
    var adapter: BaseAdapter<MyRewardModel.ListModel>? = null;
    /**
     * Read from OkGo's CacheManager under the key "UserInfoModel", and left null when the login
     * check in onCreate fails; the wallet and detail handlers read it without checking.
     */
    var userinfo: CacheEntity<UserInfoModel>? = null;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this,Color.parseColor("#f6f6f6"),20);
        setContentView(R.layout.layout_invitefriends)
        if (MyUtils.checkUserLogin()) {
            // The unchecked cast assumes the entry under this key holds a UserInfoModel, and the
            // !! assertions on the next line throw if the entry, its data or its result is
            // missing.
            userinfo = CacheManager.getInstance().get("UserInfoModel") as CacheEntity<UserInfoModel>;
            getMyReward(userinfo!!.data.result!!.userId);
        }

        // The request above answers through a later callback, and its findViewById calls work
        // because setContentView has already run.
        initView();
    }

    fun initView() {
        findViewById<View>(R.id.ivLeft).setOnClickListener(this);
        findViewById<View>(R.id.btnShare).setOnClickListener(this);
        findViewById<View>(R.id.tvInviteFriends).setOnClickListener(this);
        findViewById<View>(R.id.tvLookDetile).setOnClickListener(this);
        findViewById<View>(R.id.btnUnHaveShare).setOnClickListener(this);
        findViewById<View>(R.id.lyPullToWallet).setOnClickListener(this);
        findViewById<View>(R.id.ivLeft).setBackground(resources.getDrawable(R.mipmap.ic_back));
        findViewById<TextView>(R.id.tvTitle).setText("邀请好友");
        // Both rule views show the same HTML string resource, so the two layouts show identical
        // rules.
        findViewById<TextView>(R.id.tvRule).setText(Html.fromHtml(resources.getString(R.string.text_085)));
        findViewById<TextView>(R.id.tvUnHaveRule).setText(Html.fromHtml(resources.getString(R.string.text_085)));
        // Only the layout manager is set here; the list has no adapter until a reward response
        // arrives.
        var layoutManager = LinearLayoutManager(this);
        findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager;
    }

    override fun onClick(v: View?) {
        // The view is asserted non-null, and an id with no branch is ignored.
        when (v!!.id) {
            R.id.ivLeft -> finish();

            R.id.tvInviteFriends -> {
                // Scroll down to the bottom of the page
                findViewById<ScrollView>(R.id.scrollView).fullScroll(ScrollView.FOCUS_DOWN);
            };

            R.id.lyPullToWallet -> {
                // This branch has no login check, so it uses the userinfo loaded in onCreate.
                reward2wallet(userinfo!!.data.result!!.userId);
            }

            R.id.tvLookDetile -> {
                toInviteFriendsMoney();
            }

            // This branch and btnUnHaveShare act alike: share when logged in, otherwise open
            // LoginActivity.
            R.id.btnShare -> {
                if (MyUtils.checkUserLogin()) {
                    toShare();
                } else {
                    var intent = Intent(this, LoginActivity::class.java);
                    startActivity(intent);
                }
            };

            R.id.btnUnHaveShare -> {
                if (MyUtils.checkUserLogin()) {
                    toShare();
                } else {
                    var intent = Intent(this, LoginActivity::class.java);
                    startActivity(intent);
                }
            };

        }
    }

    private fun toShare() {
        // The cache is read again here instead of relying on the field, because the user may have
        // logged in through LoginActivity after onCreate skipped loading it.
        userinfo = CacheManager.getInstance().get("UserInfoModel") as CacheEntity<UserInfoModel>;
        // For example, with inviteFriendsOwner "X" and userId "42", the shared link is
        // "X?userid=42&deviceType=1".
        ShareUtil.shareDialog(this,
                (AppApplication.initConfigModel.result!!.inviteFriendsOwner + "?userid=" + userinfo!!.data.result!!.userId+"&deviceType=1"),
                "每日上万订单，抢单随你喜欢！神盾货的，让赚钱更容易",
                "神盾货的",
                AppApplication.initConfigModel.result!!.appicon
        )
    }

    private fun toInviteFriendsMoney() {
        var intent = Intent(this, InviteFriendsMoneyInfoActivity::class.java);
        // The detail screen gets the userId as the "userId" extra.
        intent.putExtra("userId", userinfo!!.data.result!!.userId);
        startActivity(intent);
    }


    /**
     * Shows the has-invites layout and hides the other one; nothing in this class switches them
     * back.
     */
    private fun haveInvire() {
        findViewById<LinearLayout>(R.id.lyHave).visibility = View.VISIBLE;
        findViewById<LinearLayout>(R.id.lyUnHave).visibility = View.GONE;

    }


    //将奖励提取到钱包
    private fun reward2wallet(userId: String) {
        // NO_CACHE sends every withdrawal to the network. On success it calls getMyReward again,
        // so the balance and the wallet-row visibility reflect the new state.
        OkGo.post<NullDataModel>(DefaultConfig.getHOST() + "reward2wallet")
                .cacheMode(CacheMode.NO_CACHE)
                .params("userId", userId)
                .execute(object : JsonCallBack<NullDataModel>(NullDataModel::class.java) {
                    override fun onStart(request: Request<NullDataModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show();
                    }

                    override fun onSuccess(response: Response<NullDataModel>?) {
                        // A failed code shows the server's msg as a toast, and the screen is not
                        // refreshed.
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            getMyReward(userId);
                            DialogUtils.showDialogDefault("现金奖励已放入您的钱包", "查看钱包明细", "", this@InviteFriendsActivity, object : ReminderDialog.OnReminderClickListener {
                                override fun onReminderClick(v: View?) {
                                    when (v?.id) {
                                        // Only the dialog_ok id opens the wallet detail, passing
                                        // the same userId; any other id does nothing here.
                                        R.id.dialog_ok -> {
                                            var intent = Intent(this@InviteFriendsActivity, UserWalletDetileActivity::class.java);
                                            intent.putExtra("userId", userId);
                                            startActivity(intent);
                                        };
                                    }
                                }
                            });
                        } else {
                            showToast(response.body().msg);
                        }
                    }

                    override fun onError(response: Response<NullDataModel>?) {
                        super.onError(response)
                        // Transport errors only get a generic toast; the reward data is not
                        // reloaded.
                        showOkgoErrToast();

                    }

                    override fun onFinish() {
                        super.onFinish()
                        mLoading!!.dismiss();
                    }
                });
    }


    /**
     * 获取奖励
     */
    fun getMyReward(userId: String) {
        // The response is stored under cacheKey "MyRewardModel", but no cacheMode is set in this
        // chain.
        OkGo.post<MyRewardModel>(DefaultConfig.getHOST() + "getMyReward")
                .cacheKey("MyRewardModel")

                .params("userId", userId)
                .execute(object : JsonCallBack<MyRewardModel>(MyRewardModel::class.java) {

                    override fun onStart(request: Request<MyRewardModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        mLoading!!.show();
                    }
                    override fun onSuccess(response: Response<MyRewardModel>?) {
                        if (MyUtils.isSucceed(response!!.body().code)) {
                            // The screen updates only when isFristInvite equals 1; any other value
                            // leaves every view unchanged.
                            if (response.body().result!!.isFristInvite == 1) {
                                findViewById<TextView>(R.id.tvBalance).text = response.body().result!!.rewardBalance
                                findViewById<TextView>(R.id.tvAllInviteMoney).text = "￥" + response.body().result!!.inviteMoney;
                                findViewById<TextView>(R.id.tvAllFirstMoney).text = "￥" + response.body().result!!.firstOrderMoney;
                                // Each row binds phone, type and money, with the money shown after
                                // a currency sign, such as "￥5.00" for money "5.00".
                                adapter = BaseAdapter<MyRewardModel.ListModel>(R.layout.layout_invitefriends_list_item, response.body().result!!.list) { view, item ->
                                    view.findViewById<TextView>(R.id.tvPhone).text = item.userPhone;
                                    view.findViewById<TextView>(R.id.tvType).text = item.showType;
                                    view.findViewById<TextView>(R.id.tvMoeny).text = "￥" + item.money;
                                }
                                findViewById<RecyclerView>(R.id.list).adapter = adapter;
                                adapter!!.notifyDataSetChanged();
                                // An empty list leaves the layouts as they are, so the has-invites
                                // layout appears only when there is at least one invitee.
                                if (response.body().result!!.list.isNotEmpty()) {
                                    haveInvire();
                                }

                                // This is an exact string comparison: "0.00" hides the wallet row,
                                // while "0" or "0.0" keeps it visible. Once hidden, nothing in
                                // this class shows the row again.
                                if (response.body().result!!.rewardBalance == "0.00") {
                                    findViewById<LinearLayout>(R.id.lyPullToWallet).visibility = View.GONE;
                                }

                            }
                        }
                    }

                    // Unlike reward2wallet, a failed reward request shows no toast; the screen
                    // just keeps its current content.
                    override fun onError(response: Response<MyRewardModel>?) {
                        super.onError(response)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Runs after both success and error, so the loading dialog shown in
                        // onStart is always dismissed.
                        mLoading!!.dismiss();
                    }
                })
    }

}
