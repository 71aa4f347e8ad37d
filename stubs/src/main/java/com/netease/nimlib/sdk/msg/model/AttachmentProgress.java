// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg.model;

public class AttachmentProgress {
  private final String uuid;
  private final long transferred;
  private final long total;

  public AttachmentProgress(String uuid, long transferred, long total) {
    this.uuid = uuid;
    this.transferred = transferred;
    this.total = total;
  }

  public String getUuid() {
    return uuid;
  }

  public long getTransferred() {
    return transferred;
  }

  public long getTotal() {
    return total;
  }
}
