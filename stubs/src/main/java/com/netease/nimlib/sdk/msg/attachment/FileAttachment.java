// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg.attachment;

import android.text.TextUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;

/** A file carried with a message: local path, remote url, size, md5 and display name. */
public class FileAttachment implements MsgAttachment {
  protected String path;
  protected long size;
  protected String md5;
  protected String url;
  protected String displayName;
  protected String extension;

  public FileAttachment() {}

  public FileAttachment(String attach) {
    fromJson(attach);
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
    File f = path == null ? null : new File(path);
    if (f != null && f.exists()) size = f.length();
  }

  /** The file on this device, or null while it is not there. */
  public String getPathForSave() {
    return path;
  }

  public String getThumbPath() {
    return path != null && new File(path).exists() ? path : null;
  }

  public String getThumbPathForSave() {
    return path;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public String getMd5() {
    return md5;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getExtension() {
    return extension;
  }

  public String getFileName() {
    return path == null ? displayName : new File(path).getName();
  }

  protected void save(JsonObject o) {}

  protected void load(JsonObject o) {}

  @Override
  public String toJson(boolean send) {
    JsonObject o = new JsonObject();
    if (!send && !TextUtils.isEmpty(path)) o.addProperty("path", path);
    if (!TextUtils.isEmpty(md5)) o.addProperty("md5", md5);
    o.addProperty("url", url != null ? url : path == null ? null : "file://" + path);
    o.addProperty("size", size);
    o.addProperty("name", displayName);
    o.addProperty("ext", extension);
    save(o);
    return o.toString();
  }

  protected void fromJson(String attach) {
    JsonObject o = JsonParser.parseString(attach).getAsJsonObject();
    path = str(o, "path");
    md5 = str(o, "md5");
    url = str(o, "url");
    displayName = str(o, "name");
    extension = str(o, "ext");
    size = o.has("size") && !o.get("size").isJsonNull() ? o.get("size").getAsLong() : 0;
    if (path == null && url != null && url.startsWith("file://")) path = url.substring(7);
    load(o);
  }

  protected static String str(JsonObject o, String key) {
    return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
  }
}
