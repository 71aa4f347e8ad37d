// Stand-in for Xiaomi MiPush's command result (com.xiaomi.mipush.sdk.MiPushCommandMessage).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
  private final String command;
  private final long resultCode;
  private final ArrayList<String> commandArguments;

  MiPushCommandMessage(String command, long resultCode, List<String> commandArguments) {
    this.command = command;
    this.resultCode = resultCode;
    this.commandArguments = new ArrayList<>(commandArguments);
  }

  public String getCommand() {
    return command;
  }

  public long getResultCode() {
    return resultCode;
  }

  public List<String> getCommandArguments() {
    return commandArguments;
  }

  @Override
  public String toString() {
    return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode + ", args=" + commandArguments + "}";
  }
}
