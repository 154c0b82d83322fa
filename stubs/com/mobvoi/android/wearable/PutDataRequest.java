/*
 * Stand-in for the Ticwear wearable API: a data item ready to be put.
 */
package com.mobvoi.android.wearable;

public class PutDataRequest {
    final String m_path;
    final DataMap m_map;

    PutDataRequest(String path, DataMap map) {
        m_path = path;
        m_map = map;
    }
}
