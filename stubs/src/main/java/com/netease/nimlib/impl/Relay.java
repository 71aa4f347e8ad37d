// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's line to the IM cloud: here the /stub-im/ endpoints of the API server stand-in, found through the
 * same setting that points the app's hosts at it. Without that setting there is no cloud to reach.
 */
class Relay {
  static final String HOST_PROPERTY = "brivoza.api.host";

  static class Failure extends IOException {
    final int code;

    Failure(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  /** The IM error code the relay put in the body ({code, desc}), else the HTTP status. */
  private static int imCode(int status, String text) {
    try {
      return Integer.parseInt(JsonParser.parseString(text).getAsJsonObject().get("code").getAsString());
    } catch (RuntimeException e) {
      return status;
    }
  }

  static JsonElement call(String method, String path, String body) throws IOException {
    String host = System.getProperty(HOST_PROPERTY);
    if (host == null || host.isEmpty()) throw new Failure(408, "no IM server");
    HttpURLConnection c = (HttpURLConnection) new URL(host + path).openConnection();
    c.setRequestMethod(method);
    c.setConnectTimeout(5000);
    c.setReadTimeout(10000);
    if (body != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      try (OutputStream os = c.getOutputStream()) {
        os.write(body.getBytes(StandardCharsets.UTF_8));
      }
    }
    int status = c.getResponseCode();
    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    if (in != null) {
      try (InputStream is = in) {
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) b.write(buf, 0, n);
      }
    }
    String text = b.toString("UTF-8");
    if (status >= 400) throw new Failure(imCode(status, text), text);
    return text.isEmpty() ? null : JsonParser.parseString(text);
  }
}
