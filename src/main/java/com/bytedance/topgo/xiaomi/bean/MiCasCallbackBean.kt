/*
 * The company server's answer to a CAS service ticket (HomeApi.getUserProfile): the account the
 * ticket stands for. MiLoginActivity then loads the signed-in user.
 */
package com.bytedance.topgo.xiaomi.bean

import com.google.gson.annotations.SerializedName

data class MiCasCallbackBean(
    @SerializedName("account") val account: String? = null,
)
