/*
 * Carries a list of order summaries in a code/msg/result envelope, with start, end and driver
 * coordinates kept as strings.
 */
package com.garnetix.model

import java.io.Serializable

class OrderListModel : Serializable {

    var code: Int = 0
    var msg: String = ""
    var result: List<OrderModel>? = null

    /**
     * As an inner class, each OrderModel holds a reference to its OrderListModel, so it needs one
     * to be created, and serializing an entry also writes the enclosing list.
     */
    inner class OrderModel : Serializable {

        var order_execute: String = ""
        var order_start_address: String = ""
        var order_start_detail_address: String = ""
        var order_start_latitude: String = ""
        var order_start_longitude: String = ""
        var order_waybill_amount: String = ""
        /**
         * This is a String here but an Int in OrderInfoModel.OrderInfo.
         */
        var order_status: String = ""
        var order_end_address: String = ""
        var order_end_detail_address: String = ""
        var order_end_latitude: String = ""
        var order_end_longitude: String = ""
        var orderId: String = ""
        var driverLongitude: String = ""
        var driverLatitude: String = ""
        var orderStatusName: String = ""
        var isCanle : Int = 0

    }
}
