// Stand-in for GrowingIO's analytics SDK (com.growingio.android.sdk.collection.GrowingIO), which no registry
// serves. It keeps the user id and people variables in memory and logs tracked events; nothing is sent anywhere.
package com.growingio.android.sdk.collection;

import android.app.Application;
import android.util.Log;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class GrowingIO {
  private static final String TAG = "GrowingIO";
  private static final GrowingIO INSTANCE = new GrowingIO();

  private final Map<String, Object> peopleVariables = new HashMap<>();
  private String userId;

  public static GrowingIO getInstance() {
    return INSTANCE;
  }

  public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
    Log.d(TAG, "started, channel " + configuration.getChannel());
    return INSTANCE;
  }

  public GrowingIO setUserId(String userId) {
    this.userId = userId;
    return this;
  }

  public GrowingIO clearUserId() {
    userId = null;
    return this;
  }

  public GrowingIO setPeopleVariable(String key, String value) {
    peopleVariables.put(key, value);
    return this;
  }

  public GrowingIO setPeopleVariable(String key, Number value) {
    peopleVariables.put(key, value);
    return this;
  }

  public void track(String eventName) {
    Log.d(TAG, "track " + eventName + " user " + userId);
  }

  public void track(String eventName, JSONObject properties) {
    Log.d(TAG, "track " + eventName + " " + properties + " user " + userId);
  }
}
