/*
 * Wraps a reply listing coordinate pairs; the list stays null until set, and coordinates are kept
 * as strings.
 */
package com.garnetix.model

import java.io.Serializable

class AroundCarModel : Serializable {
    var code: Int = 0
    var result: List<AroundCar>? = null
    var msg: String = ""

    inner class AroundCar : Serializable {
        var longitude: String = ""
        var latitude: String = ""
    }
}
