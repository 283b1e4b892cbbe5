/*
 * Holds a reward summary response in which code and msg wrap a single nullable MyReward. That
 * object carries the invite flag, the balance and amount texts, and a list of ListModel rows;
 * amounts stay strings, so arithmetic requires parsing.
 */
package com.garnetix.model

import java.io.Serializable
import java.util.ArrayList

class MyRewardModel : Serializable {

    /**
     * code : 0
     * msg : 文件上传成功
     * result : {"isFristInvite":0,"rewardBalance":"0","inviteMoney":"基础一分钱+有效会员","firstOrderMoney":"120买","list":[]}
     */
    var code = 0
    var msg: String = ""
    var result: MyReward? = null


    inner class MyReward : Serializable {
        /**
         * isFristInvite : 0
         * rewardBalance : 0
         * inviteMoney : 基础一分钱+有效会员
         * firstOrderMoney : 120买
         * list : []
         */
        var isFristInvite = 0
        var rewardBalance: String = ""
        var inviteMoney: String = ""
        var firstOrderMoney: String = ""

        /**
         * Starts as an empty ArrayList, so reading it needs no null check if it is never assigned.
         */
        var list: List<ListModel> = ArrayList()
    }

    /**
     * Declared in MyRewardModel rather than in MyReward, so each row needs an outer MyRewardModel
     * instance.
     */
    inner class ListModel : Serializable {

        /**
         * money : 120
         * 1:首次邀请，5元=1订单=120，其余1%
         */
        var userPhone: String = ""
        var showType: String = ""
        var money: String = ""
    }
}
