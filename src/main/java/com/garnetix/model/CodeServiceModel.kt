/*
 * Pairs an integer type with a time string; they start as zero and empty.
 */
package com.garnetix.model

import java.io.Serializable

class CodeServiceModel : Serializable {
    var type: Int = 0
    var time: String = ""
}
