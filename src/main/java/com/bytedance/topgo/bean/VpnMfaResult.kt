/*
 * The outcome of a VPN second-factor request, handed back to the VPN service: the request id and
 * connection attempt it answers, and the portal's error code (0 when verified) with its message.
 */
package com.bytedance.topgo.bean

import android.os.Parcel
import android.os.Parcelable

data class VpnMfaResult(
    val requestId: String,
    val connectionGeneration: Long,
    val portalErrorCode: Int,
    val portalErrorMessage: String?,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(requestId)
        dest.writeLong(connectionGeneration)
        dest.writeInt(portalErrorCode)
        dest.writeString(portalErrorMessage)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VpnMfaResult> = object : Parcelable.Creator<VpnMfaResult> {
            override fun createFromParcel(source: Parcel): VpnMfaResult = VpnMfaResult(
                source.readString().orEmpty(),
                source.readLong(),
                source.readInt(),
                source.readString(),
            )

            override fun newArray(size: Int): Array<VpnMfaResult?> = arrayOfNulls(size)
        }
    }
}
