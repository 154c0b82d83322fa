/*
 * Stand-in for the Ticwear wearable API: the named values of a data item.
 */
package com.mobvoi.android.wearable;

import java.util.TreeMap;

public class DataMap {
    final TreeMap<String, Object> m_values = new TreeMap<String, Object>();

    public void putString(String key, String value) {
        m_values.put(key, value);
    }

    public void putLong(String key, long value) {
        m_values.put(key, value);
    }

    public void putAsset(String key, Asset value) {
        m_values.put(key, value);
    }
}
