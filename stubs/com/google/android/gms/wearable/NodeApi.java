/*
 * Stand-in for Google Play services' wearable node API. The paired watch is a host this machine
 * lacks: one stand-in watch is connected while the client is connected with Wearable.API.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {
    public interface GetConnectedNodesResult {
        List<Node> getNodes();
    }

    static final Node STAND_IN_WATCH = new Node() {
        public String getId() {
            return "standin-watch";
        }

        public String getDisplayName() {
            return "Stand-in watch";
        }
    };

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final List<Node> nodes = new ArrayList<Node>();
        if (client.isConnected() && client.hasApi(Wearable.API))
            nodes.add(STAND_IN_WATCH);
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            public List<Node> getNodes() {
                return nodes;
            }
        });
    }
}
