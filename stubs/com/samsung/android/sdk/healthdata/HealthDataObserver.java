/*
 * Stand-in for the Samsung Health SDK's change observer. Samsung Health tells of new data for a
 * type by a change on content://com.samsung.android.health.standin/<data type>.
 */
package com.samsung.android.sdk.healthdata;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public abstract class HealthDataObserver {
    private ContentObserver m_observer;

    /**
     * The handler is ignored in this stub, so onChange runs on whatever thread calls a
     * ContentObserver made without a handler, unlike the Samsung Health SDK, which runs it on the
     * given handler.
     */
    public HealthDataObserver(Handler handler) {
    }

    public abstract void onChange(String dataTypeName);

    public static void addObserver(HealthDataStore store, final String dataType, final HealthDataObserver observer) {
        removeObserver(store, observer);
        observer.m_observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                observer.onChange(dataType);
            }
        };
        store.m_context.getContentResolver().registerContentObserver(Uri.parse("content://com.samsung.android.health.standin/" + dataType), false, observer.m_observer);
    }

    public static void removeObserver(HealthDataStore store, HealthDataObserver observer) {
        if (observer.m_observer != null)
            store.m_context.getContentResolver().unregisterContentObserver(observer.m_observer);
        observer.m_observer = null;
    }
}
