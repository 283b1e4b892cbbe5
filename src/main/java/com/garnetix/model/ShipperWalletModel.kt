/*
 * Holds a shipper wallet response whose inner result carries the money balance and activity text,
 * both as strings.
 */
package com.garnetix.model

import java.io.Serializable

/**
 * 货主钱包model
 */

class ShipperWalletModel : Serializable {

    var code: Int = 0
    var msg: String = ""

    var result: ResultModel? = null

    inner class ResultModel : Serializable {

        var money: String = ""
        var activities: String = ""
    }
}
