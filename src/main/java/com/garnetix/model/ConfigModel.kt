/*
 * Wraps a reply carrying a numeric code, a message and one nullable set of startup settings,
 * mostly strings for pages, agreements and version updates.
 */
package com.garnetix.model

import java.io.Serializable

class ConfigModel : Serializable {
    var code: Int = 0
    var result: InitConfig? = null
    var msg: String = ""

    inner class InitConfig : Serializable {
        var inviteFriendsOwner: String = ""   //货主邀请页面
        var appicon: String = ""      //app图标
        var chargeClause: String = ""    //租车章程
        var shipperaboutus: String = ""      //关于我们
        var shipperDownload: String = ""      //分享二维码
        var userAgreement: String = ""      //用户使用协议
        var rechargeAgreement: String = ""      //充值协议
        var shipperVersionUpdateDesc: String = ""      //版本更新描述
        var shipperVersionName: String = ""
        var shipperVersion: String = ""
        /**
         * Unlike the other settings, this one starts as "0" rather than empty, and it is a string,
         * not a number.
         */
        var shipperisForceUpdate: String = "0"  //0 ;1 // 是否强制更新

    }
}
