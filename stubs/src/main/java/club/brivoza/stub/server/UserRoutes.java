// Stand-in for the app server's user-profile endpoints: a user's detail as another user sees it, photos (her album,
// UserCenterRoutes', with her burn-after-reading photos burnt for each viewer who held one, whose list she reads and
// resets; her 再看一下 requests, each told her as a system message) and their praises (each told the owner as a 赞
// row), interests (likes, counted on the user's own 我的), applications to view a hidden album, the blacklist,
// complaints, remark labels and memos, and the love test. It keeps its state in memory on top of AuthRoutes' accounts: every
// answer is computed from what earlier requests set.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserRoutes {
  static final int PAGE = 20;

  /** One remark label of one owner. */
  static class Label {
    final String id;
    String name;
    final Set<Long> targets = new LinkedHashSet<>();

    Label(String id, String name) {
      this.id = id;
      this.name = name;
    }
  }

  private final AuthRoutes auth;
  private final Map<Long, Set<Long>> interests = new LinkedHashMap<>();
  /** from|to -> when the interest was made (ms). */
  private final Map<String, Long> interestTimes = new LinkedHashMap<>();
  /** user id -> when the user last opened the list of those interested in her (ms). */
  private final Map<Long, Long> fansSeen = new LinkedHashMap<>();
  private final Map<Long, Set<Long>> blacks = new LinkedHashMap<>();
  private final Map<Long, List<JsonObject>> photos = new LinkedHashMap<>();
  private final Map<String, Set<Long>> praises = new LinkedHashMap<>();
  /** photo id -> viewer id -> when her burn-after-reading photo burnt for that viewer (ms), in viewing order. */
  private final Map<String, Map<Long, Long>> fired = new LinkedHashMap<>();
  /** photo id|viewer id: a viewer it burnt for asked to see it once more (再看一下). */
  private final Set<String> viewAgain = new LinkedHashSet<>();
  private long clock;
  /** viewer|target -> apply state (0 sent, 1 granted, 2 refused). */
  private final Map<String, Integer> applies = new LinkedHashMap<>();
  /** viewer|target: the viewer asked the target for her real photos (求真相). */
  private final Set<String> truthBegs = new LinkedHashSet<>();
  private final List<JsonObject> complaints = new ArrayList<>();
  /** The chat texts reported for a risk word: {fromUserId, targetId, content, from (the chat's type)}. */
  private final List<JsonObject> imRisks = new ArrayList<>();
  private final Map<Long, Map<String, Label>> labels = new LinkedHashMap<>();
  /** owner|target -> {memoname, desc}. */
  private final Map<String, JsonObject> memos = new LinkedHashMap<>();
  private final Map<Long, JsonObject> loveResults = new LinkedHashMap<>();
  private final Map<Long, Boolean> lovePrivacy = new LinkedHashMap<>();
  private long nextId = 1;
  /** The most users one may be interested in at once (the operators' limit; none unless a test sets one). */
  public int interestLimit = Integer.MAX_VALUE;

  UserRoutes(AuthRoutes auth) {
    this.auth = auth;
  }

  public static UserRoutes register(ApiServer server, AuthRoutes auth) {
    UserRoutes r = new UserRoutes(auth);
    auth.users = r;
    server.on("GET", "/api/user/detail/{id}", r::detail);
    server.on("GET", "/api/user/base/{id}", r::base);
    server.on("POST", "/api/user/interest/{targetUserId}", req -> r.interest(req, true));
    server.on("DELETE", "/api/user/interest/{targetUserId}", req -> r.interest(req, false));
    server.on("PUT", "/api/image/praise", r::praise);
    // 阅后即焚 album photos: held by a viewer (burnt for him), the owner's list of them and her 复原 / 全部重置, 再看一下
    server.on("PUT", "/api/image/fire", r::fire);
    server.on("GET", "/api/image/fire/users", r::firedUsers);
    server.on("DELETE", "/api/image/fire/del", r::restoreFire);
    server.on("DELETE", "/api/image/fire/delall", r::restoreFire);
    server.on("POST", "/api/image/fire/view-again/{id}", r::viewAgain);
    server.on("POST", "/api/user/applyview", r::applyView);
    server.on("PUT", "/api/user/applyview", r::answerApply);
    server.on("POST", "/api/user/beg-truth/{id}", r::begTruth);
    server.on("GET", "/api/user/beg-truth/list", r::begTruthList);
    server.on("POST", "/api/black/user", r::black);
    server.on("GET", "/api/black/list", r::blackList);
    server.on("GET", "/api/black/black-check", r::blackCheck);
    server.on("POST", "/api/user/complain-new", r::complain);
    server.on("GET", "/api/user/frozen", r::frozen);
    server.on("POST", "/api/user/risk/im", r::imRisk);
    server.on("GET", "/api/userlabel/list", r::labelList);
    server.on("PUT", "/api/userlabel/add", r::labelAdd);
    server.on("PUT", "/api/userlabel/rename", r::labelRename);
    server.on("DELETE", "/api/userlabel/delete", r::labelDelete);
    server.on("PUT", "/api/userlabel/target/add", r::labelTargetAdd);
    server.on("DELETE", "/api/userlabel/target/delete", r::labelTargetDelete);
    server.on("PUT", "/api/userlabel/user/add", r::labelUserAdd);
    server.on("PUT", "/api/userlabel/memo", r::memoSave);
    server.on("GET", "/api/userlabel/memo", r::memoList);
    server.on("GET", "/api/userlabel/memolabels", r::memoLabels);
    server.on("GET", "/api/love/self/result", r::loveSelf);
    server.on("GET", "/api/love/user/result/{targetId}", r::loveUser);
    server.on("PUT", "/api/love/privacy", r::lovePrivacySave);
    return r;
  }

  // ---- for the tests (what happens outside the app: a user's own uploads, a finished love test) ----

  /** A photo the user uploaded; paid photos carry their price and stay locked until paid for. */
  public synchronized JsonObject addPhoto(AuthRoutes.User owner, String url, int price) {
    JsonObject p = new JsonObject();
    p.addProperty("id", "img" + nextId++);
    p.addProperty("url", url);
    p.addProperty("thumUrl", url);
    p.addProperty("price", price);
    photos.computeIfAbsent(owner.id, k -> new ArrayList<>()).add(p);
    return p;
  }

  /** The love point the user's test came out with. */
  public synchronized void setLoveResult(AuthRoutes.User user, String pointName, String pointDesc) {
    JsonObject o = new JsonObject();
    o.addProperty("lovePointName", pointName);
    o.addProperty("lovePointDesc", pointDesc);
    loveResults.put(user.id, o);
    user.profile.add("loveInfo", loveInfo(o, lovePrivacy.getOrDefault(user.id, true)));
  }

  public synchronized List<JsonObject> complaints() {
    return new ArrayList<>(complaints);
  }

  public synchronized List<JsonObject> imRisks() {
    return new ArrayList<>(imRisks);
  }

  public synchronized boolean isInterested(AuthRoutes.User from, AuthRoutes.User to) {
    return has(interests, from.id, to.id);
  }

  /** The state of viewer's application to see target's hidden profile, or null when none was sent. */
  public synchronized Integer applyState(AuthRoutes.User viewer, AuthRoutes.User target) {
    return applies.get(viewer.id + "|" + target.id);
  }

  /** The memo {targetId, memoName, desc} that owner set on target, or null. */
  public synchronized JsonObject memo(AuthRoutes.User owner, AuthRoutes.User target) {
    JsonObject m = memos.get(owner.id + "|" + target.id);
    return m == null ? null : m.deepCopy();
  }

  /** Labels the owner made earlier, each with target on it. */
  public synchronized void setLabels(AuthRoutes.User owner, AuthRoutes.User target, String... names) {
    for (String name : names) {
      Label l = findLabel(owner, name);
      if (l == null) {
        l = new Label("label" + nextId++, name);
        labelsOf(owner).put(l.id, l);
      }
      l.targets.add(target.id);
    }
  }

  public synchronized List<String> labelNames(AuthRoutes.User owner) {
    List<String> names = new ArrayList<>();
    for (Label l : labelsOf(owner).values()) names.add(l.name);
    return names;
  }

  public synchronized boolean loveOpen(AuthRoutes.User user) {
    return lovePrivacy.getOrDefault(user.id, true);
  }

  /** from is no longer interested in to. */
  public synchronized void uninterest(AuthRoutes.User from, AuthRoutes.User to) {
    if (interests.getOrDefault(from.id, new LinkedHashSet<>()).remove(to.id)) interestTimes.remove(from.id + "|" + to.id);
  }

  /** When from became interested in to (ms), or 0 when from is not. */
  public synchronized long interestTime(AuthRoutes.User from, AuthRoutes.User to) {
    return interestTimes.getOrDefault(from.id + "|" + to.id, 0L);
  }

  public synchronized boolean isBlocked(AuthRoutes.User from, AuthRoutes.User to) {
    return has(blacks, from.id, to.id);
  }

  /** The ids of the users the photo burnt for, in viewing order. */
  public synchronized List<Long> burntFor(String photoId) {
    return new ArrayList<>(fired.getOrDefault(photoId, Map.of()).keySet());
  }

  /** Whether the viewer asked to see the photo once more. */
  public synchronized boolean askedAgain(String photoId, AuthRoutes.User viewer) {
    return viewAgain.contains(photoId + "|" + viewer.id);
  }

  /** The user opened the list of those interested in her: from now on they are no longer new. */
  synchronized void fansSeen(AuthRoutes.User u) {
    fansSeen.put(u.id, System.currentTimeMillis());
  }

  /**
   * 我的's counts on the user's own answer (o, her profile as sent): how many are interested in her (interestedCount,
   * interestedCountStr), how many of them since she last opened that list (interestedRedCount); her photos' praises,
   * each (praiseCount) and all of them (allImagePraiseCount).
   */
  synchronized void countsOf(AuthRoutes.User u, JsonObject o) {
    int fans = 0, fresh = 0;
    for (Map.Entry<Long, Set<Long>> e : interests.entrySet()) {
      if (!e.getValue().contains(u.id)) continue;
      fans++;
      if (interestTimes.getOrDefault(e.getKey() + "|" + u.id, 0L) > fansSeen.getOrDefault(u.id, 0L)) fresh++;
    }
    o.addProperty("interestedCount", fans);
    o.addProperty("interestedRedCount", fresh);
    o.addProperty("interestedCountStr", fans + "人对你感兴趣");
    int praised = 0;
    JsonElement pics = o.get("pics");
    if (pics != null && pics.isJsonArray()) {
      for (JsonElement p : pics.getAsJsonArray()) {
        int n = praises.getOrDefault(str(p.getAsJsonObject(), "id"), Set.of()).size();
        p.getAsJsonObject().addProperty("praiseCount", n);
        praised += n;
      }
    }
    for (JsonObject p : photos.getOrDefault(u.id, List.of())) praised += praises.getOrDefault(str(p, "id"), Set.of()).size();
    o.addProperty("allImagePraiseCount", praised);
  }

  // ---- handlers ----

  synchronized Response detail(Request req) throws IOException {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User target = target(req.param("id"));
    if (target == null) return Response.error(404, "user.not.exist", "用户不存在");
    if (target.logout) return Response.error(400, "user.target.logout", "该用户已注销");
    if ("forzen".equals(target.userStatus)) return Response.error(400, "user.target.frozen", "该用户已被冻结");
    JsonObject o = target.toJson(null);
    o.remove("phone");
    o.addProperty("id", String.valueOf(target.id));
    o.addProperty("interestStatus", relation(interests, me.id, target.id));
    o.addProperty("blackStatus", relation(blacks, me.id, target.id));
    // 对她隐身 as I set it, so the menu offers 取消隐身
    o.addProperty("stealth", auth.settings != null && auth.settings.isHiddenFrom(me, target));
    o.addProperty("distance", distance(me, target));
    // the badges the target's certifications earned (none until one passes)
    if (!o.has("ownedBadges")) o.add("ownedBadges", new JsonArray());
    // -1: the viewer has not applied to see this profile
    o.addProperty("applyState", applies.getOrDefault(me.id + "|" + target.id, -1));
    o.addProperty("hasApplyTruth", truthBegs.contains(me.id + "|" + target.id));
    JsonArray pics = album(target, me);
    o.add("pics", pics);
    o.add("loveInfo", loveInfo(loveResults.get(target.id), lovePrivacy.getOrDefault(target.id, true)));
    if (auth.moments != null) o.add("momentThumbs", auth.moments.thumbs(target, me));
    auth.momentCounts(target, o);
    if (auth.wishes != null && !isBlocked(me, target) && !isBlocked(target, me)) o.addProperty("wish", auth.wishes.wishInDetail(target.id));
    return Response.ok(o);
  }

  /** The target's own profile, without what only the detail page shows (relations, photos). */
  synchronized Response base(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User target = target(req.param("id"));
    if (target == null) return Response.error(404, "user.not.exist", "用户不存在");
    JsonObject o = target.toJson(null);
    o.remove("phone");
    o.addProperty("id", String.valueOf(target.id));
    return Response.ok(o);
  }

  synchronized Response interest(Request req, boolean add) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User target = target(req.param("targetUserId"));
    if (target == null) return Response.error(404, "user.not.exist", "用户不存在");
    if (add && has(blacks, target.id, me.id)) return Response.error(400, "user.black", "对方已将你拉黑");
    Set<Long> mine = interests.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
    if (add && !mine.contains(target.id) && mine.size() >= interestLimit)
      return Response.error(400, "user.interest.count.out.limit", "你感兴趣的人已达" + interestLimit + "人上限，取消对一些人的感兴趣再试吧");
    if (add && mine.add(target.id)) {
      interestTimes.put(me.id + "|" + target.id, System.currentTimeMillis());
      // a new interest (from her profile or the recommend card) tells her: a 感兴趣 row that opens my profile
      if (auth.msgs != null) auth.msgs.send(target, "like", "感兴趣", str(me.profile, "nickName") + " 对你感兴趣", WishRoutes.notice(me, "user_detail"));
    } else if (!add && mine.remove(target.id)) interestTimes.remove(me.id + "|" + target.id);
    JsonObject o = new JsonObject();
    o.addProperty("interestStatus", relation(interests, me.id, target.id));
    o.addProperty("targetUserId", target.id);
    return Response.ok(o);
  }

  synchronized Response praise(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    String id = req.param("id");
    if (id == null || photoOwner(id) == null) return Response.error(404, "image.not.exist", "照片不存在");
    Set<Long> by = praises.computeIfAbsent(id, k -> new LinkedHashSet<>());
    if (Boolean.parseBoolean(req.param("praise"))) {
      if (by.add(me.id)) photoNotice(photoOwner(id), id, me, "photo_like", "about_praise", "赞", " 赞了你的照片");
    } else {
      by.remove(me.id);
    }
    return Response.ok(null);
  }

  /**
   * Tells the photo's owner (系统消息) what another user did with her photo: a message of its own type in a group, with
   * the photo (imageId, imageUrl; fire for a burn photo) and who did it, as the row shows and opens it.
   */
  private void photoNotice(Long ownerId, String imageId, AuthRoutes.User by, String type, String group, String groupName, String text) {
    AuthRoutes.User owner = ownerId == null ? null : auth.userById(ownerId);
    if (auth.msgs == null || owner == null || owner.id == by.id) return;
    JsonObject p = photos.getOrDefault(ownerId, List.of()).stream().filter(x -> imageId.equals(str(x, "id"))).findFirst()
        .orElse(albumPhoto(owner, imageId));
    JsonObject x = new JsonObject(), to = new JsonObject();
    String id = String.valueOf(by.id);
    x.addProperty("type", type);
    x.addProperty("imageId", imageId);
    x.addProperty("imageUrl", p == null ? null : str(p, "url"));
    x.addProperty("fire", "apply_view_fire".equals(type));
    x.addProperty("otherUserId", id);
    x.addProperty("otherUserNickName", str(by.profile, "nickName"));
    x.addProperty("iconUrl", str(by.profile, "icon"));
    x.addProperty("redWord", str(by.profile, "nickName"));
    to.addProperty("userId", id);
    x.add("redirect", to);
    auth.msgs.send(owner, group, groupName, id + text, x);
  }

  /** The target's photos as the viewer (me) sees them: her praises, her burn photos blurred until he holds them, paid ones locked. */
  synchronized JsonArray album(AuthRoutes.User target, AuthRoutes.User me) throws IOException {
    JsonArray pics = new JsonArray();
    List<JsonObject> all = new ArrayList<>(photos.getOrDefault(target.id, new ArrayList<>()));
    JsonElement album = target.profile.get("pics");
    if (album != null && album.isJsonArray()) album.getAsJsonArray().forEach(p -> all.add(p.getAsJsonObject()));
    for (JsonObject p : all) {
      JsonObject v = p.deepCopy();
      Set<Long> by = praises.getOrDefault(p.get("id").getAsString(), new LinkedHashSet<>());
      v.addProperty("praised", by.contains(me.id));
      v.addProperty("praiseCount", by.size());
      if (me.id != target.id && p.has("fire") && p.get("fire").getAsBoolean()) burning(v, me);
      if (p.has("price") && p.get("price").getAsInt() > 0 && me.id != target.id) {
        // Locked until paid for: only the blurred thumbnail is sent.
        v.addProperty("blockOriginal", true);
        v.addProperty("hasOriginalUrl", false);
        v.remove("url");
      }
      pics.add(v);
    }
    return pics;
  }

  /**
   * Her burn-after-reading photo as a viewer sees it: a blurred copy until he holds it (hasOriginalUrl, the original
   * at url), then burnt for him (fired, the original no longer sent).
   */
  private void burning(JsonObject v, AuthRoutes.User viewer) throws IOException {
    boolean burnt = fired.getOrDefault(v.get("id").getAsString(), Map.of()).containsKey(viewer.id);
    String url = str(v, "url");
    String blurred = url != null && auth.oss != null && auth.oss.file(url) != null ? auth.oss.blurred(url) : null;
    for (String k : new String[] {"furUrl", "thumFurUrl", "thumUrl"}) v.addProperty(k, blurred);
    v.addProperty("hasOriginalUrl", true);
    v.addProperty("fired", burnt);
    v.remove("initUrl");
    v.remove("fireCount");
    if (burnt) v.remove("url");
  }

  /** A viewer held her burn-after-reading photo (imageId of targetId's album): from now on it is burnt for him. */
  synchronized Response fire(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User owner = target(req.param("targetId"));
    JsonObject p = owner == null ? null : albumPhoto(owner, req.param("imageId"));
    if (p == null) return Response.error(404, "image.not.exist", "照片不存在");
    if (owner.id == me.id || !p.has("fire") || !p.get("fire").getAsBoolean())
      return Response.error(400, "image.not.fire", "这不是阅后即焚照片");
    Map<Long, Long> by = fired.computeIfAbsent(req.param("imageId"), k -> new LinkedHashMap<>());
    if (by.containsKey(me.id)) return Response.error(400, "image.fired", "照片已焚毁");
    clock = Math.max(clock + 1, System.currentTimeMillis());
    by.put(me.id, clock);
    p.addProperty("fireCount", by.size());
    return Response.ok(null);
  }

  /**
   * The users my burn-after-reading photo burnt for (SImageFiredUsersVO), the latest first, PAGE of those before the
   * time sent (0: the first page); time: the last one's, when more follow.
   */
  synchronized Response firedUsers(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    String id = req.param("imageId");
    if (albumPhoto(me, id) == null) return Response.error(404, "image.not.exist", "照片不存在");
    long before = req.param("time") == null ? 0 : Long.parseLong(req.param("time"));
    List<Map.Entry<Long, Long>> rows = new ArrayList<>(fired.getOrDefault(id, Map.of()).entrySet());
    Collections.reverse(rows);
    rows.removeIf(e -> before > 0 && e.getValue() >= before);
    JsonArray users = new JsonArray();
    for (Map.Entry<Long, Long> e : rows.subList(0, Math.min(PAGE, rows.size()))) {
      AuthRoutes.User u = auth.userById(e.getKey());
      JsonObject o = brief(u);
      o.addProperty("id", String.valueOf(u.id));
      o.addProperty("certMode", certMode(u));
      users.add(o);
    }
    JsonObject o = new JsonObject();
    o.add("firedUsers", users);
    if (rows.size() > PAGE) o.addProperty("time", rows.get(PAGE - 1).getValue());
    return Response.ok(o);
  }

  /**
   * The badge beside a user's name: a further badge (sugarCert), else the face-checked photo (iconCert), else the
   * real person (realCert), else uncert.
   */
  static String certMode(AuthRoutes.User u) {
    JsonElement owned = u.profile.get("ownedPermissions");
    JsonArray perms = owned != null && owned.isJsonArray() ? owned.getAsJsonArray() : new JsonArray();
    return perms.contains(new JsonPrimitive("sugarCert")) ? "sugar_cert"
        : perms.contains(new JsonPrimitive("iconCert")) ? "icon_cert"
        : perms.contains(new JsonPrimitive("realCert")) ? "real_cert" : "uncert";
  }

  /** 复原 (del: one user, targetUserId) or 全部重置 (delall): my photo may be held once more by those it burnt for. */
  synchronized Response restoreFire(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    String id = req.param("imageId");
    JsonObject p = albumPhoto(me, id);
    if (p == null) return Response.error(404, "image.not.exist", "照片不存在");
    Map<Long, Long> by = fired.computeIfAbsent(id, k -> new LinkedHashMap<>());
    Set<Long> restored = new LinkedHashSet<>(by.keySet());
    if (!req.path.endsWith("/delall")) {
      AuthRoutes.User u = target(req.param("targetUserId"));
      if (u == null || !by.containsKey(u.id)) return Response.error(404, "image.fire.user.not.exist", "该用户没有查看过这张照片");
      restored = Set.of(u.id);
    }
    for (long u : restored) {
      by.remove(u);
      viewAgain.remove(id + "|" + u);
    }
    p.addProperty("fireCount", by.size());
    return Response.ok(null);
  }

  /** 再看一下: a viewer my photo burnt for asks to see it once more; the request is kept for its owner. */
  synchronized Response viewAgain(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    String id = req.param("id");
    if (!fired.getOrDefault(id, Map.of()).containsKey(me.id)) return Response.error(400, "image.not.fired", "这张照片还没有焚毁");
    if (!viewAgain.add(id + "|" + me.id)) return Response.error(400, "image.view.again.sent", "你已经请求过了");
    photoNotice(photoOwner(id), id, me, "apply_view_fire", "system", "系统通知", " 请求再看一下你的阅后即焚照片");
    return Response.ok(null);
  }

  synchronized Response applyView(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User target = target(req.param("userId"));
    if (target == null) return Response.error(404, "user.not.exist", "用户不存在");
    applies.put(me.id + "|" + target.id, 0);
    return Response.ok(null);
  }

  synchronized Response begTruth(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User target = target(req.param("id"));
    if (target == null) return Response.error(404, "user.not.exist", "用户不存在");
    truthBegs.add(me.id + "|" + target.id);
    // her own profile counts the users asking (the me tab's 求真相 entry)
    target.profile.addProperty("applyTruthCount", askers(target).size());
    return Response.ok(null);
  }

  /** The users who asked me for my real photos, the latest first, PAGE from offset; the next offset or -1. */
  synchronized Response begTruthList(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    List<AuthRoutes.User> askers = askers(me);
    int offset = req.param("offset") == null ? 0 : Math.max(0, Integer.parseInt(req.param("offset")));
    JsonArray data = new JsonArray();
    for (AuthRoutes.User u : askers.subList(Math.min(offset, askers.size()), Math.min(offset + PAGE, askers.size()))) {
      JsonObject o = brief(u);
      o.addProperty("nickname", str(u.profile, "nickName")); // SUserSimpleVO's spelling
      data.add(o);
    }
    JsonObject o = new JsonObject();
    o.add("data", data);
    o.addProperty("offset", offset + PAGE < askers.size() ? offset + PAGE : -1);
    return Response.ok(o);
  }

  /** The album's owner answers an application: toState 1 grants, 2 refuses, 3 deletes it. */
  synchronized Response answerApply(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    String key = req.param("userId") + "|" + me.id;
    if (!applies.containsKey(key)) return Response.error(404, "apply.not.exist", "申请不存在");
    int to = Integer.parseInt(req.param("toState"));
    if (to == 3) applies.remove(key);
    else applies.put(key, to);
    return Response.ok(null);
  }

  synchronized Response black(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User target = target(req.param("targetId"));
    if (target == null) return Response.error(404, "user.not.exist", "用户不存在");
    Set<Long> mine = blacks.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
    String op = req.param("opType");
    if ("add".equals(op)) {
      mine.add(target.id);
      Set<Long> liked = interests.get(me.id);
      if (liked != null) liked.remove(target.id);
    } else if ("del".equals(op)) {
      mine.remove(target.id);
    } else {
      return Response.error(400, "param.error", "opType must be add or del");
    }
    // the IM server's black list follows (its relay refuses her messages to me)
    if (auth.server.im != null) auth.server.im.black(String.valueOf(me.id), String.valueOf(target.id), "add".equals(op));
    return Response.ok(null);
  }

  synchronized Response blackList(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonArray list = new JsonArray();
    for (long id : blacks.getOrDefault(me.id, new LinkedHashSet<>())) list.add(brief(auth.userById(id)));
    // one page (SUserBriefListVO): the users and the next page's time, -1 for none
    JsonObject o = new JsonObject();
    o.add("users", list);
    o.addProperty("time", -1);
    return Response.ok(o);
  }

  synchronized Response blackCheck(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User target = target(req.param("targetId"));
    if (target == null) return Response.error(404, "user.not.exist", "用户不存在");
    JsonObject o = new JsonObject();
    o.addProperty("blackStatus", relation(blacks, me.id, target.id));
    return Response.ok(o);
  }

  synchronized Response complain(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject b = req.json();
    if (str(b, "type") == null) return Response.error(400, "complain.type.empty", "请选择举报原因");
    JsonObject c = b.deepCopy();
    c.remove("userToken");
    c.addProperty("fromUserId", me.id);
    complaints.add(c);
    return Response.ok(null);
  }

  /** A chat text holding a risk word, reported by its sender: whom it went to, what it said, the chat's type. */
  synchronized Response imRisk(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject b = req.json();
    if (str(b, "content") == null || str(b, "targetId") == null) return Response.error(400, "param.error", "参数错误");
    JsonObject r = new JsonObject();
    r.addProperty("fromUserId", me.id);
    r.addProperty("targetId", str(b, "targetId"));
    r.addProperty("content", str(b, "content"));
    r.addProperty("from", str(b, "from"));
    imRisks.add(r);
    return Response.ok(null);
  }

  /** Whether a user is frozen (the complaint screen is not opened for one). */
  synchronized Response frozen(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User target = target(req.param("userId"));
    if (target == null) return Response.error(404, "user.not.exist", "用户不存在");
    JsonObject o = new JsonObject();
    o.addProperty("frozen", "forzen".equals(target.userStatus));
    return Response.ok(o);
  }

  synchronized Response labelList(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonArray list = new JsonArray();
    for (Label l : labelsOf(me).values()) list.add(labelJson(l));
    return Response.ok(list);
  }

  synchronized Response labelAdd(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    String name = req.param("name");
    if (name == null || name.trim().isEmpty()) return Response.error(400, "label.name.empty", "标签名不能为空");
    if (findLabel(me, name) != null) return Response.error(400, "label.exists", "标签已存在");
    Label l = new Label("label" + nextId++, name);
    labelsOf(me).put(l.id, l);
    return Response.ok(labelJson(l));
  }

  synchronized Response labelRename(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    Label l = labelsOf(me).get(req.param("id"));
    if (l == null) return Response.error(404, "label.not.exist", "标签不存在");
    String name = req.param("name");
    if (name == null || name.trim().isEmpty()) return Response.error(400, "label.name.empty", "标签名不能为空");
    Label same = findLabel(me, name);
    if (same != null && same != l) return Response.error(400, "label.exists", "标签已存在");
    l.name = name;
    return Response.ok(labelJson(l));
  }

  synchronized Response labelDelete(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    if (labelsOf(me).remove(req.param("id")) == null) return Response.error(404, "label.not.exist", "标签不存在");
    return Response.ok(null);
  }

  /** Adds users to a label; answers the briefs of the users added. */
  synchronized Response labelTargetAdd(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    Label l = labelsOf(me).get(req.param("labelId"));
    if (l == null) return Response.error(404, "label.not.exist", "标签不存在");
    JsonArray added = new JsonArray();
    JsonElement ids = req.json().get("targetIds");
    if (ids != null && ids.isJsonArray()) {
      for (JsonElement e : ids.getAsJsonArray()) {
        AuthRoutes.User u = target(e.getAsString());
        if (u != null && l.targets.add(u.id)) added.add(brief(u));
      }
    }
    return Response.ok(added);
  }

  synchronized Response labelTargetDelete(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    Label l = labelsOf(me).get(req.param("labelId"));
    if (l == null) return Response.error(404, "label.not.exist", "标签不存在");
    AuthRoutes.User u = target(req.param("targetId"));
    if (u != null) l.targets.remove(u.id);
    return Response.ok(null);
  }

  /** Sets exactly the named labels on one user (new names become new labels); answers all labels. */
  synchronized Response labelUserAdd(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User u = target(req.param("targetId"));
    if (u == null) return Response.error(404, "user.not.exist", "用户不存在");
    Set<String> names = new LinkedHashSet<>();
    JsonElement given = req.json().get("labelNames");
    if (given != null && given.isJsonArray()) for (JsonElement e : given.getAsJsonArray()) names.add(e.getAsString());
    for (String name : names) {
      if (findLabel(me, name) == null) {
        Label l = new Label("label" + nextId++, name);
        labelsOf(me).put(l.id, l);
      }
    }
    for (Label l : labelsOf(me).values()) {
      if (names.contains(l.name)) l.targets.add(u.id);
      else l.targets.remove(u.id);
    }
    return labelList(req);
  }

  synchronized Response memoSave(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User u = target(req.param("targetId"));
    if (u == null) return Response.error(404, "user.not.exist", "用户不存在");
    JsonObject m = new JsonObject();
    m.addProperty("targetId", String.valueOf(u.id));
    m.addProperty("memoName", req.param("memoname"));
    m.addProperty("desc", req.param("desc"));
    memos.put(me.id + "|" + u.id, m);
    return labelList(req);
  }

  /** Every memo name the user has set, by target id. */
  synchronized Response memoList(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject o = new JsonObject();
    for (Map.Entry<String, JsonObject> e : memos.entrySet()) {
      if (e.getKey().startsWith(me.id + "|")) {
        JsonElement name = e.getValue().get("memoName");
        o.add(e.getValue().get("targetId").getAsString(), name);
      }
    }
    return Response.ok(o);
  }

  /** The memo and the labels one user carries. */
  synchronized Response memoLabels(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User u = target(req.param("targetId"));
    if (u == null) return Response.error(404, "user.not.exist", "用户不存在");
    JsonArray ls = new JsonArray();
    for (Label l : labelsOf(me).values()) if (l.targets.contains(u.id)) ls.add(labelJson(l));
    JsonObject o = new JsonObject();
    o.add("labels", ls);
    JsonObject memo = memos.get(me.id + "|" + u.id);
    if (memo != null) o.add("memo", memo.deepCopy());
    return Response.ok(o);
  }

  synchronized Response loveSelf(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject o = new JsonObject();
    o.addProperty("id", String.valueOf(me.id));
    o.addProperty("nickName", str(me.profile, "nickName"));
    o.addProperty("icon", str(me.profile, "icon"));
    o.addProperty("open", lovePrivacy.getOrDefault(me.id, true));
    JsonObject result = loveResults.get(me.id);
    if (result != null) {
      o.add("lovePointName", result.get("lovePointName"));
      o.add("lovePointDesc", result.get("lovePointDesc"));
    }
    return Response.ok(o);
  }

  /** How the two users' love points match: the same point matches fully, different points half. */
  synchronized Response loveUser(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User u = target(req.param("targetId"));
    if (u == null) return Response.error(404, "user.not.exist", "用户不存在");
    JsonObject mine = loveResults.get(me.id);
    JsonObject theirs = lovePrivacy.getOrDefault(u.id, true) ? loveResults.get(u.id) : null;
    JsonObject o = new JsonObject();
    o.addProperty("id", String.valueOf(u.id));
    o.addProperty("targetId", String.valueOf(u.id));
    o.addProperty("myLoveTested", mine != null);
    o.addProperty("myNickName", str(me.profile, "nickName"));
    o.addProperty("myIcon", str(me.profile, "icon"));
    o.addProperty("targetNickName", str(u.profile, "nickName"));
    o.addProperty("targetIcon", str(u.profile, "icon"));
    String gender = str(u.profile, "gender");
    o.addProperty("targetGender", gender == null ? null : gender.toLowerCase());
    if (mine != null) {
      o.add("myLovePointName", mine.get("lovePointName"));
      o.add("myLovePointDesc", mine.get("lovePointDesc"));
    }
    if (theirs != null) {
      o.add("targetLovePointName", theirs.get("lovePointName"));
      o.add("targetLovePointDesc", theirs.get("lovePointDesc"));
    }
    if (mine != null) {
      // the degree is a whole percent without the sign (the client parses it as an int)
      boolean same = theirs != null && mine.get("lovePointName").getAsString().equals(theirs.get("lovePointName").getAsString());
      o.addProperty("matchDegree", theirs == null ? "0" : same ? "100" : "50");
      o.addProperty("matchDesc", theirs == null ? "对方还没有测试" : same ? "你们的恋爱观一模一样" : "你们的恋爱观有一半相同");
    }
    return Response.ok(o);
  }

  synchronized Response lovePrivacySave(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    boolean open = Boolean.parseBoolean(req.param("open"));
    lovePrivacy.put(me.id, open);
    me.profile.add("loveInfo", loveInfo(loveResults.get(me.id), open));
    JsonObject o = new JsonObject();
    o.addProperty("open", open);
    return Response.ok(o);
  }

  // ---- helpers ----

  /** The users who asked target for her real photos (求真相), the latest first. */
  private List<AuthRoutes.User> askers(AuthRoutes.User target) {
    List<AuthRoutes.User> found = new ArrayList<>();
    for (String key : truthBegs)
      if (key.endsWith("|" + target.id)) found.add(0, auth.userById(Long.parseLong(key.substring(0, key.indexOf('|')))));
    return found;
  }

  /** A user's love test as profiles carry it (SLoveInfoVO): taken or not, its point, open to others or not. */
  static JsonObject loveInfo(JsonObject result, boolean open) {
    JsonObject love = new JsonObject();
    love.addProperty("loveTested", result != null);
    love.addProperty("open", open);
    if (result != null) love.add("lovePointName", result.get("lovePointName"));
    return love;
  }

  private AuthRoutes.User target(String id) {
    if (id == null) return null;
    try {
      return auth.userById(Long.parseLong(id.trim()));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** How far apart the two users' last locations are ("1.2km"), or 未知 when either has none. */
  private static String distance(AuthRoutes.User a, AuthRoutes.User b) {
    JsonElement la = a.profile.get("lat"), ga = a.profile.get("lng"), lb = b.profile.get("lat"), gb = b.profile.get("lng");
    if (la == null || ga == null || lb == null || gb == null) return "未知";
    double p1 = Math.toRadians(la.getAsDouble()), p2 = Math.toRadians(lb.getAsDouble());
    double dp = p2 - p1, dl = Math.toRadians(gb.getAsDouble() - ga.getAsDouble());
    double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
    return String.format("%.1fkm", 6371 * 2 * Math.asin(Math.sqrt(h)));
  }

  /** A photo of the user's album (UserCenterRoutes keeps it on the account), or null. */
  private static JsonObject albumPhoto(AuthRoutes.User u, String id) {
    JsonElement album = u.profile.get("pics");
    if (id == null || album == null || !album.isJsonArray()) return null;
    for (JsonElement e : album.getAsJsonArray()) if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
    return null;
  }

  private Long photoOwner(String imageId) {
    for (Map.Entry<Long, List<JsonObject>> e : photos.entrySet())
      for (JsonObject p : e.getValue()) if (p.get("id").getAsString().equals(imageId)) return e.getKey();
    for (AuthRoutes.User u : auth.users()) if (albumPhoto(u, imageId) != null) return u.id;
    return null;
  }

  private static boolean has(Map<Long, Set<Long>> rel, long from, long to) {
    Set<Long> s = rel.get(from);
    return s != null && s.contains(to);
  }

  /** NO, SINGLE (I to them), BE_SINGLE (they to me) or EACH_OTHER. */
  private static String relation(Map<Long, Set<Long>> rel, long me, long other) {
    boolean out = has(rel, me, other);
    boolean in = has(rel, other, me);
    return out && in ? "EACH_OTHER" : out ? "SINGLE" : in ? "BE_SINGLE" : "NO";
  }

  private Map<String, Label> labelsOf(AuthRoutes.User u) {
    return labels.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
  }

  private Label findLabel(AuthRoutes.User u, String name) {
    for (Label l : labelsOf(u).values()) if (l.name.equals(name)) return l;
    return null;
  }

  private JsonObject labelJson(Label l) {
    JsonObject o = new JsonObject();
    o.addProperty("labelId", l.id);
    o.addProperty("labelName", l.name);
    JsonObject t = new JsonObject();
    JsonArray data = new JsonArray();
    for (long id : l.targets) data.add(brief(auth.userById(id)));
    t.add("data", data);
    t.addProperty("totalCount", l.targets.size());
    t.addProperty("offset", -1);
    o.add("labelTargetResult", t);
    return o;
  }

  private static JsonObject brief(AuthRoutes.User u) {
    JsonObject o = new JsonObject();
    o.addProperty("id", u.id);
    o.addProperty("nickName", str(u.profile, "nickName"));
    o.addProperty("icon", str(u.profile, "icon"));
    o.addProperty("gender", str(u.profile, "gender"));
    return o;
  }

  private static String str(JsonObject o, String name) {
    JsonElement e = o.get(name);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }
}
