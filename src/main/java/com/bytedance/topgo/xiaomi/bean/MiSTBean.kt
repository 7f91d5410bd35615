/*
 * The CAS service-ticket answer: the service ticket st (MiCasViewModel loads the user with it) and
 * the nonce it keeps as a cookie.
 */
package com.bytedance.topgo.xiaomi.bean

import com.google.gson.annotations.SerializedName

data class MiSTBean(
    @SerializedName("st") val st: String? = null,
    @SerializedName("nonce") val nonce: String? = null,
)
