/*
 * Carries the local wearable Node across a Parcel by wrapping it in a NodeHolder. writeToParcel
 * copies the node's id, display name and nearby flag into a new holder. The Parcel constructor,
 * reached through CREATOR, reads that holder back and exposes it as an anonymous Node whose
 * getters delegate to it.
 */
package com.mobvoi.android.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.mobvoi.android.common.internal.safeparcel.SafeParcelable;
import com.mobvoi.android.wearable.Node;

public class GetLocalNodeResponse implements SafeParcelable {
  public static final Parcelable.Creator<GetLocalNodeResponse> CREATOR = new Parcelable.Creator<GetLocalNodeResponse>() {
    @Override
    public GetLocalNodeResponse createFromParcel(Parcel source) {
      return readResponse(source);
    }

    @Override
    public GetLocalNodeResponse[] newArray(int size) {
      return newResponseArray(size);
    }

    public GetLocalNodeResponse[] newResponseArray(int size) {
      return new GetLocalNodeResponse[size];
    }

    public GetLocalNodeResponse readResponse(Parcel source) {
      return new GetLocalNodeResponse(source);
    }
  };

  private Node node;

  public Node getNode() {
    return node;
  }

  public GetLocalNodeResponse(Parcel source) {
    // Reads the single parcelable that writeToParcel writes. The anonymous Node below captures
    // this holder, so each getter reads from it when called and fails if the parcel held null.
    final NodeHolder holder = source.readParcelable(NodeHolder.class.getClassLoader());

    node = new Node() {

      @Override
      public String getId() {
        return holder.getId();
      }

      @Override
      public String getDisplayName() {
        return holder.getDisplayName();
      }

      @Override
      public boolean isNearby() {
        return holder.isNearby();
      }
    };
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Builds a fresh holder from the node's current values, so the parcel carries a snapshot
    // rather than the delegating Node itself.
    NodeHolder holder = new NodeHolder(node.getId(), node.getDisplayName(), node.isNearby());
    dest.writeParcelable(holder, 0);
  }
}
