/*
 * Stand-in for the Samsung Health SDK's data store. Samsung Health is a host this machine lacks:
 * the store keeps its records and granted permissions in a small SQLite database of its own
 * ("shealth_standin.db": tables records(data_type, device_uuid, source_type, start_time,
 * day_time, count) and granted(data_type, permission_type)). Connecting fails with
 * PLATFORM_NOT_INSTALLED unless the Samsung Health package is installed.
 */
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

public class HealthDataStore {
    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(HealthConnectionErrorResult error);

        void onDisconnected();
    }

    static final String PLATFORM_PACKAGE = "com.sec.android.app.shealth";

    final Context m_context;
    private final ConnectionListener m_listener;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    SQLiteDatabase m_db;

    public HealthDataStore(Context context, ConnectionListener listener) {
        m_context = context;
        m_listener = listener;
    }

    public void connectService() {
        m_handler.post(new Runnable() {
            public void run() {
                try {
                    m_context.getPackageManager().getPackageInfo(PLATFORM_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    m_listener.onConnectionFailed(new HealthConnectionErrorResult(HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED));
                    return;
                }
                m_db = m_context.openOrCreateDatabase("shealth_standin.db", Context.MODE_PRIVATE, null);
                m_db.execSQL("CREATE TABLE IF NOT EXISTS records (data_type TEXT, device_uuid TEXT, source_type INTEGER, start_time INTEGER, day_time INTEGER, count INTEGER)");
                m_db.execSQL("CREATE TABLE IF NOT EXISTS granted (data_type TEXT, permission_type TEXT)");
                m_listener.onConnected();
            }
        });
    }

    public void disconnectService() {
        if (m_db != null)
            m_db.close();
        m_db = null;
        m_listener.onDisconnected();
    }
}
