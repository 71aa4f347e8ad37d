package club.brivoza.app.testing;

import club.brivoza.stub.server.ApiServer;
import java.io.IOException;

/**
 * Starts the API server stand-in on 127.0.0.1 and points the app's hosts at it (the one setting). The app reads
 * its hosts once, when their classes load, so one server (one port) serves all the tests of a run; each test
 * starts from a server with no routes and no state.
 */
public final class TestServer {
  private static ApiServer server;

  private TestServer() {}

  public static synchronized ApiServer start() throws IOException {
    if (server == null) {
      server = new ApiServer().start();
      System.setProperty(ApiServer.HOST_PROPERTY, server.baseUrl());
    }
    server.reset();
    return server;
  }

  public static void stop(ApiServer server) {
    server.reset();
  }
}
