// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg.attachment;

import com.google.gson.JsonObject;

public class VideoAttachment extends FileAttachment {
  private long duration;
  private int width;
  private int height;

  public VideoAttachment() {}

  public VideoAttachment(String attach) {
    super(attach);
  }

  /** Where the video's picture is: the one made on this device once there, else the video itself (its first frame). */
  public String getThumbUrl() {
    String thumb = getThumbPath();
    return thumb != null ? "file://" + thumb : getUrl();
  }

  /** Where the video's picture is kept on this device once made from it: beside the video. */
  @Override
  public String getThumbPathForSave() {
    return path == null ? null : path + ".thumb.jpg";
  }

  @Override
  public String getThumbPath() {
    String thumb = getThumbPathForSave();
    return thumb != null && new java.io.File(thumb).exists() ? thumb : null;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  @Override
  protected void save(JsonObject o) {
    o.addProperty("dur", duration);
    o.addProperty("w", width);
    o.addProperty("h", height);
  }

  @Override
  protected void load(JsonObject o) {
    duration = o.has("dur") ? o.get("dur").getAsLong() : 0;
    width = o.has("w") ? o.get("w").getAsInt() : 0;
    height = o.has("h") ? o.get("h").getAsInt() : 0;
  }
}
