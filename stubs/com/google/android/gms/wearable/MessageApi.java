/*
 * Stand-in for Google Play services' wearable message API. The stand-in watch takes each message
 * and logs it under the tag "StandInWatch".
 */
package com.google.android.gms.wearable;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class MessageApi {
    public interface SendMessageResult {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        if (client.isConnected() && NodeApi.STAND_IN_WATCH.getId().equals(nodeId))
            Log.i("StandInWatch", "aw " + nodeId + " " + path + (data == null ? "" : " (" + data.length + " bytes)"));
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
        });
    }
}
