/*
 * Holds one immutable connection setting (id, device name, address, type, role and enabled flag)
 * and moves it through a Parcel. The CREATOR reads the six values in exactly the order
 * writeToParcel writes them, so changing one side without the other shifts every later field.
 */
package com.mobvoi.android.wearable.internal;

import android.os.Parcel;

import com.mobvoi.android.common.internal.safeparcel.SafeParcelable;

import java.util.Arrays;

public class ConnectionConfiguration implements SafeParcelable {
    public static final Creator<ConnectionConfiguration> CREATOR = new Creator<ConnectionConfiguration>() {
        public ConnectionConfiguration createFromParcel(Parcel parcel) {
            int configId = parcel.readInt();
            String name = parcel.readString();
            String address = parcel.readString();
            int type = parcel.readInt();
            int role = parcel.readInt();
            // The flag travels as an int, and only the value 1 reads back as true, matching the 1
            // or 0 written by writeToParcel.
            boolean enabled = parcel.readInt() == 1;
            return new ConnectionConfiguration(configId, name, address, type, role, enabled);
        }

        public ConnectionConfiguration[] newArray(int size) {
            return new ConnectionConfiguration[size];
        }

    };

    final int configId;
    private final String deviceName;
    private final String address;
    private final int type;
    private final int role;
    private final boolean enabled;

    /**
     * Private, so instances come only from the CREATOR, that is, from parcel data.
     */
    private ConnectionConfiguration(int configId, String name, String address, int type, int role, boolean enabled) {
        this.configId = configId;
        this.deviceName = name;
        this.address = address;
        this.type = type;
        this.role = role;
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.configId);
        parcel.writeString(this.deviceName);
        parcel.writeString(this.address);
        parcel.writeInt(this.type);
        parcel.writeInt(this.role);
        parcel.writeInt(this.enabled ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConnectionConfiguration)) {
            return false;
        }
        ConnectionConfiguration that = (ConnectionConfiguration) o;
        // Equality covers the same six fields that hashCode hashes, so equal objects share a hash
        // code.
        return that.configId == this.configId
                && that.deviceName.equals(this.deviceName)
                && that.address.equals(this.address)
                && that.type == this.type
                && that.role == this.role
                && that.enabled == this.enabled;
    }

    @Override
    public int hashCode() {
        // Primitive fields are boxed into the array, so a configId of 3 enters as an Integer whose
        // hash, 3, feeds the combined value.
        return Arrays.hashCode(new Object[]{this.configId, this.deviceName, this.address, this.type,
                this.role, this.enabled});
    }

    @Override
    public String toString() {
        // configId is left out of the text, so two configurations that differ only in id print the
        // same.
        return "ConnectionConfiguration[ mName=" + this.deviceName + ", mAddress=" + this.address + ", mType=" + this.type + ", mRole=" + this.role + ", mEnabled=" + this.enabled + "]";
    }
}
