/*
 * Wraps a reply listing label groups; each group holds a level string and a nullable list of
 * labels with content and id.
 */
package com.garnetix.model

import java.io.Serializable

class DriverCommentLabelModel : Serializable {
    var code: Int = 0
    var result: List<CommentLabel>? = null
    var msg: String = ""

    inner class CommentLabel : Serializable {
        var level: String = ""
        var list: List<CommentLabelInfo>? = null
    }


    inner class CommentLabelInfo : Serializable {
        var content: String = ""
        var id: String = ""
    }
}
