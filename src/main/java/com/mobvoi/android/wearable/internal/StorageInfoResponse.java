/*
 * Marks a storage-info result as a SafeParcelable that has no fields of its own; writeToParcel
 * adds nothing to the parcel, and describeContents reports no special contents.
 */
package com.mobvoi.android.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.mobvoi.android.common.internal.safeparcel.SafeParcelable;

/**
 * Holds no fields, so nothing of this class's own state goes into a parcel.
 */
public class StorageInfoResponse implements SafeParcelable {

  public static final Parcelable.Creator<StorageInfoResponse> CREATOR =
      new Parcelable.Creator<StorageInfoResponse>() {
        @Override
        public StorageInfoResponse createFromParcel(Parcel source) {
          return readResponse(source);
        }

        @Override
        public StorageInfoResponse[] newArray(int size) {
          return newResponseArray(size);
        }

        public StorageInfoResponse[] newResponseArray(int size) {
          return null;
        }

        public StorageInfoResponse readResponse(Parcel source) {
          return null;
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Leaves dest untouched, so a written instance takes up no bytes of its own in the parcel, and
   * the flags have no effect.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags){

  }
}
