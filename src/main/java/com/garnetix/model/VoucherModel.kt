/*
 * Holds a voucher response: code, message and a nullable list of nested voucher entries with type,
 * amounts, validity period and source.
 */
package com.garnetix.model

import java.io.Serializable

/**
 * 代金券
 */

class VoucherModel : Serializable {

    var code: Int = 0
    var msg: String = ""

    var result: List<VoucherInfo>? = null

    class VoucherInfo : Serializable {
        /**
         * Int flag, paired with the is_effective_name string.
         */
        var is_effective: Int = 0
        var v_type: Int = 0
        var id: String = ""
        var v_name: String = ""
        var v_money: String = ""
        var v_discount: String = ""
        var v_maxmoney: String = ""
        var v_starttime: String = ""
        var v_endtime: String = ""
        var is_effective_name: String = ""
        var source: String = ""
    }
}
