// Stand-in for the app server's interest lists (感兴趣, /api/user/interest/*): who the user is interested in and
// who is interested in the user, in the order asked for; the search over those users; and which of a list of
// users stand in an interest relation with the user; the users one is interested in and has never chatted with
// (a private message either way in ImRoutes, when given), oldest interest first, and the end of one's interest in
// several users at once. The relations themselves are UserRoutes' (made by
// POST /api/user/interest/{id} or a like on a recommended card); the users are AuthRoutes'. State in memory.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import club.brivoza.stub.server.AuthRoutes.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class InterestRoutes {
  private final AuthRoutes auth;
  private final UserRoutes users;
  /** The IM relay, whose private messages tell who has chatted (null: no one has). */
  private final ImRoutes im;

  InterestRoutes(AuthRoutes auth, UserRoutes users, ImRoutes im) {
    this.auth = auth;
    this.users = users;
    this.im = im;
  }

  public static InterestRoutes register(ApiServer server, AuthRoutes auth, UserRoutes users) {
    return register(server, auth, users, null);
  }

  public static InterestRoutes register(ApiServer server, AuthRoutes auth, UserRoutes users, ImRoutes im) {
    InterestRoutes r = new InterestRoutes(auth, users, im);
    server.on("GET", "/api/user/interest/nochat/list", r::noChat);
    server.on("PUT", "/api/user/interest/batch", r::batch);
    server.on("GET", "/api/user/interest/list", r::list);
    server.on("POST", "/api/user/interest/search", r::search);
    server.on("POST", "/api/user/interest/filter", r::filter);
    return r;
  }

  /** Interests received within these days count as recent. */
  static final long RECENT_DAYS = 7;
  /** So many recent interests are enough: the list's tips (how to be liked more) stay away. */
  static final int RECENT_ENOUGH = 3;

  /**
   * interestTab "interest": the users I am interested in; "fans": those interested in me (only certified ones
   * when fansCert is true; opening it makes them no longer new on 我的). listOrder nickname sorts by nick name;
   * chat_time by the last private message between us (ImRoutes), the latest first, then those never chatted with;
   * distance from the place this request's headers give (else mine the recommend lists keep) to the places the
   * recommend lists keep (RecommendRoutes), the nearest first, then those with none;
   * otherwise (interest_time) and among equals, newest interest first. The whole list is one page (time -1), with
   * whether enough users became interested in me lately (recentInterestEnough).
   */
  synchronized Response list(Request req) {
    User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    boolean fans = "fans".equals(req.param("interestTab"));
    boolean certOnly = fans && "true".equals(req.param("fansCert"));
    List<User> found = new ArrayList<>();
    for (User u : allUsers()) {
      if (u == me || u.logout) continue;
      if (fans ? !users.isInterested(u, me) : !users.isInterested(me, u)) continue;
      if (certOnly && !certified(u)) continue;
      found.add(u);
    }
    Comparator<User> byTime = Comparator.comparingLong(u -> fans ? users.interestTime(u, me) : users.interestTime(me, u));
    String order = req.param("listOrder");
    double[] here = auth.recommend == null ? null : placeOf(req, auth.recommend.place(me));
    if ("nickname".equals(order)) found.sort(Comparator.comparing(u -> String.valueOf(str(u.profile, "nickName"))));
    else if ("chat_time".equals(order)) found.sort(Comparator.comparingInt((User u) -> -lastChat(me, u)).thenComparing(byTime.reversed()));
    else if ("distance".equals(order) && here != null)
      found.sort(Comparator.comparingDouble((User u) -> auth.recommend.place(u) == null ? Double.MAX_VALUE
          : RecommendRoutes.km(here, auth.recommend.place(u))).thenComparing(byTime.reversed()));
    else found.sort(byTime.reversed());
    if (fans) users.fansSeen(me);
    JsonArray items = new JsonArray();
    for (User u : found) {
      JsonObject o = item(me, u);
      if (fans) o.addProperty("beInterestedTime", users.interestTime(u, me));
      items.add(o);
    }
    JsonObject r = new JsonObject();
    r.add("items", items);
    r.addProperty("count", items.size());
    r.addProperty("time", -1);
    r.addProperty("certRedPoint", false);
    long since = System.currentTimeMillis() - RECENT_DAYS * 86_400_000L;
    r.addProperty("recentInterestEnough", allUsers().stream().filter(u -> users.interestTime(u, me) > since).count() >= RECENT_ENOUGH);
    return Response.ok(r);
  }

  /** Where the last private message between the two stands among the relay's messages (-1: none). */
  private int lastChat(User me, User u) {
    List<JsonObject> all = im == null ? List.of() : im.messages();
    String a = String.valueOf(me.id), b = String.valueOf(u.id);
    for (int i = all.size() - 1; i >= 0; i--) {
      JsonObject m = all.get(i);
      if (m.get("sessionType").getAsInt() == 0 && (a.equals(str(m, "from")) && b.equals(str(m, "to")) || b.equals(str(m, "from")) && a.equals(str(m, "to"))))
        return i;
    }
    return -1;
  }

  /** The users in an interest relation with me (either way) whose nick name, city or labels hold the key. */
  synchronized Response search(Request req) {
    User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    String key = req.param("key");
    if (key == null || key.trim().isEmpty()) return Response.error(400, "search.key.empty", "请输入搜索内容");
    key = key.trim();
    JsonArray found = new JsonArray();
    for (User u : allUsers()) {
      if (u == me || u.logout || !related(me, u)) continue;
      // 隐身: one gone stealth toward me can't be found; nor one either of us blocked
      if (auth.settings != null && auth.settings.isHiddenFrom(u, me) || users.isBlocked(me, u) || users.isBlocked(u, me)) continue;
      String text = str(u.profile, "nickName") + " " + str(u.profile, "city") + " " + u.profile.get("labels");
      if (text.contains(key)) found.add(item(me, u));
    }
    JsonObject r = new JsonObject();
    r.add("userClubItems", found);
    r.addProperty("offset", -1);
    return Response.ok(r);
  }

  /** Of the ids given (comma separated), those in an interest relation with me, in the order given. */
  synchronized Response filter(Request req) {
    User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonArray ids = new JsonArray();
    for (String id : String.valueOf(req.param("ids")).split(",")) {
      User u = id.matches("\\d+") ? auth.userById(Long.parseLong(id)) : null;
      if (u != null && u != me && related(me, u)) ids.add(id);
    }
    JsonObject r = new JsonObject();
    r.add("ids", ids);
    return Response.ok(r);
  }

  /** The users I am interested in and have never chatted with, oldest interest first, each with how long it is. */
  synchronized Response noChat(Request req) {
    User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    List<User> found = new ArrayList<>();
    for (User u : allUsers())
      if (u != me && !u.logout && users.isInterested(me, u) && (im == null || !im.talked(String.valueOf(me.id), String.valueOf(u.id))))
        found.add(u);
    found.sort(Comparator.comparingLong(u -> users.interestTime(me, u)));
    JsonArray items = new JsonArray();
    for (User u : found) {
      JsonObject o = item(me, u);
      long days = (System.currentTimeMillis() - users.interestTime(me, u)) / 86_400_000L;
      o.addProperty("chatDetail", (days == 0 ? "今天感兴趣" : "感兴趣" + days + "天") + "，还没聊过");
      items.add(o);
    }
    JsonObject r = new JsonObject();
    r.add("userClubItems", items);
    return Response.ok(r);
  }

  /** Ends my interest in each of the users given (userIds). */
  synchronized Response batch(Request req) {
    User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonElement ids = req.json().get("userIds");
    if (ids == null || !ids.isJsonArray()) return Response.error(400, "param.error", "参数错误");
    for (JsonElement id : ids.getAsJsonArray()) {
      User u = id.getAsString().matches("\\d+") ? auth.userById(Long.parseLong(id.getAsString())) : null;
      if (u != null) users.uninterest(me, u);
    }
    return Response.ok(null);
  }

  // ---- helpers ----

  /** The place the request's headers give (90, 0 and -1 are the app's "no fix", as LocationHelper reads them), else otherwise. */
  private static double[] placeOf(Request req, double[] otherwise) {
    try {
      double lat = Double.parseDouble(String.valueOf(req.header("latitude"))), lng = Double.parseDouble(String.valueOf(req.header("longitude")));
      if (lat != 90 && lat != 0 && lat != -1 && lng != 0 && lng != -1) return new double[] {lat, lng};
    } catch (NumberFormatException e) {
      // no place in this request
    }
    return otherwise;
  }

  private boolean related(User me, User u) {
    return users.isInterested(me, u) || users.isInterested(u, me);
  }

  private JsonObject item(User me, User u) {
    JsonObject o = u.toJson(null);
    o.remove("phone");
    o.addProperty("id", String.valueOf(u.id));
    o.addProperty("certMode", UserRoutes.certMode(u));
    boolean mine = users.isInterested(me, u);
    boolean theirs = users.isInterested(u, me);
    o.addProperty("interestStatus", mine && theirs ? "EACH_OTHER" : mine ? "SINGLE" : theirs ? "BE_SINGLE" : "NO");
    return o;
  }

  private static boolean certified(User u) {
    JsonElement c = u.profile.get("certs1");
    return c != null && !c.isJsonNull() && c.getAsInt() == 2;
  }

  /** Every account: AuthRoutes numbers them one after another from its first id. */
  private List<User> allUsers() {
    List<User> all = new ArrayList<>();
    for (long id = 10001; auth.userById(id) != null; id++) all.add(auth.userById(id));
    return all;
  }

  private static String str(JsonObject o, String name) {
    JsonElement e = o.get(name);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }
}
