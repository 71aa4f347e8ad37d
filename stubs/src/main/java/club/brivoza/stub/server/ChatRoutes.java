// Stand-in for the app server's chat endpoints: the IM token of the logged-in user (GET /api/im/token), the
// account the IM relay (ImRoutes) checks when the IM SDK stand-in logs in, with the user's card (name, picture);
// whether the user may start a private chat with another (GET /api/user/canChat: not when the other has
// blacklisted the user, UserRoutes' blacklist), and the start of that chat (POST /api/user/chat/enter, kept as who
// entered a chat with whom); the viewing of a burn-after-reading picture (PUT /api/im/picture/fire: the picture is
// burnt for that user, and a second viewing by the same user is refused); the account's greet state on its log-in
// (PUT /api/behavior/first-login: its greet list made, finishGreetInit); the stickers a user saved (GET
// /api/chat/emoji/mine, POST /api/chat/emoji/add, and GET /api/chat/emoji/has, which the app asks before adding one).
// The user is the one whose session token the request carries (AuthRoutes); the IM account is the user's id.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatRoutes {
  private final AuthRoutes auth;
  private final ImRoutes im;
  private final UserRoutes users;
  /** "me|target|chatType" of each chat entered, oldest first. */
  private final List<String> entered = new ArrayList<>();
  /** Burn-after-reading picture id to the ids of the users it was burnt for. */
  private final Map<String, Set<Long>> burnt = new HashMap<>();
  /** The accounts whose greet list is made (on their first log-in's report). */
  private final Set<Long> greetListMade = new HashSet<>();
  /** Each user's saved stickers (their picture URLs), oldest first. */
  private final Map<Long, List<String>> stickers = new HashMap<>();

  ChatRoutes(AuthRoutes auth, ImRoutes im, UserRoutes users) {
    this.auth = auth;
    this.im = im;
    this.users = users;
  }

  public static ChatRoutes register(ApiServer server, AuthRoutes auth, ImRoutes im) {
    return register(server, auth, im, null);
  }

  /** With the users' routes the chat checks see their blacklists. */
  public static ChatRoutes register(ApiServer server, AuthRoutes auth, ImRoutes im, UserRoutes users) {
    ChatRoutes r = new ChatRoutes(auth, im, users);
    server.on("GET", "/api/im/token", r::imToken);
    server.on("GET", "/api/user/canChat", r::canChat);
    server.on("POST", "/api/user/chat/enter", r::enterChat);
    server.on("PUT", "/api/im/picture/fire", r::firePicture);
    server.on("PUT", "/api/behavior/first-login", r::firstLogin);
    server.on("GET", "/api/chat/emoji/mine", r::myStickers);
    server.on("POST", "/api/chat/emoji/add", r::addStickers);
    server.on("GET", "/api/chat/emoji/has", r::hasSticker);
    return r;
  }

  /** The chats entered so far, as "userId|targetId|chatType". */
  public synchronized List<String> entered() {
    return new ArrayList<>(entered);
  }

  /** The ids of the users a burn-after-reading picture was burnt for. */
  public synchronized Set<Long> burntFor(String pictureId) {
    return new HashSet<>(burnt.getOrDefault(pictureId, new HashSet<>()));
  }

  /** The stickers a user saved (their picture URLs), oldest first. */
  public synchronized List<String> stickers(long userId) {
    return new ArrayList<>(stickers.getOrDefault(userId, new ArrayList<>()));
  }

  /**
   * A log-in's report: on an account's first one the server makes its greet list (the chats it never answered from
   * the chats it holds), here at once; answers whether that list is made.
   */
  synchronized Response firstLogin(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    greetListMade.add(me.id);
    JsonObject o = new JsonObject();
    o.addProperty("finishGreetInit", greetListMade.contains(me.id));
    return Response.ok(o);
  }

  synchronized Response myStickers(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject o = new JsonObject();
    o.add("emojis", ApiServer.GSON.toJsonTree(stickers.getOrDefault(me.id, new ArrayList<>())));
    return Response.ok(o);
  }

  /** Saves the stickers sent (emojis: their URLs) after the user's own, each once. */
  synchronized Response addStickers(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonElement sent = req.json().get("emojis");
    if (sent == null || !sent.isJsonArray() || ((JsonArray) sent).size() == 0)
      return Response.error(400, "param.error", "参数错误");
    List<String> mine = stickers.computeIfAbsent(me.id, k -> new ArrayList<>());
    for (JsonElement e : (JsonArray) sent) if (!mine.contains(e.getAsString())) mine.add(e.getAsString());
    return Response.ok(null);
  }

  synchronized Response hasSticker(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject o = new JsonObject();
    o.addProperty("result", stickers.getOrDefault(me.id, new ArrayList<>()).contains(req.param("emoji")));
    return Response.ok(o);
  }

  synchronized Response firePicture(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    String id = req.param("id");
    if (id == null || id.isEmpty()) return Response.error(400, "param.error", "参数错误");
    if (!burnt.computeIfAbsent(id, k -> new HashSet<>()).add(me.id)) {
      return Response.error(400, "im.picture.count.limit", "照片已焚毁");
    }
    return Response.ok(null);
  }

  Response imToken(Request req) {
    AuthRoutes.User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    // the IM account carries the user's card (name, picture, gender: 1 male, 2 female), as the server keeps it
    String gender = profile(u, "gender");
    im.putUser(String.valueOf(u.id), profile(u, "nickName"), profile(u, "icon"),
        "MALE".equals(gender) ? 1 : "FEMALE".equals(gender) ? 2 : 0);
    JsonObject o = new JsonObject();
    o.addProperty("token", im.token(String.valueOf(u.id)));
    return Response.ok(o);
  }

  private static String profile(AuthRoutes.User u, String key) {
    return u.profile.has(key) && !u.profile.get(key).isJsonNull() ? u.profile.get(key).getAsString() : null;
  }

  /** Null when me may chat with the request's userId, else the refusal. */
  private Response refusal(AuthRoutes.User me, AuthRoutes.User target) {
    if (target == null) return Response.error(404, "user.not.exist", "用户不存在");
    if (target.logout) return Response.error(400, "user.target.logout", "该用户已注销");
    if (users != null && users.isBlocked(target, me)) return Response.error(400, "user.black", "对方已将你拉黑");
    return null;
  }

  private AuthRoutes.User target(Request req) {
    try {
      return auth.userById(Long.parseLong(String.valueOf(req.param("userId"))));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  synchronized Response canChat(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User target = target(req);
    Response refused = refusal(me, target);
    if (refused != null) return refused;
    JsonObject o = new JsonObject();
    o.addProperty("canChat", true);
    o.addProperty("userId", String.valueOf(target.id));
    return Response.ok(o);
  }

  synchronized Response enterChat(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User target = target(req);
    Response refused = refusal(me, target);
    if (refused != null) return refused;
    entered.add(me.id + "|" + target.id + "|" + req.param("chatType"));
    // no body: the app reads the answer as a bare CommonResult
    return Response.ok(null);
  }
}
