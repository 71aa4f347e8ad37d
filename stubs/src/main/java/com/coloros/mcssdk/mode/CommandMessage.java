// Stand-in for OPPO push's message type com.coloros.mcssdk.mode.CommandMessage, as PushService receives it.
package com.coloros.mcssdk.mode;

import java.io.Serializable;

public class CommandMessage implements Serializable {
  private String content;

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  @Override
  public String toString() {
    return "CommandMessage{content=" + content + "}";
  }
}
