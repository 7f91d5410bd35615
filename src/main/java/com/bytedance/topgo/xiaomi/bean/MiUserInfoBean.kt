/*
 * The CAS user as the service-ticket check answers it (MiCasViewModel.getMiUserInfo): its uid and
 * auth, which MainActivity keeps as "mi_uid" / "mi_auth".
 */
package com.bytedance.topgo.xiaomi.bean

import com.google.gson.annotations.SerializedName

data class MiUserInfoBean(
    @SerializedName("uid") val uid: String? = null,
    @SerializedName("auth") val auth: String? = null,
)
