// Stand-in for GrowingIO GPush's message (com.growingio.android.sdk.gpush.core.message.OriginalPushMessage): the
// JSON payload a vendor channel delivered, with the channel and the message type (3: notification clicked).
package com.growingio.android.sdk.gpush.core.message;

import android.os.Parcel;
import android.os.Parcelable;
import com.growingio.android.sdk.gpush.core.PushChannel;
import org.json.JSONException;
import org.json.JSONObject;

public class OriginalPushMessage implements Parcelable {
  private final String json;
  private PushChannel pushChannel;
  private int messageType;

  private OriginalPushMessage(String json) {
    this.json = json;
  }

  /** The message in a JSON payload, or null when the payload is not a JSON object. */
  public static OriginalPushMessage fromJson(String json) {
    try {
      new JSONObject(json);
      return new OriginalPushMessage(json);
    } catch (JSONException | NullPointerException e) {
      return null;
    }
  }

  public void setPushChannel(PushChannel pushChannel) {
    this.pushChannel = pushChannel;
  }

  public void setMessageType(int messageType) {
    this.messageType = messageType;
  }

  int getMessageType() {
    return messageType;
  }

  @Override
  public String toString() {
    return "OriginalPushMessage{channel=" + pushChannel + ", type=" + messageType + ", " + json + "}";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(json);
    dest.writeInt(pushChannel == null ? -1 : pushChannel.ordinal());
    dest.writeInt(messageType);
  }

  public static final Creator<OriginalPushMessage> CREATOR = new Creator<OriginalPushMessage>() {
    @Override
    public OriginalPushMessage createFromParcel(Parcel in) {
      OriginalPushMessage message = new OriginalPushMessage(in.readString());
      int channel = in.readInt();
      message.pushChannel = channel < 0 ? null : PushChannel.values()[channel];
      message.messageType = in.readInt();
      return message;
    }

    @Override
    public OriginalPushMessage[] newArray(int size) {
      return new OriginalPushMessage[size];
    }
  };
}
