/*
 * Holds a response whose result is a nullable list of MyReward rows. Each row gives a phone, a
 * display type, an amount and a reward time, all kept as strings.
 */
package com.garnetix.model

import java.io.Serializable

class MyRewardDetailModel : Serializable {

    /**
     * code : 0
     * msg : 文件上传成功
     * result : {"money":"120","rewardTime":"2019-09-09 13:51:21"}
     */
    var code = 0
    var msg: String = ""
    var result: List<MyReward>? = null

    /**
     * Inner class, so each MyReward references and needs a MyRewardDetailModel instance.
     */
    inner class MyReward : Serializable {

        /**
         * money : 120
         * rewardTime : 2019-09-09 13:51:21
         */
        var userPhone: String = ""

        /**
         *  1:首次邀请，5元=1订单=120，其余1%
         */
        var showType: String = ""
        var money: String = ""
        var rewardTime: String = ""
    }
}
