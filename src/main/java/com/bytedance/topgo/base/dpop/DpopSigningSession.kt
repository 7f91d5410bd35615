/*
 * Pairs a key id with a flag saying whether signing is required.
 */
package com.bytedance.topgo.base.dpop

import androidx.annotation.Keep

@Keep
data class DpopSigningSession(
    val keyId: String,
    val required: Boolean
)
