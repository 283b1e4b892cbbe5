/*
 * Carries a response with a numeric code, a text msg and a nullable list of MessageInfo records.
 * Each record describes a vehicle-use request by type, time and start and end addresses.
 */
package com.garnetix.model

import java.io.Serializable

/**
 * 消息model
 */
class MessageModel : Serializable {
    var code = 0
    var msg: String = ""
    /**
     * Stays null until assigned, so readers must handle both null and an empty list.
     */
    var result: List<MessageInfo>? = null

    class MessageInfo : Serializable {
        /**
         * 消息表中类型
         */
        var status = 0

        /**
         * 1:同城，2:城际，3:搬家，4:大件，5:企业用车
         */
        var type = 0

        /**
         * 标题
         */
        var title: String = ""

        /**
         * 内容
         */
        var content: String = ""

        /**
         * 需求id
         */
        var needId: String = ""

        /**
         * 时间戳
         */
        var time: String = ""

        /**
         * 用车时间
         */
        var useCarTime: String = ""

        /**
         * 起始地
         */
        var startAddress: String = ""

        /**
         * 目的地
         */
        var endAddress: String = ""
    }
}
