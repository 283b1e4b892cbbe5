/*
 * Holds the server's wallet-details answer: a status code, a message and a list of entries, which
 * stays null when the answer has none.
 */
package com.garnetix.model

import java.io.Serializable

/**
 * 钱包明细model
 */
class WalletDetailsModel : Serializable {

    var code: Int = 0
    var msg: String = ""

    var result: List<WalletDetailsInfo>? = null

    class WalletDetailsInfo : Serializable {
        var wd_type: Int = 0    //1充值 2支付运单 5,6,7邀请好友及首单奖励
        var wd_money: String = ""
        var wd_order_number: String = ""
        var create_time: String = ""
    }
}
