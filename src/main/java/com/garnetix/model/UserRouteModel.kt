/*
 * Holds the frequent-routes response: a nullable list of inner route items, each with an id, a
 * name and MainLineListModel.MainLine addresses.
 */
package com.garnetix.model

import java.io.Serializable

/**
 * 获取常用路线
 */

class UserRouteModel : Serializable {

    var code: Int = 0
    var msg: String = ""

    var result: List<UserRouteItem>? = null

    inner class UserRouteItem : Serializable {
        var addresses: List<MainLineListModel.MainLine>? = null
        var urId: String = ""
        var urName: String = ""
    }
}
