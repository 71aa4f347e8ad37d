// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg.attachment;

import com.google.gson.JsonObject;

public class AudioAttachment extends FileAttachment {
  private long duration;

  public AudioAttachment() {}

  public AudioAttachment(String attach) {
    super(attach);
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  @Override
  protected void save(JsonObject o) {
    o.addProperty("dur", duration);
  }

  @Override
  protected void load(JsonObject o) {
    duration = o.has("dur") ? o.get("dur").getAsLong() : 0;
  }
}
