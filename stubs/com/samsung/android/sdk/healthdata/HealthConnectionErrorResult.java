/*
 * Stand-in for the Samsung Health SDK: why the connection failed; the user can resolve it in the
 * store.
 */
package com.samsung.android.sdk.healthdata;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class HealthConnectionErrorResult {
    public static final int PLATFORM_NOT_INSTALLED = 1;
    public static final int OLD_VERSION_PLATFORM = 2;
    public static final int PLATFORM_DISABLED = 3;
    public static final int USER_AGREEMENT_NEEDED = 4;

    private final int m_errorCode;

    HealthConnectionErrorResult(int errorCode) {
        m_errorCode = errorCode;
    }

    public int getErrorCode() {
        return m_errorCode;
    }

    public boolean hasResolution() {
        return true;
    }

    public void resolve(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + HealthDataStore.PLATFORM_PACKAGE)));
    }
}
