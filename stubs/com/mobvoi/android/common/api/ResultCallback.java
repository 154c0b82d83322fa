/*
 * Stand-in for the Ticwear services: receives the result of a pending call.
 */
package com.mobvoi.android.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
