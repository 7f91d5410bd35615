package com.bytedance.topgo.bean

import java.io.Serializable

/**
 * <pre>
 *     desc   : 排序后的认证方式
 * </pre>
 */

data class LoginAuthOrder(
    var order: Int,
    var auth: String,//详细的认证方式，代表具体的哪一个认证方式
    var authInfo: ThirdPartyLoginInfoBean?,
    var name: String = "",
    var smallIcon: Int = 0,
    var alias: String
):Serializable
