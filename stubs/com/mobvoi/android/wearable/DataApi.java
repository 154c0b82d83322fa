/*
 * Stand-in for the Ticwear wearable data API. The stand-in watch takes each data item and logs
 * its path, its values and the size of each asset under the tag "StandInWatch".
 */
package com.mobvoi.android.wearable;

import android.util.Log;

import com.mobvoi.android.common.api.MobvoiApiClient;

import java.util.Map;

public class DataApi {
    public void putDataItem(MobvoiApiClient client, PutDataRequest request) {
        if (!client.isConnected())
            return;
        StringBuilder sb = new StringBuilder("tw data " + request.m_path);
        for (Map.Entry<String, Object> e : request.m_map.m_values.entrySet()) {
            Object v = e.getValue();
            sb.append(' ').append(e.getKey()).append('=').append(v instanceof Asset ? ((Asset) v).m_data.length + " bytes" : v);
        }
        Log.i("StandInWatch", sb.toString());
    }
}
