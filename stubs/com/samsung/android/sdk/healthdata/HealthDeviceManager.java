/*
 * Stand-in for the Samsung Health SDK's devices: the local device is named by this phone's
 * Android id.
 */
package com.samsung.android.sdk.healthdata;

import android.provider.Settings;

public class HealthDeviceManager {
    public static class HealthDevice {
        private final String m_uuid;

        HealthDevice(String uuid) {
            m_uuid = uuid;
        }

        public String getUuid() {
            return m_uuid;
        }
    }

    private final HealthDataStore m_store;

    public HealthDeviceManager(HealthDataStore store) {
        m_store = store;
    }

    public HealthDevice getLocalDevice() {
        String id = Settings.Secure.getString(m_store.m_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new HealthDevice(id == null ? "local" : id);
    }
}
