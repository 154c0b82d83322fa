/*
 * Stand-in for the Ticwear wearable API: builds a data item from a DataMap.
 */
package com.mobvoi.android.wearable;

public class PutDataMapRequest {
    private final String m_path;
    private final DataMap m_map = new DataMap();

    private PutDataMapRequest(String path) {
        m_path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return m_map;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(m_path, m_map);
    }
}
