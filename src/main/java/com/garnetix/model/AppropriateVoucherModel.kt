/*
 * Wraps a reply carrying a numeric code, a message and one nullable voucher record.
 */
package com.garnetix.model

import java.io.Serializable

class AppropriateVoucherModel : Serializable {
    var code: Int = 0
    var result: AppropriateVoucher? = null
    var msg: String = ""

    /**
     * Because this class is inner, creating a voucher needs an outer model instance.
     */
    inner class AppropriateVoucher : Serializable {
        var id: String = ""
        var v_name: String = ""   //券名称
        var v_type: String = ""    //券类型
        var v_money: String = ""   //金额
        var v_starttime: String = ""
        var v_endtime: String = ""
    }
}
