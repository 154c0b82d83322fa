/*
 * Turns a parcelled array of NodeHolder entries into a list of Node views and back again. Reading
 * wraps each holder in an anonymous Node that forwards id, display name and nearby flag to it.
 * Writing copies each Node's three values into a new NodeHolder and writes the array.
 */
package com.mobvoi.android.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.mobvoi.android.common.internal.safeparcel.SafeParcelable;
import com.mobvoi.android.wearable.Node;

import java.util.ArrayList;
import java.util.List;

public class GetConnectedNodesResponse implements SafeParcelable {
    private List<Node> nodes;

    public static final Creator<GetConnectedNodesResponse> CREATOR = new Creator<GetConnectedNodesResponse>() {
        public GetConnectedNodesResponse createFromParcel(Parcel parcel) {
            return new GetConnectedNodesResponse(parcel);
        }

        public GetConnectedNodesResponse[] newArray(int size) {
            return new GetConnectedNodesResponse[size];
        }
    };

    /**
     * Returns the internal list itself, so changes made by the caller show up in a later
     * writeToParcel.
     */
    public List<Node> getNodes() {
        return nodes;
    }

    public GetConnectedNodesResponse(Parcel parcel) {
        // Uses the NodeHolder class loader so the entries come back as NodeHolder, which the cast
        // below relies on.
        Parcelable[] nodeArray = parcel.readParcelableArray(NodeHolder.class.getClassLoader());
        nodes = new ArrayList<Node>(nodeArray.length);
        for (int i = 0; i < nodeArray.length; i++) {
            // Final so the anonymous Node can capture it; each Node reads through to its own
            // holder on every call.
            final NodeHolder holder = (NodeHolder) nodeArray[i];
            nodes.add(new Node() {
                @Override
                public String getId() {
                    return holder.getId();
                }

                @Override
                public String getDisplayName() {
                    return holder.getDisplayName();
                }

                @Override
                public boolean isNearby() {
                    return holder.isNearby();
                }
            });
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The array is sized from the list, so two nodes fill holders[0] and holders[1].
        NodeHolder[] holders = new NodeHolder[nodes.size()];
        for (int i = 0; i < nodes.size(); i++) {
            holders[i] = new NodeHolder(nodes.get(i).getId(),
                    nodes.get(i).getDisplayName(),
                    nodes.get(i).isNearby());
        }
        parcel.writeParcelableArray(holders, 0);
    }
}
