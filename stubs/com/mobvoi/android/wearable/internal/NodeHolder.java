/*
 * Stand-in for the Ticwear services: a node as it crosses a Parcel (id, display name, nearby).
 */
package com.mobvoi.android.wearable.internal;

import android.os.Parcel;

import com.mobvoi.android.common.internal.safeparcel.SafeParcelable;

public class NodeHolder implements SafeParcelable {
    public static final Creator<NodeHolder> CREATOR = new Creator<NodeHolder>() {
        public NodeHolder createFromParcel(Parcel source) {
            return new NodeHolder(source.readString(), source.readString(), source.readInt() == 1);
        }

        public NodeHolder[] newArray(int size) {
            return new NodeHolder[size];
        }
    };

    private final String m_id;
    private final String m_displayName;
    private final boolean m_isNearby;

    public NodeHolder(String id, String displayName, boolean isNearby) {
        m_id = id;
        m_displayName = displayName;
        m_isNearby = isNearby;
    }

    public String getId() {
        return m_id;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    public boolean isNearby() {
        return m_isNearby;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_id);
        dest.writeString(m_displayName);
        dest.writeInt(m_isNearby ? 1 : 0);
    }
}
