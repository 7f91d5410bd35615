/*
 * A second-factor request raised while a VPN connection waits: its id, the connection attempt it
 * belongs to, the scene (0 VPN, 1 ZTNA), whether the code must not be sent automatically, where
 * the connection was started from (0 app, 1 widget, 2 other), the trace id, and the node port and
 * VPN mode of the attempt. Passed between the VPN service and the app, so it is Parcelable.
 */
package com.bytedance.topgo.bean

import android.os.Parcel
import android.os.Parcelable

data class VpnMfaChallenge(
    val requestId: String,
    val connectionGeneration: Long,
    val scene: Int = 0,
    val suppressAutoSend: Boolean = false,
    val connectionSource: Int = 0,
    val traceId: String? = null,
    val port: Int = 0,
    val mode: Int = 0,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(requestId)
        dest.writeLong(connectionGeneration)
        dest.writeInt(scene)
        dest.writeInt(if (suppressAutoSend) 1 else 0)
        dest.writeInt(connectionSource)
        dest.writeString(traceId)
        dest.writeInt(port)
        dest.writeInt(mode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VpnMfaChallenge> = object : Parcelable.Creator<VpnMfaChallenge> {
            override fun createFromParcel(source: Parcel): VpnMfaChallenge = VpnMfaChallenge(
                source.readString().orEmpty(),
                source.readLong(),
                source.readInt(),
                source.readInt() != 0,
                source.readInt(),
                source.readString(),
                source.readInt(),
                source.readInt(),
            )

            override fun newArray(size: Int): Array<VpnMfaChallenge?> = arrayOfNulls(size)
        }
    }
}
