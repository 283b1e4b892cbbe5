/*
 * Holds a message made of an integer type and an optional MessAge payload with order, status and
 * driver details. Every field is mutable and defaults to 0 or an empty string, so an absent value
 * reads as 0 or "" rather than null; only msg itself can be null.
 */
package com.garnetix.model

import java.io.Serializable

/**
 * 接收环信消息实体类
 */
class EaseMobMsgModel : Serializable {

    var type = 0
    var msg: MessAge? = null

    /**
     * Because MessAge is an inner class, each instance keeps a reference to its EaseMobMsgModel
     * and can only be created through one.
     */
    inner class MessAge : Serializable {
        /**
         * 标题
         */
        var title: String = ""

        /**
         * 内容
         */
        var content: String = ""

        /**
         * 订单id
         */
        var orderId: String = ""

        /**
         * 时间戳
         */
        var time: String = ""

        /**
         * rid
         */
        var rid: String = ""

        /**
         * 1同城、2城际、3搬家、4大件、5企业用车
         */
        var orderType = 0

        /**
         * 1:司机到达卸货点，2:代表装货或卸货完成，3代表运输中，4：代表订单异常,5:装货完成，6:卸货完成（卸货包含回程）
         */
        var status = 0

        /**
         * 司机头像
         */
        var driverUrl: String = ""

        /**
         * 司机名称
         */
        var driverName: String = ""

        /**
         * 车的类型
         */
        var driverCarType: String = ""

        /**
         * 车牌号
         */
        var driverCarNumber: String = ""

        /**
         * 司机电话
         */
        var driverPhone: String = ""
    }
}
