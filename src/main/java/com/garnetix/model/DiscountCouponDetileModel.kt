/*
 * Wraps a reply carrying a numeric code, a message and one nullable coupon detail record.
 */
package com.garnetix.model

import java.io.Serializable

class DiscountCouponDetileModel : Serializable {
    var code: Int = 0
    var result: DiscountCouponDetile? = null
    var msg: String = ""

    inner class DiscountCouponDetile : Serializable {
        var id: String = ""

        /**
         * This is kept as an integer, and its display text is held separately in
         * is_effective_name.
         */
        var is_effective: Int = 0
        var is_effective_name: String = ""

        var source: String = ""

        /**
         * The discount is an integer, while the money amounts below are strings.
         */
        var v_discount: Int = 0

        var v_endtime: String = ""
        var v_maxmoney: String = ""
        var v_money: String = ""
        var v_name: String = ""
        var v_starttime: String = ""

        var v_type: String = ""
    }

}
