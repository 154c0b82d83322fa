/*
 * Carries a request to remove a wearable listener across a Parcel, written as a request id
 * followed by the listener's binder. CREATOR rebuilds the request through the Parcel constructor,
 * which turns the binder back into an IListenerProxy.
 */
package com.mobvoi.android.wearable.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.mobvoi.android.common.internal.safeparcel.SafeParcelable;

import java.util.Locale;

import mobvoiapi.IListenerProxy;
import mobvoiapi.WearableListener;

public final class RemoveListenerRequest implements SafeParcelable {
  public static final Parcelable.Creator<RemoveListenerRequest> CREATOR = new Parcelable.Creator<RemoveListenerRequest>() {
    @Override
    public RemoveListenerRequest createFromParcel(Parcel in) {
      return readRequest(in);
    }

    @Override
    public RemoveListenerRequest[] newArray(int size) {
      return newRequestArray(size);
    }

    public RemoveListenerRequest[] newRequestArray(int size) {
      return new RemoveListenerRequest[size];
    }

    public RemoveListenerRequest readRequest(Parcel in) {
      return new RemoveListenerRequest(in);
    }
  };
  public final int requestId;
  public final IListenerProxy listener;

  public RemoveListenerRequest(Parcel parcel) {
    // Fields are read in the order writeToParcel writes them, int then strong binder. Changing one
    // side without the other misreads the parcel.
    this.requestId = parcel.readInt();
    IBinder binder = parcel.readStrongBinder();
    // A null binder, written when the listener was null, comes back as a null listener.
    this.listener = binder != null ? IListenerProxy.Stub.asInterface(binder) : null;
  }

  public RemoveListenerRequest(WearableListener callback) {
    // Requests built from a callback carry id 1.
    this.requestId = 1;
    this.listener = callback;
  }

  public IBinder getListenerBinder() {
    return this.listener != null ? this.listener.asBinder() : null;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.requestId);
    dest.writeStrongBinder(getListenerBinder());
  }

  public String toString() {
    // Locale.US keeps the %d formatting of the id independent of the device locale.
    return String
        .format(Locale.US, "RemoveListenerRequest[requestId=%d, listener=%s]", this.requestId, this.listener);
  }
}
