// Stand-in for the app server's recommendation endpoints (推荐, /api/recommend/*): the cards of the users a user
// may like, their order computed from where each user is, and the like/pass choice the user records on a card.
// Users come from AuthRoutes (finished profiles of the other gender), each one's place from the latitude and
// longitude headers every app request carries (or, for users whose phones are not this app, from locate). A card
// recorded once does not come back; a like is an interest (UserRoutes), as the server makes it. State in memory.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import club.brivoza.stub.server.AuthRoutes.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecommendRoutes {
  private final AuthRoutes auth;
  private final UserRoutes users;
  /** user id -> {latitude, longitude}. */
  private final Map<Long, double[]> places = new LinkedHashMap<>();
  /** user id -> (card user id -> record_interest / record_uninterest), in the order recorded. */
  private final Map<Long, Map<Long, String>> records = new LinkedHashMap<>();

  RecommendRoutes(AuthRoutes auth, UserRoutes users) {
    this.auth = auth;
    this.users = users;
  }

  public static RecommendRoutes register(ApiServer server, AuthRoutes auth, UserRoutes users) {
    RecommendRoutes r = new RecommendRoutes(auth, users);
    auth.recommend = r;
    server.on("GET", "/api/recommend/loading", r::loading);
    server.on("GET", "/api/recommend/list", r::list);
    server.on("PUT", "/api/recommend/record/user", r::record);
    return r;
  }

  // ---- for the tests (what happens outside the app: another user's phone reports where it is) ----

  public synchronized void locate(User user, double latitude, double longitude) {
    places.put(user.id, new double[] {latitude, longitude});
  }

  /** The user's place {latitude, longitude}, or null when none is known. */
  synchronized double[] place(User user) {
    return places.get(user.id);
  }

  /** What the user recorded on the card of target (record_interest / record_uninterest), or null. */
  public synchronized String recorded(User user, User target) {
    return records.getOrDefault(user.id, new LinkedHashMap<>()).get(target.id);
  }

  // ---- handlers ----

  synchronized Response loading(Request req) {
    User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    placeOf(req, me);
    JsonObject vo = new JsonObject();
    vo.add("recommendItems", cards(me));
    JsonObject o = new JsonObject();
    o.add("recommendVO", vo);
    o.add("myLabels", labels(me, "labels"));
    o.add("recommendLabels", labels(me, "wantLabels"));
    return Response.ok(o);
  }

  synchronized Response list(Request req) {
    User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    placeOf(req, me);
    JsonObject o = new JsonObject();
    o.add("recommendItems", cards(me));
    return Response.ok(o);
  }

  /** Records a like (record_interest, also an interest in the user) or a pass (record_uninterest). */
  synchronized Response record(Request req) throws Exception {
    User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    String type = req.param("recordType");
    String userId = req.param("userId");
    if (!"record_interest".equals(type) && !"record_uninterest".equals(type))
      return Response.error(400, "param.error", "recordType must be record_interest or record_uninterest");
    User target = userId == null || !userId.matches("\\d+") ? null : auth.userById(Long.parseLong(userId));
    if (target == null) return Response.error(404, "user.not.exist", "用户不存在");
    if ("record_interest".equals(type)) {
      Map<String, String> path = new LinkedHashMap<>();
      path.put("targetUserId", userId);
      Response r = users.interest(new Request("POST", "/api/user/interest/" + userId, path, new LinkedHashMap<>(),
          req.headers, new byte[0]), true);
      if (r.status != 200) return r;
    }
    records.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).put(target.id, type);
    JsonObject o = new JsonObject();
    o.addProperty("interestStatus", interestStatus(me, target));
    return Response.ok(o);
  }

  // ---- helpers ----

  /** The cards for me: finished users of the other gender with a known place, not recorded yet, nearest first. */
  private JsonArray cards(User me) {
    double[] mine = places.get(me.id);
    Map<Long, String> done = records.getOrDefault(me.id, new LinkedHashMap<>());
    List<User> found = new ArrayList<>();
    for (User u : allUsers()) {
      if (u == me || done.containsKey(u.id) || !places.containsKey(u.id)) continue;
      if (!"finished".equals(u.registerStatus) || u.logout || !"normal".equals(u.userStatus)) continue;
      String g = str(u.profile, "gender");
      if (g == null || g.equalsIgnoreCase(str(me.profile, "gender"))) continue;
      if (users.isBlocked(me, u) || users.isBlocked(u, me)) continue;
      found.add(u);
    }
    if (mine != null) found.sort(Comparator.comparingDouble(u -> km(mine, places.get(u.id))));
    JsonArray out = new JsonArray();
    for (User u : found) {
      JsonObject o = u.toJson(null);
      o.remove("phone");
      o.addProperty("id", String.valueOf(u.id));
      if (mine != null) o.addProperty("distance", String.format("%.1fkm", km(mine, places.get(u.id))));
      o.addProperty("interestStatus", interestStatus(me, u));
      out.add(o);
    }
    return out;
  }

  /** EACH_OTHER / SINGLE (I am interested) / BE_SINGLE (interested in me) / NO. */
  private String interestStatus(User me, User u) {
    boolean mine = users.isInterested(me, u);
    boolean theirs = users.isInterested(u, me);
    return mine && theirs ? "EACH_OTHER" : mine ? "SINGLE" : theirs ? "BE_SINGLE" : "NO";
  }

  /** The place the app's headers give becomes the user's place (90, 0 and -1 are the app's "no fix", as LocationHelper reads them). */
  private void placeOf(Request req, User me) {
    try {
      double lat = Double.parseDouble(String.valueOf(req.header("latitude")));
      double lng = Double.parseDouble(String.valueOf(req.header("longitude")));
      if (lat != 90 && lat != 0 && lat != -1 && lng != 0 && lng != -1) places.put(me.id, new double[] {lat, lng});
    } catch (NumberFormatException e) {
      // no place in this request
    }
  }

  /** Every account: AuthRoutes numbers them one after another from its first id. */
  private List<User> allUsers() {
    List<User> all = new ArrayList<>();
    for (long id = 10001; auth.userById(id) != null; id++) all.add(auth.userById(id));
    return all;
  }

  private static JsonArray labels(User u, String name) {
    JsonElement e = u.profile.get(name);
    return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
  }

  /** Great-circle distance in km. */
  static double km(double[] a, double[] b) {
    double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]);
    double dLa = la2 - la1, dLo = Math.toRadians(b[1] - a[1]);
    double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
    return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
  }

  private static String str(JsonObject o, String name) {
    JsonElement e = o.get(name);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }
}
