/*
 * Holds a pre-publish order check response: code, message and an inner result with a style,
 * content and an order id.
 */
package com.garnetix.model

import java.io.Serializable

/**
 * 发布订单前检查
 */

class SendOrderCheckModel : Serializable {

    var code: Int = 0
    var msg: String = ""

    var result: SendOrderCheck? = null

    inner class SendOrderCheck : Serializable {
        var style: Int = 0
        var content: String = ""
        var orderId: String = ""
    }
}
