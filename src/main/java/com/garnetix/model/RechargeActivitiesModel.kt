/*
 * Carries a recharge-activity response: a status code, a message and an optional result holding an
 * image URL, an id and activity entries.
 */
package com.garnetix.model

import java.io.Serializable

/**
 * 充值活动
 */

class RechargeActivitiesModel : Serializable {

    var code: Int = 0
    var msg: String = ""

    var result: RechargeActivitiesInfo? = null

    class RechargeActivitiesInfo : Serializable {
        var a_img_url: String = ""
        var id: Int = 0
        /**
         * Stays null when no list is assigned.
         */
        var list: List<ActivitiesInfo>? = null
    }

    class ActivitiesInfo : Serializable {
        var content: String = ""
        var money: String = ""
        var title: String = ""
    }
}
