/*
 * Wraps a single ConnectionConfiguration as a parcelable response and delegates both reading and
 * writing to it, so the wire layout is exactly that of the configuration.
 */
package com.mobvoi.android.wearable.internal;

import android.os.Parcel;

import com.mobvoi.android.common.internal.safeparcel.SafeParcelable;

public class GetConfigResponse implements SafeParcelable {
    private ConnectionConfiguration configuration;

    public static final Creator<GetConfigResponse> CREATOR = new Creator<GetConfigResponse>() {
        public GetConfigResponse createFromParcel(Parcel parcel) {
            return new GetConfigResponse(parcel);
        }

        public GetConfigResponse[] newArray(int size) {
            return new GetConfigResponse[size];
        }
    };

    public GetConfigResponse(Parcel parcel) {
        // Reads the configuration fields straight from the current parcel position, with no prefix
        // of its own.
        configuration = ConnectionConfiguration.CREATOR.createFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        configuration.writeToParcel(parcel, flags);
    }
}
