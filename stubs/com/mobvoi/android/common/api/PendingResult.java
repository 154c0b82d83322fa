/*
 * Stand-in for the Ticwear services: a call's result, handed to its callback on the main looper.
 */
package com.mobvoi.android.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
    private final R m_result;

    public PendingResult(R result) {
        m_result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(m_result);
            }
        });
    }
}
