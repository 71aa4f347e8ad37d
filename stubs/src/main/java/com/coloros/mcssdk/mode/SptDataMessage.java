// Stand-in for OPPO push's message type com.coloros.mcssdk.mode.SptDataMessage, as PushService receives it.
package com.coloros.mcssdk.mode;

import java.io.Serializable;

public class SptDataMessage implements Serializable {
  private String content;

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  @Override
  public String toString() {
    return "SptDataMessage{content=" + content + "}";
  }
}
