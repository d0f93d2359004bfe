/*
 * Holds one server node and carries it between Android components as a Parcelable. toProfile
 * copies the node's connection fields into a shadowsocks Profile and keeps that Profile in
 * mProfile. Parcels are read by position, so writeToParcel and the Parcel constructor must handle
 * the same fields in the same order.
 */
package com.midevel.vpn.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.shadowsocks.database.Profile;

public class VpnNode implements Parcelable {

    public String name;
    public String desc;
    public String server;
    public int port;
    public String password;
    public String method;
    public String countryCode;
    public double connectivityRate;
    public boolean isFree;
    public String iconUrl;
    /**
     * Stays -1 until a ping result is stored. It is parcelled but not copied into the Profile.
     */
    public long pingTime = -1;
    /**
     * Transient and not parcelled, so a node rebuilt from a Parcel has no Profile until toProfile
     * creates one.
     */
    public transient Profile mProfile;

    public VpnNode() {
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * A non-null argument replaces the kept Profile. A null argument reuses the kept one, or
     * creates a new one on the first call. In every case the node's fields overwrite the
     * Profile's, while desc, connectivityRate and pingTime are never copied.
     */
    public Profile toProfile(Profile profile) {
        if (null != profile) {
            mProfile = profile;
        } else if (null == mProfile) {
            mProfile = new Profile();
        }
        mProfile.name = name;
        mProfile.setMethod(method);
        mProfile.setPassword(password);
        mProfile.setHost(server);
        mProfile.remotePort = port;
        mProfile.countryCode = countryCode;
        mProfile.isFreeNode = isFree;
        mProfile.iconUrl = iconUrl;
        return mProfile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(desc);
        parcel.writeString(server);
        parcel.writeInt(port);
        parcel.writeString(password);
        parcel.writeString(method);
        parcel.writeString(countryCode);
        parcel.writeDouble(connectivityRate);
        // Parcel has no boolean writer here, so the flag is stored as 1 or 0 and read back as true
        // for any non-zero byte.
        parcel.writeByte((byte) (isFree ? 1 : 0));
        parcel.writeString(iconUrl);
        parcel.writeLong(pingTime);
    }

    public static final Parcelable.Creator<VpnNode> CREATOR = new Parcelable.Creator<VpnNode>() {
        @Override
        public VpnNode createFromParcel(Parcel parcel) {
            return new VpnNode(parcel);
        }

        @Override
        public VpnNode[] newArray(int i) {
            return new VpnNode[i];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes. Adding a field means changing both methods
     * at the same position.
     */
    public VpnNode(Parcel parcel) {
        name = parcel.readString();
        desc = parcel.readString();
        server = parcel.readString();
        port = parcel.readInt();
        password = parcel.readString();
        method = parcel.readString();
        countryCode = parcel.readString();
        connectivityRate = parcel.readDouble();
        isFree = parcel.readByte() != 0;
        iconUrl = parcel.readString();
        pingTime = parcel.readLong();
    }
}
