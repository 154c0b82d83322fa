/*
 * Stand-in for the Ticwear wearable message API. The stand-in watch takes each message and logs
 * it under the tag "StandInWatch"; the answer crosses a Parcel as the services'
 * SendMessageResponse (result code 0 when delivered, 1 when not connected).
 */
package com.mobvoi.android.wearable;

import android.os.Parcel;
import android.util.Log;

import com.mobvoi.android.common.api.PendingResult;
import com.mobvoi.android.common.api.Status;
import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.wearable.internal.SendMessageResponse;

public class MessageApi {
    public interface SendMessageResult {
        Status getStatus();
    }

    private int m_messageId;

    public PendingResult<SendMessageResult> sendMessage(MobvoiApiClient client, String nodeId, String path, byte[] data) {
        boolean delivered = client.isConnected();
        if (delivered)
            Log.i("StandInWatch", "tw " + nodeId + " " + path + " " + new String(data, java.nio.charset.StandardCharsets.UTF_8));
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(delivered ? 0 : 1);
        parcel.writeInt(++m_messageId);
        parcel.writeInt(m_messageId);
        parcel.setDataPosition(0);
        final SendMessageResponse response = SendMessageResponse.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            public Status getStatus() {
                return new Status(response.resultCode);
            }
        });
    }
}
