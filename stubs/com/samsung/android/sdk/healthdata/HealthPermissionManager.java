/*
 * Stand-in for the Samsung Health SDK's permissions: what the user granted is kept in the store;
 * asked, the stand-in user grants every key.
 */
package com.samsung.android.sdk.healthdata;

import android.app.Activity;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class HealthPermissionManager {
    public enum PermissionType { READ, WRITE }

    public static class PermissionKey {
        final String m_dataType;
        final PermissionType m_type;

        public PermissionKey(String dataType, PermissionType type) {
            m_dataType = dataType;
            m_type = type;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PermissionKey && ((PermissionKey) o).m_dataType.equals(m_dataType) && ((PermissionKey) o).m_type == m_type;
        }

        @Override
        public int hashCode() {
            return Objects.hash(m_dataType, m_type);
        }
    }

    public static class PermissionResult {
        private final Map<PermissionKey, Boolean> m_map;

        PermissionResult(Map<PermissionKey, Boolean> map) {
            m_map = map;
        }

        public Map<PermissionKey, Boolean> getResultMap() {
            return m_map;
        }
    }

    private final HealthDataStore m_store;

    public HealthPermissionManager(HealthDataStore store) {
        m_store = store;
    }

    public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> keys) {
        Map<PermissionKey, Boolean> map = new HashMap<PermissionKey, Boolean>();
        for (PermissionKey key : keys) {
            Cursor c = m_store.m_db.rawQuery("SELECT 1 FROM granted WHERE data_type = ? AND permission_type = ?", new String[] { key.m_dataType, key.m_type.name() });
            map.put(key, c.moveToFirst());
            c.close();
        }
        return map;
    }

    /**
     * Grants every key at once and ignores the activity, unlike the Samsung Health SDK, which
     * shows its permission screen and lets the user refuse some keys.
     */
    public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys, Activity activity) {
        Map<PermissionKey, Boolean> map = new HashMap<PermissionKey, Boolean>();
        for (PermissionKey key : keys) {
            m_store.m_db.execSQL("INSERT INTO granted (data_type, permission_type) VALUES (?, ?)", new Object[] { key.m_dataType, key.m_type.name() });
            map.put(key, Boolean.TRUE);
        }
        return new HealthResultHolder<PermissionResult>(new PermissionResult(map));
    }
}
