/*
 * Wraps a reply carrying a numeric code, a message and a nullable list of vehicle type entries.
 */
package com.garnetix.model

import java.io.Serializable

class CarTypeModel : Serializable {
    var code: Int = 0
    var result: List<CarTypeInfo>? = null
    var msg: String = ""

    inner class CarTypeInfo : Serializable {
        /**
         * This is the entry's only numeric field; prices, loads and distances are strings that
         * callers must parse.
         */
        var carId: Int = 0
        var car_type: String = ""   //车辆型号
        var car_load: String = ""   //车辆载重
        var car_volume: String = "" //车辆容量
        var car_charge: String = ""  //车辆的收费标准
        var car_start_price: String = ""   //起步价
        var car_url: String = ""           //图片
        var car_start_kilometers: String = ""    //起步公里数
    }
}
