/*
 * Holds one order's full details inside a code/msg/result envelope. Every property is mutable and
 * starts as an empty string, zero or null until a parser or caller fills it. All three classes
 * implement Serializable, so an instance and its nested lists are written out as one object graph.
 */
package com.garnetix.model

import java.io.Serializable

class OrderInfoModel : Serializable {

    var code: Int = 0
    var msg: String = ""
    var result: OrderInfo? = null

    /**
     * Declared without inner, so a VouchersModel can be built and serialized without an enclosing
     * OrderInfoModel.
     */
    class VouchersModel : Serializable{

        var vid: String = ""
        var vMoney: String = ""
    }

    class OrderInfo : Serializable {

        var order_number: String = ""
        var order_type: String = ""
        var order_driver_id: String = ""
        var order_execute: String = ""
        /**
         * Amounts, distances and coordinates are kept as strings, so callers must parse them
         * before doing arithmetic, and an empty string means unset.
         */
        var order_waybill_amount: String = ""
        var order_estimated_kilometres: String = ""
        var car_charge: String = ""
        var car_start_price: String = ""
        var car_start_kilometers: String = ""
        var car_url: String = ""
        var car_volume: String = ""
        var car_load: String = ""
        /**
         * The flag-like Int fields default to 0 when the value is never set.
         */
        var order_is_carry: Int = 0
        var order_is_explosives: Int = 0
        var order_is_fragile: Int = 0
        var order_status: Int = 0
        var driverName: String = ""
        var driverHeadUrl: String = ""
        var driverPhone: String = ""
        var driverCarNumber: String = ""
        var orderId: String = ""
        var order_pay_status: String = ""
        var car_type: String = ""
        var order_check_time: String = ""
        var order_over_time: String = ""
        var order_pay_time: String = ""
        var order_remarks: String = ""
        var driverLongitude: String = ""
        var driverLatitude: String = ""
        var order_is_photo_receipt: Int = 0
        var car_type_id: Int = 0
        var sendOrderTime: String = ""
        var isNoComment: Int = 0
        var discountMoney: String = ""
        var order_start_latitude: String = ""
        var order_start_longitude: String = ""

        /**
         * The elements are MainLineListModel.MainLine, which must also be Serializable, or writing
         * an OrderInfo with addresses set fails with NotSerializableException.
         */
        var addresses: List<MainLineListModel.MainLine>? = null
        /**
         * A null list means the value was never set, which differs from an empty list.
         */
        var photos: List<String>? = null
        var vouchers: List<VouchersModel>? = null
    }

}
