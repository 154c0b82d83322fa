/*
 * Stand-in for the Ticwear wearable node API. The paired watch is a host this machine lacks: one
 * stand-in watch is connected while the client is connected. The node list crosses a Parcel as
 * the services' GetConnectedNodesResponse, as it would between processes.
 */
package com.mobvoi.android.wearable;

import android.os.Parcel;

import com.mobvoi.android.common.api.PendingResult;
import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.wearable.internal.GetConnectedNodesResponse;
import com.mobvoi.android.wearable.internal.NodeHolder;

import java.util.List;

public class NodeApi {
    public interface GetConnectedNodesResult {
        List<Node> getNodes();
    }

    static final String STAND_IN_WATCH = "standin-tw-watch";

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(MobvoiApiClient client) {
        NodeHolder[] holders = client.isConnected() ? new NodeHolder[] { new NodeHolder(STAND_IN_WATCH, "Stand-in watch", true) } : new NodeHolder[0];
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelableArray(holders, 0);
        parcel.setDataPosition(0);
        final GetConnectedNodesResponse response = GetConnectedNodesResponse.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            public List<Node> getNodes() {
                return response.getNodes();
            }
        });
    }
}
