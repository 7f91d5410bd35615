/*
 * The CAS ticket-granting cookie answer (refresh or sub-ticket): the nonce to keep, and the
 * sub-ticket cookies MiWebViewActivity puts into its WebView (TGC2, nonce, DT2).
 */
package com.bytedance.topgo.xiaomi.bean

import com.google.gson.annotations.SerializedName

data class MiTgcBean(
    @SerializedName("nonce") val nonce: String? = null,
    @SerializedName("sub_tgc") val subTgc: String? = null,
    @SerializedName("sub_nonce") val subNonce: String? = null,
    @SerializedName("sub_device") val subDevice: String? = null,
)
