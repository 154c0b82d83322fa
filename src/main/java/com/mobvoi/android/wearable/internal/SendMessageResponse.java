/*
 * Carries a send-message result across a parcel: CREATOR passes each incoming parcel to the parcel
 * constructor, which fills the three public fields, and writeToParcel emits them again so a
 * written response reads back with the same values.
 */
package com.mobvoi.android.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.mobvoi.android.common.internal.safeparcel.SafeParcelable;

/**
 * Parcel layout is three ints: resultCode, messageId, sequenceNumber.
 */
public class SendMessageResponse implements SafeParcelable {

  /**
   * createFromParcel and newArray delegate to readResponse and newResponseArray, so every
   * unparcelled response is built by the Parcel constructor.
   */
  public static final Parcelable.Creator<SendMessageResponse> CREATOR =
      new Parcelable.Creator<SendMessageResponse>() {
        @Override
        public SendMessageResponse createFromParcel(Parcel source) {
          return readResponse(source);
        }

        @Override
        public SendMessageResponse[] newArray(int size) {
          return newResponseArray(size);
        }

        public SendMessageResponse[] newResponseArray(int size) {
          return new SendMessageResponse[size];
        }

        public SendMessageResponse readResponse(Parcel source) {
          return new SendMessageResponse(source);
        }
      };

  public int resultCode;

  public int messageId;

  public int sequenceNumber;

  /**
   * Field order here must match writeToParcel, or the values land in the wrong fields.
   */
  public SendMessageResponse(Parcel source) {
    resultCode = source.readInt();
    messageId = source.readInt();
    sequenceNumber = source.readInt();
  }

  /**
   * Returns 0 because only plain ints are written, with no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The flags are not consulted; plain ints are written the same way in every case.
    dest.writeInt(resultCode);
    dest.writeInt(messageId);
    dest.writeInt(sequenceNumber);
  }
}
