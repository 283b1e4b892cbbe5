package com.garnetix.model

import java.io.Serializable

class HomeActPopModel : Serializable {
    var code = 0
    var msg: String = ""
    /**
     * Null until assigned, so check it before iterating.
     */
    var result: List<ResultModel>? = null

    /**
     * Inner class: each ResultModel holds a reference to its outer HomeActPopModel.
     */
    inner class ResultModel : Serializable {
        /**
         * 账本类型:
         * 1同城
         * 2城际
         * 3搬家
         * 4大件
         * 5企业用车
         * 6跨境运输
         * 7供应链
         * 8口岸通关
         */
        var type = 0

        /**
         * 弹窗地址
         */
        var popUrl: String = ""

        /**
         * 跳转地址
         */
        var detailUrl: String = ""
    }
}
