// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg.attachment;

import android.graphics.BitmapFactory;
import com.google.gson.JsonObject;

public class ImageAttachment extends FileAttachment {
  private int width;
  private int height;

  public ImageAttachment() {}

  public ImageAttachment(String attach) {
    super(attach);
  }

  @Override
  public void setPath(String path) {
    super.setPath(path);
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, o);
    width = Math.max(o.outWidth, 0);
    height = Math.max(o.outHeight, 0);
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  @Override
  protected void save(JsonObject o) {
    o.addProperty("w", width);
    o.addProperty("h", height);
  }

  @Override
  protected void load(JsonObject o) {
    width = o.has("w") ? o.get("w").getAsInt() : 0;
    height = o.has("h") ? o.get("h").getAsInt() : 0;
  }
}
