/*
 * Holds a single rk flag, serialized by Gson under the key "rk" and true unless set.
 */
package com.bytedance.fido_sdk.base.extensions

import com.google.gson.annotations.SerializedName

data class CredProps(
    // A boolean value indicating whether the credential private key material
    // is stored as a client-side discoverable credential
    @SerializedName("rk")
    val rk: Boolean = true
)
