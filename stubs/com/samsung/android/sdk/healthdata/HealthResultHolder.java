/*
 * Stand-in for the Samsung Health SDK: a call's result, handed to its listener on the main looper.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Handler;
import android.os.Looper;

public class HealthResultHolder<T> {
    public interface ResultListener<T> {
        void onResult(T result);
    }

    private final T m_result;

    HealthResultHolder(T result) {
        m_result = result;
    }

    public void setResultListener(final ResultListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onResult(m_result);
            }
        });
    }
}
