/*
 * Models an introduction-code response: a result with a type flag, main-account info and relation
 * data listing linked accounts with weekly order figures.
 */
package com.garnetix.model

import java.io.Serializable

/**
 * 介绍码信息接口
 */

class RelationModel : Serializable {

    var code: Int = 0
    var msg: String = ""

    var result: RelationInfo? = null

    class RelationInfo : Serializable {
        var mainInfo: MainInfoModel? = null
        var relation: RelationInfoModel? = null
        /**
         * Defaults to 0 when no value is assigned.
         */
        var type: Int = 0
    }

    class MainInfoModel : Serializable {
        var rid: String = ""
        var mainPhone: String = ""
    }

    class RelationInfoModel : Serializable {
        var list: List<RelationList>? = null
        var orderCount: String = ""
        /**
         * Totals are kept as strings, not numbers.
         */
        var moneySum: String = ""
    }

    class RelationList : Serializable {
        var rid: String = ""
        var phone: String = ""
        var weekOrderNum: String = ""
        var weekOrderMoney: String = ""
    }
}
