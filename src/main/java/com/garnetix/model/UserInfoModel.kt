/*
 * Holds a shipper user-info response: code, message and an inner result of string profile fields,
 * each defaulting to empty.
 */
package com.garnetix.model

import java.io.Serializable

/**
 * 货主用户信息model
 */

class UserInfoModel : Serializable {

    var code: Int = 0
    var msg: String = ""

    var result: UserInfo? = null

    /**
     * Inner, so tied to an enclosing UserInfoModel instance.
     */
    inner class UserInfo : Serializable {
        var userId: String = ""
        var user_phone: String = ""
        var user_head_url: String = ""
        var user_hide_phone: String = ""
        var user_name: String = ""
        var user_driver_wallet: String = ""
        var appPopUrl: String = ""
    }
}
