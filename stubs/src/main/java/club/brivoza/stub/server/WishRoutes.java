// Stand-in for the app server's wishes ("心愿") and anonymous cards: each user's arrange setting and wish (made,
// edited, deleted; her current wish on her profile), the recommended wishes of the others (less the cards she swiped
// away), hands-up (follows) on a wish with their hit counts, the lists of who raised hands for my wish and of the
// wishes I raised my hand for, reports, the wish detail and the wish search, and a user's anonymous card (its album) with the
// moments they put in it. Everything is kept in memory and every answer is computed from the requests made so far.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import club.brivoza.stub.server.AuthRoutes.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class WishRoutes {
  /** A wish burns this long after it was made (24 hours), as the app's countdowns expect. */
  static final long FIRE_MS = 24L * 60 * 60 * 1000;
  static final int PAGE = 10;

  /** One raised hand on a wish. */
  public static class Follow {
    public final long userId;
    public int hitCount;
    public final long time;

    Follow(long userId, int hitCount, long time) {
      this.userId = userId;
      this.hitCount = hitCount;
      this.time = time;
    }
  }

  private final AuthRoutes auth;
  /** The moments a card's moments are (null: none registered). */
  private final MomentRoutes moments;
  /** user id -> that user's arrange setting, the wish fields included, as last saved. */
  private final Map<Long, JsonObject> settings = new LinkedHashMap<>();
  /** user id -> when that user's current wish was made (0: no wish). */
  private final Map<Long, Long> madeAt = new LinkedHashMap<>();
  /** wish id -> the hands raised on it, in the order they came. */
  private final Map<String, Map<Long, Follow>> follows = new LinkedHashMap<>();
  /** The swipe records as they were sent (wishId, recordType, duration...), in the order they came. */
  private final List<JsonObject> records = new ArrayList<>();
  /** Reports as {reporter, wishId, reason}. */
  private final List<JsonObject> reports = new ArrayList<>();
  /** user id -> ids of the moments that user put in their anonymous card. */
  private final Map<Long, Set<String>> aliasMoments = new LinkedHashMap<>();
  /** user id -> ids of the wishes that user swiped away (liked or passed) on the recommended cards. */
  private final Map<Long, Set<String>> swiped = new LinkedHashMap<>();
  /** user id -> the photos of that user's alias album (AnonymousAlbumVO), in the order they came. */
  private final Map<Long, JsonArray> albums = new LinkedHashMap<>();
  /** "wisher|follower": the hands-up on her wish the wisher drew (抽TA, the chat it opened). */
  private final Set<String> draws = new LinkedHashSet<>();
  /** user id -> where that user's phone last was (the app's latitude / longitude headers), as RecommendRoutes keeps it. */
  private final Map<Long, double[]> places = new LinkedHashMap<>();
  private final Map<Long, User> seen = new LinkedHashMap<>();
  private long nextId = 1;

  WishRoutes(AuthRoutes auth, MomentRoutes moments) {
    this.auth = auth;
    this.moments = moments;
  }

  public static WishRoutes register(ApiServer server, AuthRoutes auth) {
    return register(server, auth, null);
  }

  public static WishRoutes register(ApiServer server, AuthRoutes auth, MomentRoutes moments) {
    WishRoutes r = new WishRoutes(auth, moments);
    auth.wishes = r;
    server.on("GET", "/api/arrange/setting", r.user(r::setting));
    server.on("PUT", "/api/arrange/setting/update", r.user(r::updateSetting));
    server.on("POST", "/api/wish/remake", r.user(r::remake));
    server.on("PUT", "/api/wish/update", r.user(r::update));
    server.on("DELETE", "/api/wish/delete", r.user(r::delete));
    server.on("PUT", "/api/wish/update/useAlias", r.user(r::useAlias));
    // 贴上本人 on my wish card's picture
    server.on("PUT", "/api/wish/tag-doodles-self/{idx}", r.user(r::tagDoodleSelf));
    server.on("PUT", "/api/wish/condition/update", r.user(r::updateSetting));
    server.on("GET", "/api/wish/recommend", r.user(r::recommend));
    server.on("POST", "/api/wish/recommend/record", r.user(r::record));
    server.on("PUT", "/api/wish/follow", r.user(r::follow));
    server.on("GET", "/api/wish/follow/list", r.user(r::followers));
    server.on("GET", "/api/wish/follow/mine", r.user(r::mine));
    server.on("DELETE", "/api/wish/follow/wisher-delete", r.user(r::wisherDelete));
    server.on("DELETE", "/api/wish/follow/follower-delete", r.user(r::followerDelete));
    server.on("POST", "/api/wish/report", r.user(r::report));
    server.on("GET", "/api/wish/detail-u/{userId}", r.user(r::detail));
    server.on("GET", "/api/wish/list/search", r.user(r::search));
    server.on("GET", "/api/wish/unread", r.user(r::unread));
    server.on("GET", "/api/wish/vest/wish-user-state", r.user(r::userState));
    server.on("GET", "/api/anonymous/user/info", r.user(r::anonymousInfo));
    server.on("GET", "/api/anonymous/user/moment", r.user(r::anonymousMoments));
    server.on("PUT", "/api/anonymous/add-to-alias", r.user(r::addToAlias));
    server.on("GET", "/api/anonymous/moment/list", r.user(r::myMomentsForAlias));
    return r;
  }

  interface UserHandler {
    Response handle(User me, Request req) throws Exception;
  }

  /** Every wish endpoint needs a session: 401 without one. */
  ApiServer.Handler user(UserHandler h) {
    return req -> {
      User me = auth.userOf(req);
      if (me == null) return AuthRoutes.unauthorized();
      // the user routes' lock first, as the profile (which reads the wish) takes them
      synchronized (auth.users != null ? auth.users : this) {
        synchronized (this) {
          seen.put(me.id, me);
          try {
            double lat = Double.parseDouble(String.valueOf(req.header("latitude"))), lng = Double.parseDouble(String.valueOf(req.header("longitude")));
            if (lat != 90 && lat != 0 && lat != -1 && lng != 0 && lng != -1) places.put(me.id, new double[] {lat, lng});
          } catch (NumberFormatException e) {
            // no place in this request
          }
          return h.handle(me, req);
        }
      }
    };
  }

  // ---- for the tests (what the server holds) ----

  public synchronized JsonObject settingOf(long userId) {
    return setting(userId).deepCopy();
  }

  public synchronized List<Follow> followsOf(String wishId) {
    return new ArrayList<>(follows.getOrDefault(wishId, Map.of()).values());
  }

  public synchronized List<JsonObject> records() {
    return new ArrayList<>(records);
  }

  public synchronized List<JsonObject> reports() {
    return new ArrayList<>(reports);
  }

  /** The owner makes a wish of this text, as their own app's remake does. */
  public synchronized String putWish(User owner, String wish) {
    return putWish(owner, wish, null);
  }

  /** The same, seen only by one gender (targetGender male or female; null: by all). */
  public synchronized String putWish(User owner, String wish, String targetGender) {
    JsonObject b = new JsonObject();
    b.addProperty("wish", wish);
    if (targetGender != null) b.addProperty("targetGender", targetGender);
    seen.put(owner.id, owner);
    remake(owner, b);
    return str(setting(owner.id), "wishId");
  }

  /** The owner wears her alias with her wish, as her own app's alias switch does. */
  public synchronized void wearAlias(User owner) {
    setting(owner.id).addProperty("useAlias", true);
  }

  /** The follower raises a hand on the wish, as their own app's follow does. */
  public synchronized void raiseHand(User follower, String wishId) {
    raiseHand(follower, wishId, 1);
  }

  /** The follower raises a hand on the wish with this many hits (a combo), as their own app's follow does. */
  public synchronized void raiseHand(User follower, String wishId, int hits) {
    JsonObject b = new JsonObject();
    b.addProperty("wishId", wishId);
    b.addProperty("hitCount", hits);
    seen.put(follower.id, follower);
    follow(follower, b);
  }

  // ---- the setting and my wish ----

  private JsonObject setting(long userId) {
    return settings.computeIfAbsent(userId, id -> {
      JsonObject s = new JsonObject();
      s.addProperty("useAlias", false);
      s.addProperty("wishGender", "all");
      // the alias the server draws for a user, worn until she makes her own (customAlias)
      JsonObject random = new JsonObject();
      random.addProperty("name", "匿名用户");
      random.addProperty("icon", AuthRoutes.systemIcon(auth.server, (int) (id % AuthRoutes.SYSTEM_ICONS) + 1));
      s.add("randomAlias", random);
      return s;
    });
  }

  /** The setting as answered: the rest time of the wish and its hands-up count are computed now. */
  private JsonObject answer(long userId) {
    JsonObject s = setting(userId).deepCopy();
    String wishId = str(s, "wishId");
    if (restTime(userId) != Long.MAX_VALUE) s.addProperty("wishFireRestTime", restTime(userId));
    s.add("anonymousAlbums", album(userId));
    s.add("momentAlbums", momentAlbums(userId));
    s.addProperty("wishFollowCount", String.valueOf(wishId == null ? 0 : follows.getOrDefault(wishId, Map.of()).size()));
    return s;
  }

  /** The wish's time left: -1 without one, Long.MAX_VALUE for a 不自动焚毁 one (timeFire false), else its timeFireLimit hours (24 unset) from when it was made. */
  private long restTime(long userId) {
    long made = madeAt.getOrDefault(userId, 0L);
    JsonObject s = setting(userId);
    if (made != 0 && s.has("timeFire") && !s.get("timeFire").getAsBoolean()) return Long.MAX_VALUE;
    long hours = s.has("timeFireLimit") && s.get("timeFireLimit").getAsInt() > 0 ? s.get("timeFireLimit").getAsInt() : FIRE_MS / 3600000;
    return made == 0 ? -1 : Math.max(0, made + hours * 3600000 - System.currentTimeMillis());
  }

  private boolean hasLiveWish(long userId) {
    JsonObject s = settings.get(userId);
    return s != null && str(s, "wishId") != null && restTime(userId) > 0;
  }

  /** Her live wish's words for her profile (UserRoutes.detail), when she chose 立即显示在我的主页 (wishInDetail); else null. */
  public synchronized String wishInDetail(long userId) {
    return hasLiveWish(userId) && flag(setting(userId), "wishInDetail") ? str(setting(userId), "wish") : null;
  }

  /** The user's live wish as her own profile carries it (SUserWishSimpleVO; AuthRoutes answers it), or null without one. */
  public synchronized JsonObject currentWish(long userId) {
    if (!hasLiveWish(userId)) return null;
    JsonObject s = setting(userId);
    JsonObject o = new JsonObject();
    o.addProperty("id", str(s, "wishId"));
    o.addProperty("desc", str(s, "wish"));
    if (nonEmpty(s, "wishDoodles") && s.getAsJsonArray("wishDoodles").get(0).isJsonObject()) {
      JsonObject first = s.getAsJsonArray("wishDoodles").get(0).getAsJsonObject();
      o.addProperty("type", "video".equals(str(first, "type")) ? "video" : "pic");
      o.addProperty("url", str(first, "miniUrl"));
    }
    return o;
  }

  Response setting(User me, Request req) {
    return Response.ok(answer(me.id));
  }

  Response updateSetting(User me, Request req) {
    JsonObject b = req.json();
    JsonObject s = setting(me.id);
    for (Map.Entry<String, JsonElement> e : b.entrySet()) {
      if (!e.getValue().isJsonNull() && !e.getKey().equals("token")) s.add(e.getKey(), e.getValue().deepCopy());
    }
    return Response.ok(answer(me.id));
  }

  Response remake(User me, Request req) {
    return remake(me, req.json());
  }

  private Response remake(User me, JsonObject b) {
    if (blank(str(b, "wish")) && !nonEmpty(b, "wishDoodles")) return Response.error(400, "wish.empty", "愿望不能为空");
    JsonObject s = setting(me.id);
    // A new wish starts with no hands raised.
    String old = str(s, "wishId");
    if (old != null) follows.remove(old);
    s.addProperty("wishId", "w" + nextId++);
    copyWish(b, s);
    madeAt.put(me.id, System.currentTimeMillis());
    return Response.ok(answer(me.id));
  }

  Response update(User me, Request req) {
    JsonObject b = req.json();
    JsonObject s = setting(me.id);
    if (str(s, "wishId") == null) return Response.error(400, "wish.no.exists", "愿望不存在");
    if (blank(str(b, "wish")) && !nonEmpty(b, "wishDoodles")) return Response.error(400, "wish.empty", "愿望不能为空");
    copyWish(b, s);
    return Response.ok(answer(me.id));
  }

  private static void copyWish(JsonObject from, JsonObject to) {
    to.addProperty("wish", str(from, "wish"));
    // the wish's audience comes as targetGender and is kept as wishGender (the setting's targetGender is whom I look for)
    for (String k : new String[] {"wishDoodles", "wishLabels", "joinTypes", "useAlias", "wishInDetail", "targetGender", "timeFire", "timeFireLimit"}) {
      if (from.has(k) && !from.get(k).isJsonNull())
        to.add(k.equals("joinTypes") ? "wishJoinTypes" : k.equals("targetGender") ? "wishGender" : k, from.get(k).deepCopy());
    }
  }

  Response delete(User me, Request req) {
    JsonObject s = setting(me.id);
    String wishId = str(s, "wishId");
    if (wishId != null) follows.remove(wishId);
    for (String k : new String[] {"wishId", "wish", "wishDoodles", "wishLabels", "wishJoinTypes"}) s.remove(k);
    madeAt.remove(me.id);
    return Response.ok(answer(me.id));
  }

  Response useAlias(User me, Request req) {
    JsonObject b = req.json();
    if (b.has("useAlias")) setting(me.id).add("useAlias", b.get("useAlias"));
    return Response.ok(null);
  }

  /** The 本人 tag on my wish's picture (its doodle idx, its place in the wish): kept when the face service finds my face. */
  Response tagDoodleSelf(User me, Request req) {
    JsonObject s = setting(me.id);
    int idx = intParam(req, "idx", -1);
    if (!hasLiveWish(me.id) || !nonEmpty(s, "wishDoodles") || idx < 0 || idx >= s.getAsJsonArray("wishDoodles").size())
      return Response.error(404, "wish.doodle.not.exist", "心愿图片不存在");
    JsonObject doodle = s.getAsJsonArray("wishDoodles").get(idx).getAsJsonObject();
    if (!"pic".equals(str(doodle, "type"))) return Response.error(400, "wish.doodle.not.pic", "只能为照片贴上本人");
    Response refused = auth.faces.refusal(me, str(doodle, "url"));
    if (refused != null) return refused;
    doodle.addProperty("selfTag", true);
    return Response.ok(null);
  }

  // ---- others' wishes ----

  /** A wish as the lists carry it (SWishItemVO / SWishRecommendItemVO fields). */
  private JsonObject wishItem(long ownerId, User me) {
    JsonObject s = setting(ownerId);
    String wishId = str(s, "wishId");
    JsonObject o = new JsonObject();
    User owner = auth.userById(ownerId);
    JsonObject p = owner == null ? new JsonObject() : owner.profile;
    o.addProperty("id", wishId);
    o.addProperty("wishId", wishId);
    o.addProperty("userId", String.valueOf(ownerId));
    boolean alias = s.has("useAlias") && s.get("useAlias").getAsBoolean();
    o.addProperty("name", alias ? aliasName(s) : str(p, "nickName"));
    o.addProperty("icon", alias ? str(alias(s), "icon") : str(p, "icon"));
    o.addProperty("gender", str(p, "gender"));
    o.addProperty("wish", str(s, "wish"));
    if (s.has("wishDoodles")) o.add("wishDoodles", s.get("wishDoodles").deepCopy());
    if (s.has("wishLabels")) o.add("labels", s.get("wishLabels").deepCopy());
    JsonArray joins = s.has("wishJoinTypes") && s.get("wishJoinTypes").isJsonArray() ? s.getAsJsonArray("wishJoinTypes") : null;
    if (joins == null) {
      joins = new JsonArray();
      joins.add("follow");
    }
    o.add("joinTypes", joins.deepCopy());
    o.addProperty("useAlias", alias);
    o.addProperty("useWish", true);
    o.addProperty("itemType", 0);
    if (restTime(ownerId) != Long.MAX_VALUE) o.addProperty("wishFireRestTime", restTime(ownerId));
    Map<Long, Follow> f = follows.getOrDefault(wishId, Map.of());
    o.addProperty("followNum", String.valueOf(f.size()));
    o.addProperty("follow", me != null && f.containsKey(me.id));
    Follow mine = me == null ? null : f.get(me.id);
    o.addProperty("hitCount", mine == null ? 1 : mine.hitCount);
    // my hand on it: drawn by her (聊天 / 删除), else its own burn countdown
    boolean drawn = me != null && draws.contains(ownerId + "|" + me.id);
    o.addProperty("chatDrawFlag", drawn);
    o.addProperty("followfireRestTime", mine == null || drawn ? 0 : Math.max(0, mine.time + FIRE_MS - System.currentTimeMillis()));
    // under her alias her album is the alias's, and her own moments stay hers
    if (alias) o.add("anonymousAlbums", album(ownerId));
    else o.add("momentAlbums", momentAlbums(ownerId));
    if (owner != null) about(o, owner, me);
    return o;
  }

  /** Who the user is on a wish row or card: her badge (certMode), her school (the highest of school2), 星座 | 情感, her distance from me. */
  private void about(JsonObject o, User u, User me) {
    o.addProperty("certMode", UserRoutes.certMode(u));
    JsonObject p = u.toJson(null), school = p.has("school2") && p.get("school2").isJsonObject() ? p.getAsJsonObject("school2") : new JsonObject();
    for (String slot : new String[] {"campus", "senior", "junior", "primary"}) {
      String name = school.has(slot) && school.get(slot).isJsonObject() ? str(school.getAsJsonObject(slot), "name") : null;
      if (!blank(name) && !"secret".equals(name) && !o.has("userSchool")) o.addProperty("userSchool", name);
    }
    for (String k : new String[] {"constellation", "emotionStatus"}) if (str(p, k) != null) o.addProperty(k, str(p, k));
    if (me != null && places.containsKey(me.id) && places.containsKey(u.id))
      o.addProperty("distance", String.format("%.1fkm", RecommendRoutes.km(places.get(me.id), places.get(u.id))));
  }

  /** The pictures of the user's open moments (not private, not under an alias), newest first, as a wish card's moment pages read them (MomentPicForWishBO). */
  private JsonArray momentAlbums(long userId) {
    JsonArray out = new JsonArray();
    if (moments == null) return out;
    moments.moments().stream().filter(m -> m.author.id == userId && !flag(m.body, "anonymous") && !flag(m.body, "myPrivate"))
        .sorted((a, b) -> Long.compare(b.time, a.time)).forEach(m -> {
          JsonElement video = m.body.get("video");
          String url = nonEmpty(m.body, "pics") ? str(m.body.getAsJsonArray("pics").get(0).getAsJsonObject(), "url")
              : video != null && video.isJsonObject() ? str(video.getAsJsonObject(), "thumb") : null;
          if (url == null) return;
          JsonObject pic = new JsonObject();
          pic.addProperty("miniUrl", url);
          pic.addProperty("type", nonEmpty(m.body, "pics") ? "pic" : "video");
          pic.addProperty("momentId", m.id);
          pic.addProperty("fire", false);
          pic.addProperty("fired", false);
          out.add(pic);
        });
    return out;
  }

  /** The user's alias album as the cards read it. */
  private JsonArray album(long userId) {
    return albums.getOrDefault(userId, new JsonArray()).deepCopy();
  }

  /** The photos uploaded to my alias album (POST /api/im/picture/create with items, as my wish's album sends them): kept, and answered as added. */
  public synchronized Response createAlbum(User me, JsonObject b) {
    JsonArray added = new JsonArray();
    for (JsonElement e : b.getAsJsonArray("items")) {
      JsonObject item = e.getAsJsonObject(), pic = new JsonObject();
      pic.addProperty("id", "alias" + nextId++);
      for (String k : new String[] {"url", "furUrl", "videoUrl", "videoLength", "imageWidth", "imageHeight", "fire", "currentTag"})
        if (item.has(k) && !item.get(k).isJsonNull()) pic.add(k, item.get(k).deepCopy());
      pic.addProperty("checkStatus", "pass");
      added.add(pic);
    }
    albums.computeIfAbsent(me.id, k -> new JsonArray()).addAll(added);
    return Response.ok(added.deepCopy());
  }

  /** Deletes a photo of my alias album (DELETE /api/im/picture/{id}); false when it is none of mine. */
  public synchronized boolean deleteAlbum(long userId, String id) {
    JsonArray album = albums.getOrDefault(userId, new JsonArray());
    for (JsonElement e : album) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return album.remove(e);
    return false;
  }

  /** The wisher drew this follower of her wish (a chat of type wishFollowDraw between them): their rows show 聊天 / 删除 from now on. */
  public synchronized void drawn(long wisher, long follower) {
    if (follows.getOrDefault(str(setting(wisher), "wishId"), Map.of()).containsKey(follower)) draws.add(wisher + "|" + follower);
  }

  /**
   * The live wishes of the others, filtered by the wanted gender ("all" for any), and without those whose owner let
   * only the other gender see them (the wish's wishGender, male or female).
   */
  private List<Long> others(User me, String gender) {
    List<Long> ids = new ArrayList<>();
    String mine = str(me.profile, "gender");
    for (Long id : settings.keySet()) {
      if (id == me.id || !hasLiveWish(id)) continue;
      User u = auth.userById(id);
      String g = u == null ? null : str(u.profile, "gender");
      if (gender != null && !gender.equals("all") && !gender.equals(g)) continue;
      String seenBy = str(setting(id), "wishGender");
      if (("male".equals(seenBy) || "female".equals(seenBy)) && !seenBy.equalsIgnoreCase(mine)) continue;
      // none of a user either of us blocked, nor of one gone stealth toward me
      if (u != null && auth.users != null && (auth.users.isBlocked(me, u) || auth.users.isBlocked(u, me))) continue;
      if (u != null && auth.settings != null && auth.settings.isHiddenFrom(u, me)) continue;
      ids.add(id);
    }
    return ids;
  }

  Response recommend(User me, Request req) {
    int offset = intParam(req, "offset", 0);
    List<Long> ids = others(me, req.param("scope"));
    Set<String> gone = swiped.getOrDefault(me.id, Set.of());
    JsonArray items = new JsonArray();
    // offset: where the next page starts among the others' wishes (-1: none left)
    int next = -1;
    for (int i = offset; i < ids.size() && next < 0; i++) {
      String wishId = str(setting(ids.get(i)), "wishId");
      // Wishes I already raised my hand for or swiped away are not recommended again.
      if (gone.contains(wishId) || follows.getOrDefault(wishId, Map.of()).containsKey(me.id)) continue;
      if (items.size() < PAGE) items.add(wishItem(ids.get(i), me));
      else next = i;
    }
    JsonObject o = new JsonObject();
    o.add("items", items);
    o.addProperty("offset", next);
    o.addProperty("todayFollowCount", countMine(me));
    return Response.ok(o);
  }

  /** A card swiped away (liked or passed): its record is kept as sent, and its wish is not dealt to me again. */
  synchronized Response record(User me, Request req) {
    records.add(req.json());
    String wishId = str(req.json(), "wishId");
    if (wishId != null) swiped.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(wishId);
    return Response.ok(null);
  }

  private int countMine(User me) {
    int n = 0;
    for (Map<Long, Follow> f : follows.values()) if (f.containsKey(me.id)) n++;
    return n;
  }

  Response follow(User me, Request req) {
    return follow(me, req.json());
  }

  private Response follow(User me, JsonObject b) {
    String wishId = str(b, "wishId");
    Long owner = ownerOf(wishId);
    if (owner == null || !hasLiveWish(owner)) return Response.error(400, "wish.no.exists", "愿望已焚毁");
    if (owner == me.id) return Response.error(400, "wish.follow.self", "不能给自己的愿望举手");
    Map<Long, Follow> f = follows.computeIfAbsent(wishId, k -> new LinkedHashMap<>());
    boolean on = !b.has("follow") || b.get("follow").getAsBoolean();
    int hits = b.has("hitCount") ? Math.max(1, b.get("hitCount").getAsInt()) : 1;
    if (on) {
      Follow old = f.get(me.id);
      if (old == null) f.put(me.id, new Follow(me.id, hits, System.currentTimeMillis()));
      else old.hitCount = hits;
      if (old == null && auth.msgs != null && auth.userById(owner) != null) auth.msgs.send(auth.userById(owner), "wish_follow", "举手",
          str(me.profile, "nickName") + " 给你的愿望举手了", notice(me, "wish_detail"));
    } else {
      f.remove(me.id);
    }
    JsonObject o = new JsonObject();
    o.addProperty("wishId", wishId);
    o.addProperty("hitCount", on ? f.get(me.id).hitCount : 0);
    return Response.ok(o);
  }

  /** A notice's row fields (SMessageItemVO): who did it, and where its row leads. */
  static JsonObject notice(User by, String redirect) {
    JsonObject x = new JsonObject(), to = new JsonObject();
    to.addProperty("type", redirect);
    to.addProperty("userId", String.valueOf(by.id));
    x.addProperty("otherUserId", String.valueOf(by.id));
    x.addProperty("otherUserNickName", str(by.profile, "nickName"));
    x.addProperty("iconUrl", str(by.profile, "icon"));
    x.addProperty("redWord", str(by.profile, "nickName"));
    x.add("redirect", to);
    return x;
  }

  private Long ownerOf(String wishId) {
    if (wishId == null) return null;
    for (Map.Entry<Long, JsonObject> e : settings.entrySet()) if (wishId.equals(str(e.getValue(), "wishId"))) return e.getKey();
    return null;
  }

  /** Who raised hands for my wish (SWishFollowListVO), the latest first, ordered by hits for "hit_count". */
  Response followers(User me, Request req) throws IOException {
    String wishId = str(setting(me.id), "wishId");
    List<Follow> list = new ArrayList<>(follows.getOrDefault(wishId, Map.of()).values());
    if ("hit_count".equals(req.param("order"))) list.sort((a, c) -> c.hitCount - a.hitCount);
    else if ("time_asc".equals(req.param("order"))) list.sort((a, c) -> Long.compare(a.time, c.time));
    else list.sort((a, c) -> Long.compare(c.time, a.time));
    JsonArray items = new JsonArray();
    int fired = 0;
    for (Follow f : list) {
      boolean drawn = draws.contains(me.id + "|" + f.userId);
      long rest = drawn ? 0 : Math.max(0, f.time + FIRE_MS - System.currentTimeMillis());
      // a hand not drawn within its time is burnt: no row, only counted
      if (!drawn && rest == 0) {
        fired++;
        continue;
      }
      User u = auth.userById(f.userId);
      JsonObject p = u == null ? new JsonObject() : u.profile;
      JsonObject o = new JsonObject();
      o.addProperty("userId", String.valueOf(f.userId));
      o.addProperty("name", str(p, "nickName"));
      o.addProperty("icon", str(p, "icon"));
      o.addProperty("gender", str(p, "gender"));
      o.addProperty("hitCount", f.hitCount);
      o.addProperty("followTime", f.time);
      o.addProperty("fireRestTime", rest);
      o.addProperty("chatDrawFlag", drawn);
      o.addProperty("useAlias", false);
      if (u != null) {
        // her photos as her profile shows them to me: a burn photo blurred until I hold it
        o.add("userPics", auth.users != null ? auth.users.album(u, me) : new JsonArray());
        about(o, u, me);
        String age = AuthRoutes.age(str(p, "birthday"));
        if (!age.isEmpty()) o.addProperty("age", Integer.parseInt(age.replace("岁", "")));
      }
      items.add(o);
    }
    JsonObject o = new JsonObject();
    o.add("items", items);
    // the hands-up that burnt before I drew them (the header's N条举手记录已超时焚毁)
    o.addProperty("firedFollowCount", fired);
    o.addProperty("time", -1);
    return Response.ok(o);
  }

  /** The wishes I raised my hand for (SWishListVO). */
  Response mine(User me, Request req) {
    JsonArray items = new JsonArray();
    for (Map.Entry<String, Map<Long, Follow>> e : follows.entrySet()) {
      Long owner = ownerOf(e.getKey());
      if (owner != null && e.getValue().containsKey(me.id)) items.add(wishItem(owner, me));
    }
    JsonObject o = new JsonObject();
    o.add("items", items);
    o.addProperty("offset", -1);
    return Response.ok(o);
  }

  /** The wisher removes the target user's hand from their wish (the app's hands-for-me list deletes through it). */
  Response wisherDelete(User me, Request req) {
    Long target = longParam(req, "targetUserId");
    if (target != null) follows.getOrDefault(str(setting(me.id), "wishId"), new LinkedHashMap<>()).remove(target);
    return Response.ok(null);
  }

  /** The follower takes their hand back from the target user's wish. */
  Response followerDelete(User me, Request req) {
    Long target = longParam(req, "targetUserId");
    if (target != null) follows.getOrDefault(str(setting(target), "wishId"), new LinkedHashMap<>()).remove(me.id);
    return Response.ok(null);
  }

  Response report(User me, Request req) {
    JsonObject b = req.json();
    JsonObject r = new JsonObject();
    r.addProperty("reporter", me.id);
    r.addProperty("wishId", str(b, "wishId"));
    r.addProperty("reason", str(b, "type"));
    reports.add(r);
    return Response.ok(null);
  }

  Response detail(User me, Request req) {
    Long owner = longParam(req, "userId");
    if (owner == null || !hasLiveWish(owner)) return Response.error(400, "wish.no.exists", "愿望已焚毁");
    return Response.ok(wishItem(owner, me));
  }

  Response search(User me, Request req) {
    String key = req.param("words");
    JsonArray items = new JsonArray();
    for (Long id : others(me, req.param("targetGender"))) {
      String wish = str(setting(id), "wish");
      if (key == null || key.isEmpty() || wish != null && wish.contains(key)) items.add(wishItem(id, me));
    }
    JsonObject o = new JsonObject();
    o.add("items", items);
    o.addProperty("offset", -1);
    return Response.ok(o);
  }

  Response unread(User me, Request req) {
    JsonObject o = new JsonObject();
    o.addProperty("count", follows.getOrDefault(str(setting(me.id), "wishId"), Map.of()).size());
    return Response.ok(o);
  }

  /** 0 when there is a live wish to chat through (hers, or mine she raised her hand for), -1 otherwise. */
  Response userState(User me, Request req) {
    Long target = longParam(req, "targetUserId");
    JsonObject o = new JsonObject();
    boolean mine = hasLiveWish(me.id) && follows.getOrDefault(str(setting(me.id), "wishId"), Map.of()).containsKey(target);
    o.addProperty("state", target != null && (hasLiveWish(target) || mine) ? 0 : -1);
    return Response.ok(o);
  }

  // ---- anonymous cards ----

  Response anonymousInfo(User me, Request req) {
    Long target = longParam(req, "targetId");
    User u = target == null ? null : auth.userById(target);
    if (u == null) return Response.error(400, "user.no.exists", "用户不存在");
    JsonObject s = setting(u.id);
    JsonObject user = new JsonObject();
    user.addProperty("id", String.valueOf(u.id));
    user.addProperty("gender", str(u.profile, "gender"));
    user.addProperty("nickName", aliasName(s));
    user.addProperty("icon", str(alias(s), "icon"));
    user.addProperty("wish", str(s, "wish"));
    user.add("anonymousAlbums", album(u.id));
    user.addProperty("certMode", UserRoutes.certMode(u));
    JsonObject o = new JsonObject();
    o.add("user", user);
    o.addProperty("momentCount", aliasMoments.getOrDefault(u.id, Set.of()).size());
    return Response.ok(o);
  }

  /** The moments in a user's anonymous card as the lists carry them (a deleted one is gone), all in one page. */
  Response anonymousMoments(User me, Request req) {
    Long target = longParam(req, "targetId");
    JsonArray items = new JsonArray();
    for (String id : aliasMoments.getOrDefault(target == null ? me.id : target, Set.of())) {
      JsonObject m = moments == null ? null : moments.itemOf(id, me);
      if (m == null) continue;
      m.addProperty("inAlias", true);
      items.add(m);
    }
    JsonObject o = new JsonObject();
    o.add("items", items);
    o.addProperty("time", -1);
    return Response.ok(o);
  }

  /** 显摆设置: my moments, newest first, a page of size before the time cursor (0 the first), those in my card marked inAlias. */
  Response myMomentsForAlias(User me, Request req) {
    Long cursor = longParam(req, "time"), size = longParam(req, "size");
    List<MomentRoutes.Moment> mine = moments == null ? List.of() : moments.moments().stream()
        .filter(m -> m.author == me && (cursor == null || cursor <= 0 || m.time < cursor))
        .sorted((a, b) -> Long.compare(b.time, a.time)).limit(size == null ? 20 : size).collect(Collectors.toList());
    JsonArray items = new JsonArray();
    for (MomentRoutes.Moment m : mine) {
      JsonObject o = moments.itemOf(m.id, me);
      o.addProperty("inAlias", aliasMoments.getOrDefault(me.id, Set.of()).contains(m.id));
      items.add(o);
    }
    JsonObject o = new JsonObject();
    o.add("items", items);
    o.addProperty("time", mine.size() < (size == null ? 20 : size) ? -1 : mine.get(mine.size() - 1).time);
    return Response.ok(o);
  }

  Response addToAlias(User me, Request req) {
    JsonObject b = req.json();
    String id = str(b, "momentId");
    if (id == null || moments == null || moments.itemOf(id, me) == null) return Response.error(400, "moment.no.exists", "动态不存在");
    Set<String> set = aliasMoments.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
    boolean add = !b.has("inAlias") || b.get("inAlias").getAsBoolean();
    if (add) set.add(id);
    else set.remove(id);
    return Response.ok(null);
  }

  /** The alias a user wears with her wish: her own (customAlias), or the one the server drew for her (randomAlias). */
  private static JsonObject alias(JsonObject setting) {
    return setting.getAsJsonObject(setting.has("customAlias") && setting.get("customAlias").isJsonObject() ? "customAlias" : "randomAlias");
  }

  /** The alias a user wears with her wish ({name, icon}), for an alias chat (VestRoutes). */
  synchronized JsonObject aliasOf(long userId) {
    return alias(setting(userId)).deepCopy();
  }

  /** The name a user wears with her alias. */
  private static String aliasName(JsonObject setting) {
    return str(alias(setting), "name");
  }

  // ---- helpers ----

  private static String str(JsonObject o, String k) {
    return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
  }

  private static boolean blank(String s) {
    return s == null || s.trim().isEmpty();
  }

  private static boolean flag(JsonObject o, String k) {
    return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
  }

  private static boolean nonEmpty(JsonObject o, String k) {
    return o.has(k) && o.get(k).isJsonArray() && o.getAsJsonArray(k).size() > 0;
  }

  private static int intParam(Request req, String name, int d) {
    String v = req.param(name);
    try {
      return v == null ? d : Integer.parseInt(v);
    } catch (NumberFormatException e) {
      return d;
    }
  }

  private static Long longParam(Request req, String name) {
    String v = req.param(name);
    try {
      return v == null ? null : Long.parseLong(v);
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
