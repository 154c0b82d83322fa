/*
 * Stand-in for the Ticwear services: a Parcelable that the services send across processes.
 */
package com.mobvoi.android.common.internal.safeparcel;

import android.os.Parcelable;

public interface SafeParcelable extends Parcelable {
}
