// Stand-in for GrowingIO's start-up settings (com.growingio.android.sdk.collection.Configuration).
package com.growingio.android.sdk.collection;

public class Configuration {
  private boolean trackAllFragments;
  private boolean testMode;
  private boolean debugMode;
  private String channel;

  public Configuration trackAllFragments() {
    trackAllFragments = true;
    return this;
  }

  public Configuration setTestMode(boolean testMode) {
    this.testMode = testMode;
    return this;
  }

  public Configuration setDebugMode(boolean debugMode) {
    this.debugMode = debugMode;
    return this;
  }

  public Configuration setChannel(String channel) {
    this.channel = channel;
    return this;
  }

  String getChannel() {
    return channel;
  }
}
