// Stand-in for vivo push's notification (com.vivo.push.model.UPSNotificationMessage).
package com.vivo.push.model;

import java.io.Serializable;

public class UPSNotificationMessage implements Serializable {
  private String skipContent;

  public String getSkipContent() {
    return skipContent;
  }

  public void setSkipContent(String skipContent) {
    this.skipContent = skipContent;
  }

  @Override
  public String toString() {
    return "UPSNotificationMessage{skipContent=" + skipContent + "}";
  }
}
