// Stand-in for the app server's certification endpoints: each user's badges (real person, avatar, face value,
// wealth, famous school, influence) with their review state, the applications that put a badge under review,
// and the face-verification ticket that the real-person check asks for; 公开认证 (PUT /api/cert/apply, channel open)
// posts its moment through MomentRoutes and puts the face-value badge under review. All state is in memory, on top of
// AuthRoutes' accounts; reviews happen outside the app, so a test passes or refuses one through setResult.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CertRoutes {
  /** The badges in the order the certification centre lists them. */
  public static final String[] BADGES = {"realUser", "faceReal", "faceValue", "richProve", "famousSchool", "powerV"};

  private final AuthRoutes auth;
  /** user id -> badge -> result (none, pending, pass, fail, refuse). */
  private final Map<Long, Map<String, String>> results = new LinkedHashMap<>();
  /** face-verification ticket -> user id. */
  private final Map<String, Long> tickets = new LinkedHashMap<>();
  private final Map<String, String> faceTypes = new LinkedHashMap<>();
  /** user id|badge -> the application under review (its medias, campus, moment as sent; a new avatar's icon). */
  private final Map<String, JsonObject> applications = new LinkedHashMap<>();
  private long nextReview = 1;

  CertRoutes(AuthRoutes auth) {
    this.auth = auth;
  }

  public static CertRoutes register(ApiServer server, AuthRoutes auth) {
    CertRoutes r = new CertRoutes(auth);
    auth.faces.certs = r;
    server.on("GET", "/api/cert-badge/info", r::badges);
    server.on("GET", "/api/cert/info", r::certInfo);
    server.on("PUT", "/api/cert-badge/apply", r::applyBadge);
    server.on("PUT", "/api/cert/apply", r::applyOpen);
    server.on("POST", "/api/fv/token", r::faceToken);
    server.on("GET", "/api/fv/status/{ticketId}", r::faceStatus);
    return r;
  }

  // ---- for the tests (the reviews done outside the app) ----

  public synchronized void setResult(AuthRoutes.User user, String badge, String result) {
    resultsOf(user).put(badge, result);
    sync(user);
  }

  /** Writes the account's badges as the server reports them with the user (none passed for a new account). */
  public synchronized void report(AuthRoutes.User user) {
    sync(user);
  }

  public synchronized String result(AuthRoutes.User user, String badge) {
    return resultsOf(user).get(badge);
  }

  /** The application sent for the badge (what a reviewer sees), or null. */
  public synchronized JsonObject application(AuthRoutes.User user, String badge) {
    JsonObject a = applications.get(user.id + "|" + badge);
    return a == null ? null : a.deepCopy();
  }

  // ---- handlers ----

  synchronized Response badges(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonArray list = new JsonArray();
    for (Map.Entry<String, String> e : resultsOf(me).entrySet()) {
      JsonObject b = new JsonObject();
      b.addProperty("userId", me.id);
      b.addProperty("badge", e.getKey());
      b.addProperty("result", e.getValue());
      // the way it was asked for (公开认证: open, with its vote moment as the relation)
      JsonObject a = applications.get(me.id + "|" + e.getKey());
      b.addProperty("channel", a != null && a.has("channel") ? a.get("channel").getAsString() : "none");
      if (a != null && a.has("moment") && a.getAsJsonObject("moment").has("id")) b.add("relationId", a.getAsJsonObject("moment").get("id"));
      b.addProperty("nextDayCount", 0);
      list.add(b);
    }
    return Response.ok(list);
  }

  synchronized Response certInfo(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject o = new JsonObject();
    o.addProperty("id", String.valueOf(me.id));
    o.addProperty("realCert", "pass".equals(resultsOf(me).get("realUser")));
    o.addProperty("certs1", certs1(me));
    o.addProperty("nextApplyDayCount", 0);
    return Response.ok(o);
  }

  /**
   * An application for one of the further badges (face value, wealth, famous school, influence) with its pictures or
   * videos: after the real person passed, it puts the badge under review.
   */
  synchronized Response applyBadge(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject b = req.json();
    String badge = b.has("badge") && !b.get("badge").isJsonNull() ? b.get("badge").getAsString() : null;
    int index = badge == null ? -1 : Arrays.asList(BADGES).indexOf(badge);
    if (index < 2) return Response.error(400, "param.error", "认证类型错误");
    if (!"pass".equals(resultsOf(me).get("realUser"))) return Response.error(400, "cert.real.none", "请先完成真人识别");
    String now = resultsOf(me).get(badge);
    if ("pending".equals(now)) return Response.error(400, "cert.pending", "认证审核中，请耐心等待");
    if ("pass".equals(now)) return Response.error(400, "cert.passed", "你已获得该认证");
    boolean hasMedia = b.has("medias") && b.get("medias").isJsonArray() && b.getAsJsonArray("medias").size() > 0;
    if (!hasMedia && !(b.has("moment") && b.get("moment").isJsonObject())) return Response.error(400, "cert.media.empty", "请上传认证资料");
    JsonObject a = b.deepCopy();
    a.remove("userToken");
    applications.put(me.id + "|" + badge, a);
    resultsOf(me).put(badge, "pending");
    sync(me);
    JsonObject o = new JsonObject();
    o.addProperty("id", String.valueOf(me.id));
    o.addProperty("realCert", true);
    o.addProperty("certs1", certs1(me));
    o.addProperty("channel", "none");
    o.addProperty("nextApplyDayCount", 0);
    o.add("failReasons", new JsonArray());
    return Response.ok(o);
  }

  /**
   * 公开认证: past the real person and the avatar, the face-value badge asked for in public, by a moment (certVote) that
   * others vote on; it is posted and the badge goes under review. Answers the certification with that moment.
   */
  synchronized Response applyOpen(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject b = req.json();
    if (!"pass".equals(resultsOf(me).get("realUser"))) return Response.error(400, "cert.real.none", "请先完成真人识别");
    if (!"pass".equals(resultsOf(me).get("faceReal"))) return Response.error(400, "cert.icon.none", "完成头像认证才可以发起颜值公开认证");
    String now = resultsOf(me).get("faceValue");
    if ("pending".equals(now)) return Response.error(400, "cert.pending", "认证审核中，请耐心等待");
    if ("pass".equals(now)) return Response.error(400, "cert.passed", "你已获得该认证");
    if (auth.moments == null || !b.has("moment") || !b.get("moment").isJsonObject()) return Response.error(400, "cert.media.empty", "请上传认证资料");
    // its vote: for or against, open for the config's hours
    JsonObject vote = new JsonObject(), moment = b.getAsJsonObject("moment");
    JsonArray items = new JsonArray();
    for (String desc : new String[] {"赞成", "反对"}) {
      JsonObject item = new JsonObject();
      item.addProperty("idx", items.size());
      item.addProperty("desc", desc);
      items.add(item);
    }
    vote.add("items", items);
    vote.addProperty("overTime", System.currentTimeMillis() + ConfigRoutes.CERT_VOTE_HOURS * 3_600_000L);
    moment.add("vote", vote);
    Response posted = auth.moments.create(me, moment);
    if (posted.status != 200) return posted;
    JsonObject a = b.deepCopy();
    a.remove("userToken");
    a.add("moment", (JsonObject) posted.body);
    applications.put(me.id + "|faceValue", a);
    resultsOf(me).put("faceValue", "pending");
    sync(me);
    JsonObject o = new JsonObject();
    o.addProperty("id", String.valueOf(me.id));
    o.addProperty("realCert", true);
    o.addProperty("certs1", certs1(me));
    o.addProperty("channel", "open");
    o.add("moment", (JsonObject) posted.body);
    return Response.ok(o);
  }

  /**
   * 头像认证 of a new avatar (UserCenterRoutes.updateIcon), past the real person: her real-person face in its icon
   * (FaceService) passes the badge, another face puts it under review. Answers review false when it passed, else true
   * (with the review's id when one is opened).
   */
  synchronized JsonObject avatar(AuthRoutes.User user, String icon) {
    boolean same = auth.faces.sameFace(user, icon);
    JsonObject o = new JsonObject(), a = new JsonObject();
    o.addProperty("review", !same);
    if (!"pass".equals(resultsOf(user).get("realUser"))) return o;
    if (!same) {
      a.addProperty("icon", icon);
      a.addProperty("reviewId", "review" + nextReview++);
      applications.put(user.id + "|faceReal", a);
      o.add("reviewId", a.get("reviewId"));
    }
    resultsOf(user).put("faceReal", same ? "pass" : "pending");
    sync(user);
    return o;
  }

  /**
   * A ticket for the face-verification service (realCert for the first check, faceChange for a new face). The
   * service answers the server, not the app; it is not here, so no ticket is ever verified.
   */
  synchronized Response faceToken(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    String type = req.param("type");
    if (!"realCert".equals(type) && !"faceChange".equals(type)) return Response.error(400, "param.error", "type");
    if ("faceChange".equals(type) && !"pass".equals(resultsOf(me).get("realUser")))
      return Response.error(400, "cert.real.none", "请先完成真人识别");
    String ticket = "fv" + (tickets.size() + 1) + "-" + me.id;
    tickets.put(ticket, me.id);
    faceTypes.put(ticket, type);
    JsonObject o = new JsonObject();
    o.addProperty("ticketId", ticket);
    o.addProperty("token", Integer.toHexString(ticket.hashCode()) + Long.toHexString(System.nanoTime()));
    return Response.ok(o);
  }

  /** 0 while the service has not answered (always, here), 1 passed, 2 refused. */
  synchronized Response faceStatus(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    Long owner = tickets.get(req.param("ticketId"));
    if (owner == null || owner != me.id) return Response.error(404, "ticket.not.exist", "认证记录不存在");
    JsonObject o = new JsonObject();
    o.addProperty("status", 0);
    return Response.ok(o);
  }

  /** The face-verification tickets asked for, by type (realCert or faceChange). */
  public synchronized List<String> faceTickets(AuthRoutes.User user) {
    List<String> l = new ArrayList<>();
    for (Map.Entry<String, Long> e : tickets.entrySet()) if (e.getValue() == user.id) l.add(faceTypes.get(e.getKey()));
    return l;
  }

  // ---- helpers ----

  private Map<String, String> resultsOf(AuthRoutes.User u) {
    return results.computeIfAbsent(u.id, k -> {
      Map<String, String> m = new LinkedHashMap<>();
      for (String b : BADGES) m.put(b, "none");
      return m;
    });
  }

  /** The avatar certification as the older field reports it: 0 none, 1 pending, 2 passed, 3 refused. */
  private int certs1(AuthRoutes.User u) {
    switch (resultsOf(u).get("faceReal")) {
      case "pending": return 1;
      case "pass": return 2;
      case "refuse": case "fail": return 3;
      default: return 0;
    }
  }

  /** Copies the passed badges onto the user, as the server reports them with it. */
  private void sync(AuthRoutes.User u) {
    JsonArray owned = new JsonArray();
    for (Map.Entry<String, String> e : resultsOf(u).entrySet()) if ("pass".equals(e.getValue())) owned.add(e.getKey());
    u.profile.add("ownedBadges", owned);
    // realCert: the real person passed; iconCert: the avatar passed; sugarCert: any further badge passed
    JsonArray permissions = new JsonArray();
    if ("pass".equals(resultsOf(u).get("realUser"))) permissions.add("realCert");
    if ("pass".equals(resultsOf(u).get("faceReal"))) permissions.add("iconCert");
    for (int i = 2; i < BADGES.length; i++) {
      if ("pass".equals(resultsOf(u).get(BADGES[i]))) {
        permissions.add("sugarCert");
        break;
      }
    }
    u.profile.add("ownedPermissions", permissions);
    u.profile.addProperty("realCert", "pass".equals(resultsOf(u).get("realUser")));
    u.profile.addProperty("certs1", certs1(u));
  }
}
