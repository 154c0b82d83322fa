/*
 * Carries a listener registration across a Parcel: a request id, the listener as a binder, and an
 * optional array of intent filters. The CREATOR rebuilds a request with the Parcel constructor,
 * which reads the fields in the order writeToParcel writes them: id, strong binder, filter count,
 * then the typed filter array.
 */
package com.mobvoi.android.wearable.internal;

import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.mobvoi.android.common.internal.safeparcel.SafeParcelable;

import java.util.Locale;

import mobvoiapi.IListenerProxy;
import mobvoiapi.WearableListener;

public final class AddListenerRequest implements SafeParcelable {

    public static final Parcelable.Creator<AddListenerRequest> CREATOR = new Parcelable.Creator<AddListenerRequest>() {
        @Override
        public AddListenerRequest createFromParcel(Parcel parcel) {
            return new AddListenerRequest(parcel);
        }

        @Override
        public AddListenerRequest[] newArray(int size) {
            return new AddListenerRequest[size];
        }
    };

    public final int mRequestId;
    public final IListenerProxy mListener;
    public final IntentFilter[] mFilters;

    public AddListenerRequest(Parcel source) {
        IntentFilter[] filters = null;
        mRequestId = source.readInt();
        IBinder binder = source.readStrongBinder();
        // A null binder stays null rather than being wrapped, so getListenerBinder later writes
        // null back out.
        mListener = binder != null ? IListenerProxy.Stub.asInterface(binder) : null;
        int filterCount = source.readInt();
        // A count of zero or less leaves mFilters null; only a positive count allocates the array
        // that readTypedArray fills in place.
        if (filterCount > 0) {
            filters = new IntentFilter[filterCount];
            source.readTypedArray(filters, IntentFilter.CREATOR);
        }
        mFilters = filters;
    }

    public AddListenerRequest(WearableListener listenerHolder) {
        mRequestId = 1;
        mListener = listenerHolder;
        // The filters come from the listener itself, so the request needs no separate filter
        // argument.
        mFilters = listenerHolder.getFilters();
    }

    public IBinder getListenerBinder() {
        return mListener != null ? mListener.asBinder() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "AddListenerRequest[mRequestId=%d, mListener=%s]", this.mRequestId, this.mListener);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.mRequestId);
        out.writeStrongBinder(getListenerBinder());
        out.writeInt(this.mFilters == null ? 0 : this.mFilters.length);
        out.writeTypedArray(this.mFilters, flags);
    }

}
