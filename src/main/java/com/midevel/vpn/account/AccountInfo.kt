/*
 * Holds the session token and VIP value for an account. Parceling carries only a presence marker,
 * so an instance read back from a parcel has an empty token and VIP value.
 */
package com.midevel.vpn.account

import android.os.Parcel
import android.os.Parcelable

class AccountInfo() : Parcelable {
    var token: String = ""
    var vip: String = ""

    // The following values are accepted but not kept.
    fun setUid(uid: String) {

    }

    fun setNickName(name: String) {

    }

    fun setUserName(name: String) {

    }

    fun setPic(pic: String) {

    }

    fun setGender(gender: Int) {

    }

    companion object CREATOR : Parcelable.Creator<AccountInfo> {
        override fun createFromParcel(parcel: Parcel): AccountInfo? {
            return parcel.run {
                // A nonzero marker gives a new default instance and zero gives null; writeToParcel
                // writes 1, so its output always reads back as an empty instance.
                if (readInt() != 0) AccountInfo() else null
            }
        }

        override fun newArray(size: Int): Array<AccountInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }
}
