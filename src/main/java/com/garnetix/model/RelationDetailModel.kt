/*
 * Models a linked-subordinate detail response whose result holds a phone, weekly totals and orders
 * that reuse MainLineListModel.MainLine entries.
 */
package com.garnetix.model

import java.io.Serializable

/**
 * 关联下级详情
 */

class RelationDetailModel : Serializable {
    var code: Int = 0
    var msg: String = ""

    var result: ResultModel? = null

    /**
     * Inner, so each instance needs and keeps its enclosing RelationDetailModel, which Java
     * serialization also writes.
     */
    inner class ResultModel : Serializable {
        var list: List<ListModel>? = null
        var phone: String = ""
        var weekOrderNum: String = ""
        var weekOrderMoney: String = ""
    }

    inner class ListModel : Serializable {
        var list: List<MainLineListModel.MainLine>? = null
        var orderId: String = ""
        var orderStatus: String = ""
        var carType: String = ""
        var money: String = ""
        var useCarTime: String = ""

    }
}
