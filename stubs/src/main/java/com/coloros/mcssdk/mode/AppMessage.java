// Stand-in for OPPO push's message type com.coloros.mcssdk.mode.AppMessage, as PushService receives it.
package com.coloros.mcssdk.mode;

import java.io.Serializable;

public class AppMessage implements Serializable {
  private String content;

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  @Override
  public String toString() {
    return "AppMessage{content=" + content + "}";
  }
}
