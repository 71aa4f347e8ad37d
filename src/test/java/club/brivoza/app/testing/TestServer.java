package club.brivoza.app.testing;

import club.brivoza.stub.server.ApiServer;
import java.io.IOException;

/** Starts the API server stand-in on 127.0.0.1 and points the app's hosts at it (the one setting). */
public final class TestServer {
  private TestServer() {}

  public static ApiServer start() throws IOException {
    ApiServer server = new ApiServer().start();
    System.setProperty(ApiServer.HOST_PROPERTY, server.baseUrl());
    return server;
  }

  public static void stop(ApiServer server) {
    System.clearProperty(ApiServer.HOST_PROPERTY);
    server.stop();
  }
}
