// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg.attachment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class LocationAttachment implements MsgAttachment {
  private final double latitude;
  private final double longitude;
  private final String address;

  public LocationAttachment(double latitude, double longitude, String address) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.address = address;
  }

  public static LocationAttachment fromJson(String attach) {
    JsonObject o = JsonParser.parseString(attach).getAsJsonObject();
    return new LocationAttachment(o.get("lat").getAsDouble(), o.get("lng").getAsDouble(),
        o.has("title") && !o.get("title").isJsonNull() ? o.get("title").getAsString() : null);
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public String getAddress() {
    return address;
  }

  @Override
  public String toJson(boolean send) {
    JsonObject o = new JsonObject();
    o.addProperty("lat", latitude);
    o.addProperty("lng", longitude);
    o.addProperty("title", address);
    return o.toString();
  }
}
