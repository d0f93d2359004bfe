/*
 * Carries one traffic sample across the binder between VpnService and the screens' connections.
 */
package com.github.shadowsocks.aidl

import android.os.Parcel
import android.os.Parcelable

/**
 * Traffic of a tunnel: rates in bytes per second and totals in bytes.
 */
data class TrafficStats(
        var txRate: Long = 0L,
        var rxRate: Long = 0L,
        var txTotal: Long = 0L,
        var rxTotal: Long = 0L
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes the four longs in constructor order; createFromParcel reads them back in the same
     * order, so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(txRate)
        parcel.writeLong(rxRate)
        parcel.writeLong(txTotal)
        parcel.writeLong(rxTotal)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TrafficStats> {
            override fun createFromParcel(parcel: Parcel) =
                    TrafficStats(parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readLong())

            // Used by Parcel for typed arrays; the entries start null.
            override fun newArray(size: Int) = arrayOfNulls<TrafficStats>(size)
        }
    }
}
