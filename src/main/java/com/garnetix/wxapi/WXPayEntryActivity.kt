/*
 * Receives the payment SDK's result, opens one of four result screens, then closes itself. The
 * screen depends on the stored entry type and on whether the result code means success.
 */
package com.garnetix.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.garnetix.activity.user.RechargeMoneyErrHintActivity
import com.garnetix.activity.user.RechargeMoneySuccesHintActivity
import com.garnetix.activity.waybill.PaySuccesHintActivity
import com.garnetix.activity.waybill.PayWaybillErrActivity
import com.garnetix.application.AppApplication
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果：按AppApplication.WXEntryType（0充值，1支付运单）和结果码打开对应的结果页
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent reads the launching intent and calls back into onResp or onReq on this
        // activity.
        WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp) {
        // Any code other than ERR_OK, including a cancel, counts as failure.
        val succeed = resp.errCode == BaseResp.ErrCode.ERR_OK
        // Any entry type other than 0 leads to the waybill screens.
        val target = if (AppApplication.WXEntryType == 0) {
            if (succeed) RechargeMoneySuccesHintActivity::class.java else RechargeMoneyErrHintActivity::class.java
        } else {
            if (succeed) PaySuccesHintActivity::class.java else PayWaybillErrActivity::class.java
        }
        startActivity(Intent(this, target))
        // Finishing removes this screen so Back does not return to it.
        finish()
    }
}
