/*
 * Wraps a nullable list of MainLine entries, each a loading point with an address, coordinates and
 * a contact. Text fields default to empty strings, and isLocation defaults to 0, which is neither
 * documented value.
 */
package com.garnetix.model

import java.io.Serializable

class MainLineListModel : Serializable {

    var datas: List<MainLine>? = null

    /**
     * Nested rather than inner, so a MainLine can be created without a MainLineListModel.
     */
    class MainLine : Serializable {
        /**
         * 是否需要定位，1不需要,2需要
         */
        var isLocation = 0

        /**
         * 装货地址
         */
        var address: String = ""

        /**
         * 装货详细地址
         */
        var addressDetail: String = ""

        /**
         * 经度
         */
        var longitude: String = ""

        /**
         * 纬度
         */
        var latitude: String = ""

        /**
         * 装车联系人
         */
        var userName: String = ""

        /**
         * 装车联系人电话
         */
        var phone: String = ""
    }
}
