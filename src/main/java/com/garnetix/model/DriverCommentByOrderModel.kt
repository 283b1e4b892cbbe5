/*
 * Wraps a reply carrying one nullable order review: an integer level, text and a nullable tag
 * list.
 */
package com.garnetix.model

import java.io.Serializable

class DriverCommentByOrderModel : Serializable {
    var code: Int = 0
    var result: DriverCommentInfo? = null
    var msg: String = ""

    inner class DriverCommentInfo : Serializable {
        var level: Int = 0   //顾客评论等级
        var content: String = ""   //顾客评论内容
        var list: List<String>? = null       //顾客评价的标签
    }
}
