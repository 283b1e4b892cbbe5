/*
 * Wraps a payment response in a code/msg envelope whose result holds string payment parameters,
 * including sign.
 */
package com.garnetix.model

import java.io.Serializable

class PayOrder2AppModel : Serializable {

    var code: Int = 0
    var msg: String = ""
    var result: ResultModel? = null

    /**
     * Inner, so each ResultModel references its enclosing PayOrder2AppModel.
     */
    inner class ResultModel : Serializable{

        var appid: String = ""
        var packageStr: String = ""
        var noncestr: String = ""
        var partnerid: String = ""
        var prepayid: String = ""
        var timestamp: String = ""
        var sign: String = ""
    }
}
