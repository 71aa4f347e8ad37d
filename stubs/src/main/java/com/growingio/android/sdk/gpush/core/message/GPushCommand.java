// Stand-in for GrowingIO GPush's command result (com.growingio.android.sdk.gpush.core.message.GPushCommand):
// a vendor's answer to a command such as register (type 1), with its arguments (the registration id).
package com.growingio.android.sdk.gpush.core.message;

import com.growingio.android.sdk.gpush.core.PushChannel;
import java.util.List;

public class GPushCommand {
  private int commandType;
  private int resultCode;
  private List<String> commandArguments;
  private PushChannel pushChannel;

  public void setCommandType(int commandType) {
    this.commandType = commandType;
  }

  public void setResultCode(int resultCode) {
    this.resultCode = resultCode;
  }

  public void setCommandArguments(List<String> commandArguments) {
    this.commandArguments = commandArguments;
  }

  public void setPushChannel(PushChannel pushChannel) {
    this.pushChannel = pushChannel;
  }

  @Override
  public String toString() {
    return "GPushCommand{type=" + commandType + ", code=" + resultCode + ", args=" + commandArguments
        + ", channel=" + pushChannel + "}";
  }
}
