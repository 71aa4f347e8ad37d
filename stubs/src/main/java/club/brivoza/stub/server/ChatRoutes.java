// Stand-in for the app server's chat endpoints: the IM token of the logged-in user (GET /api/im/token), the
// account the IM relay (ImRoutes) checks when the IM SDK stand-in logs in. The user is the one whose session
// token the request carries (AuthRoutes); the IM account is the user's id.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import com.google.gson.JsonObject;

public class ChatRoutes {
  private final AuthRoutes auth;
  private final ImRoutes im;

  ChatRoutes(AuthRoutes auth, ImRoutes im) {
    this.auth = auth;
    this.im = im;
  }

  public static ChatRoutes register(ApiServer server, AuthRoutes auth, ImRoutes im) {
    ChatRoutes r = new ChatRoutes(auth, im);
    server.on("GET", "/api/im/token", r::imToken);
    return r;
  }

  Response imToken(Request req) {
    AuthRoutes.User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    JsonObject o = new JsonObject();
    o.addProperty("token", im.token(String.valueOf(u.id)));
    return Response.ok(o);
  }
}
