/*
 * The CAS user as the ticket check and the current-IP query answer it.
 */
package com.bytedance.topgo.xiaomi.bean

import com.google.gson.annotations.SerializedName

data class MiUserInfoBean(
    @SerializedName("username") val username: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("ip") val ip: String? = null,
)
