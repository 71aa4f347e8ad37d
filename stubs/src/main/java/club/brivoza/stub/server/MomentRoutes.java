// Stand-in for the app server's moments ("显摆"): posting, the feed and a user's list, praises, comments and
// replies, comment praises, deleting, folding a user, the unread count and the author's 赞/评论 system messages (MsgRoutes),
// an alias worn on one moment (使用马甲, 脱马甲) or posted under (匿名发布: /api/moment/alias/create), my moment made
// private (only I see it) or closed to aliases' comments (canChatMaster), the aliases a user blocked (黑名单's 马甲,
// /api/blackalias/*: their alias moments hidden from her, their alias comments on her moments refused), a
// burn-after-reading medium viewed (burnt for its viewer from then on), and the topics and groups ("coterie":
// create, join, search, recommended, mine). Moments, comments, praises and groups are kept in memory; every
// list is computed from them, so a posted moment, a comment or a join shows up in the next answer.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import club.brivoza.stub.server.AuthRoutes.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class MomentRoutes {
  static final int PAGE = 10;

  /** One moment as the server keeps it. */
  public static class Moment {
    public final String id;
    public final User author;
    public final long time;
    /** The fields posted (desc, pics, voices, video, vote, loc, visibility, ...), as sent. */
    public final JsonObject body;
    public final Set<String> coterieIds = new LinkedHashSet<>();
    public final Set<Long> praisers = new LinkedHashSet<>();
    /** user id -> the vote options (idx) that user chose. */
    public final Map<Long, List<Integer>> votes = new LinkedHashMap<>();
    public boolean commentClosed;

    Moment(String id, User author, long time, JsonObject body) {
      this.id = id;
      this.author = author;
      this.time = time;
      this.body = body;
    }
  }

  /** One comment or reply. */
  public static class Comment {
    public final String id;
    public final Moment moment;
    public final User user;
    public final Comment parent; // null for a comment on the moment itself
    public final User repliedUser;
    public final String text;
    public final String type;
    public final JsonElement voice;
    public final long time;
    public final Set<Long> praisers = new LinkedHashSet<>();
    /** The users the comment mentions ("@id " in its text): id -> name. */
    public final Map<String, String> at = new LinkedHashMap<>();
    /** "comment" on the moment, "reply" to a comment, "subReply" to a reply. */
    public String replyType = "comment";

    Comment(String id, Moment moment, User user, Comment parent, User repliedUser, String text, String type,
        JsonElement voice, long time) {
      this.id = id;
      this.moment = moment;
      this.user = user;
      this.parent = parent;
      this.repliedUser = repliedUser;
      this.text = text;
      this.type = type;
      this.voice = voice;
      this.time = time;
    }
  }

  /** One group (coterie); topics are the groups moments are posted in. */
  public static class Coterie {
    public final String id;
    public final String name;
    public final long createTime;
    public final long creatorId;
    public final Set<Long> members = new LinkedHashSet<>();

    Coterie(String id, String name, long createTime, long creatorId) {
      this.id = id;
      this.name = name;
      this.createTime = createTime;
      this.creatorId = creatorId;
    }
  }

  private final AuthRoutes auth;
  private final Map<String, Moment> moments = new LinkedHashMap<>();
  private final Map<String, Comment> comments = new LinkedHashMap<>();
  private final Map<String, Coterie> coteries = new LinkedHashMap<>();
  /** user id -> ids of the authors whose moments that user folded. */
  private final Map<Long, Set<Long>> folded = new LinkedHashMap<>();
  /** user id -> the order of that user's own circles, as last edited. */
  private final Map<Long, List<String>> order = new LinkedHashMap<>();
  /** user id -> comments and praises by others on that user's moments, and how many were already counted. */
  private final Map<Long, int[]> notices = new LinkedHashMap<>();
  /** Every user that called a moment endpoint, by id (praisers are read back through it). */
  private final Map<Long, User> seen = new LinkedHashMap<>();
  /** moment id -> user id -> the alias that user wears on that moment (使用马甲), until taken off. */
  private final Map<String, Map<Long, String>> aliases = new LinkedHashMap<>();
  /** "momentId/userId" of the aliases whose wearer lets others chat with it (允许别人通过马甲和我私聊). */
  private final Set<String> aliasChats = new LinkedHashSet<>();
  static final String[] ALIAS_NAMES = {"路过的猫", "害羞的鲸鱼", "安静的松果", "迷路的海鸥", "晚睡的月亮"};
  /** The sweetness an alias takes (the config's sweetActions use_alias). */
  static final int ALIAS_SWEET = 20;
  /** user id -> the alias /api/moment/alias/create drew for that user's next anonymous post. */
  private final Map<Long, JsonObject> drawn = new LinkedHashMap<>();
  /** user id -> the aliases that user blocked, the latest first: {name, userId, momentId or sessionId, source, time...}. */
  private final Map<Long, List<JsonObject>> blockedAliases = new LinkedHashMap<>();
  private long nextId = 1;
  private long clock = System.currentTimeMillis();

  MomentRoutes(AuthRoutes auth) {
    this.auth = auth;
  }

  public static MomentRoutes register(ApiServer server, AuthRoutes auth) {
    MomentRoutes r = new MomentRoutes(auth);
    auth.moments = r;
    server.on("POST", "/api/moment", r.user(r::create));
    server.on("GET", "/api/moment/list", r.user(r::list));
    server.on("GET", "/api/moment/user/list", r.user(r::userList));
    server.on("GET", "/api/moment/self/list", r.user(r::selfList));
    server.on("GET", "/api/moment/setting/invisible", r.user(r::settingInvisible));
    server.on("GET", "/api/moment/invisible", r.user(r::chosenUsers));
    server.on("PUT", "/api/moment/invisible", r.user(r::chooseUser));
    server.on("DELETE", "/api/moment/{id}", r.user(r::delete));
    server.on("GET", "/api/moment/unread", r.user(r::unread));
    server.on("POST", "/api/moment/praiser", r.user(r::praise));
    server.on("GET", "/api/moment/praise/user", r.user(r::praisers));
    server.on("PUT", "/api/moment/userFold", r.user(r::fold));
    server.on("GET", "/api/moment/comments", r.user(r::comments));
    server.on("GET", "/api/moment/comments/replys", r.user(r::replies));
    // a notice's comment past the first page: it and those after it
    server.on("GET", "/api/moment/comments/context", r.user(r::context));
    server.on("GET", "/api/moment/comments/between", r.user(r::between));
    server.on("POST", "/api/moment/comment", r.user(r::comment));
    server.on("PUT", "/api/moment/comments/praise", r.user(r::praiseComment));
    server.on("DELETE", "/api/moment/comment/2200/{id}", r.user(r::deleteComment));
    server.on("DELETE", "/api/moment/comment/all/{id}", r.user(r::deleteComment));
    server.on("PUT", "/api/moment/comments/close", r.user(r::closeComments));
    // 禁言用户: whom a moment's author bars from its comments
    server.on("GET", "/api/moment/comments/shutup", r.user(r::shutupList));
    server.on("PUT", "/api/moment/comments/shutup2", r.user(r::shutup));
    // 使用马甲 / 脱马甲: an alias for one moment
    server.on("GET", "/api/moment/alias/get", r.user(r::wearAlias));
    server.on("DELETE", "/api/moment/alias/delete", r.user(r::takeOffAlias));
    server.on("POST", "/api/moment/alias/create", r.user(r::drawAlias));
    server.on("PUT", "/api/moment/alias/chat/update", r.user(r::setAliasChat));
    server.on("POST", "/api/moment/private", r.user(r::setPrivate));
    server.on("PUT", "/api/moment/canchat", r.user(r::setCanChat));
    server.on("GET", "/api/blackalias/list", r.user(r::blockedAliases));
    server.on("POST", "/api/blackalias/user", r.user(r::blockAlias));
    server.on("GET", "/api/moment/search", r.user(r::searchUsers));
    server.on("GET", "/api/topic/list", r.user(r::topics));
    server.on("GET", "/api/coterie/recommend", r.user(r::recommend));
    server.on("GET", "/api/coterie/mine", r.user(r::mine));
    server.on("GET", "/api/coterie/search", r.user(r::search));
    server.on("GET", "/api/coterie/isIn", r.user(r::isIn));
    server.on("GET", "/api/coterie/focus", r.user(r::focus));
    server.on("POST", "/api/moment/vote", r.user(r::vote));
    server.on("GET", "/api/coterie/{id}", r.user(r::coterie));
    server.on("POST", "/api/coterie/create", r.user(r::createCoterie));
    server.on("PUT", "/api/coterie/join", r.user(r::join));
    server.on("PUT", "/api/coterie/edit", r.user(r::edit));
    // 阅后即焚: a burn picture, voice or video of a moment viewed
    server.on("PUT", "/api/moment/pic/fire", r.user(r::fire));
    // my moment's picture or video: its 本人 tag (tagSelf) or 取消阅后即焚 (cancelFire)
    server.on("PUT", "/api/moment/media/deal", r.user(r::dealMedia));
    return r;
  }

  interface UserHandler {
    Response handle(User me, Request req) throws Exception;
  }

  /** Every moment endpoint needs a session: 401 without one. */
  ApiServer.Handler user(UserHandler h) {
    return req -> {
      User me = auth.userOf(req);
      if (me == null) return AuthRoutes.unauthorized();
      // the blacklist's lock first, as UserRoutes takes it before this one (a profile's 显摆 row, thumbs)
      synchronized (auth.users != null ? auth.users : this) {
        synchronized (this) {
          seen.put(me.id, me);
          return h.handle(me, req);
        }
      }
    };
  }

  // ---- for the tests (what the server holds) ----

  public synchronized List<Moment> moments() {
    return new ArrayList<>(moments.values());
  }

  public synchronized List<Comment> commentsOf(String momentId) {
    return comments.values().stream().filter(c -> c.moment.id.equals(momentId)).collect(Collectors.toList());
  }

  public synchronized List<Coterie> coteries() {
    return new ArrayList<>(coteries.values());
  }

  /** The moment as the viewer's lists carry it, or null when there is none of this id (the wish routes read it). */
  synchronized JsonObject itemOf(String id, User viewer) {
    Moment m = id == null ? null : moments.get(id);
    return m == null ? null : item(m, viewer);
  }

  /** A moment the author posted from another phone: stored as POST /api/moment stores it. */
  public synchronized Moment post(User author, String desc, Coterie... in) {
    seen.put(author.id, author);
    JsonObject b = new JsonObject();
    b.addProperty("desc", desc);
    // comments open to all, as the post screen's switch stands when it opens
    b.addProperty("commentStatus", "open");
    b.addProperty("canChatMaster", true);
    Moment m = new Moment(String.valueOf(nextId++), author, ++clock, b);
    for (Coterie c : in) m.coterieIds.add(c.id);
    moments.put(m.id, m);
    return m;
  }

  /** A group (topic) the user created from another phone, as POST /api/coterie/create makes it. */
  public synchronized Coterie coterie(User creator, String name) {
    seen.put(creator.id, creator);
    Coterie c = new Coterie(String.valueOf(nextId++), name, ++clock, creator.id);
    c.members.add(creator.id);
    coteries.put(c.id, c);
    return c;
  }

  /** A comment the user wrote on the moment from another phone, stored as POST /api/moment/comment stores it. */
  public synchronized Comment comment(User by, Moment m, String text) {
    seen.put(by.id, by);
    Comment c = new Comment(String.valueOf(nextId++), m, by, null, null, text, "words", null, ++clock);
    comments.put(c.id, c);
    notice(m, by, c);
    return c;
  }

  /** A reply the user wrote to a comment from another phone, stored as POST /api/moment/comment stores it. */
  public synchronized Comment reply(User by, Comment to, String text) {
    seen.put(by.id, by);
    Comment c = new Comment(String.valueOf(nextId++), to.moment, by, to, to.user, text, "words", null, ++clock);
    c.replyType = "reply";
    comments.put(c.id, c);
    notice(to.moment, by, c);
    return c;
  }

  /** The pictures of the author's latest moments the viewer sees, not private nor under an alias (a first picture, a video's cover), three at most. */
  synchronized JsonArray thumbs(User author, User viewer) {
    JsonArray thumbs = new JsonArray();
    moments.values().stream().filter(m -> m.author.id == author.id && !underAlias(m) && !flag(m.body, "myPrivate") && seenBy(m, viewer)).sorted(Comparator.comparingLong((Moment m) -> m.time).reversed())
        .forEach(m -> {
          boolean pics = nonEmpty(m.body, "pics");
          JsonElement video = m.body.get("video");
          String url = pics ? str(m.body.getAsJsonArray("pics").get(0).getAsJsonObject(), "url")
              : video != null && video.isJsonObject() ? str(video.getAsJsonObject(), "thumb") : null;
          if (url == null || thumbs.size() == 3) return;
          JsonObject t = new JsonObject();
          t.addProperty("momentType", pics ? "pics" : "video");
          t.addProperty("url", url);
          thumbs.add(t);
        });
    return thumbs;
  }

  // ---- moments ----

  Response create(User me, Request req) {
    return create(me, req.json());
  }

  /** Posts a moment as sent; anonymous, under the alias drawn for the user (createAlias), which it wears from then on. */
  synchronized Response create(User me, JsonObject b) {
    seen.put(me.id, me);
    JsonObject alias = drawn.get(me.id);
    JsonElement sent = b.get("createAlias");
    boolean anonymous = flag(b, "anonymous");
    if (anonymous && (alias == null || sent == null || !sent.isJsonObject() || !alias.get("name").equals(sent.getAsJsonObject().get("name"))))
      return Response.error(400, "moment.alias.none", "请先穿上马甲");
    String desc = str(b, "desc");
    boolean hasMedia = nonEmpty(b, "pics") || nonEmpty(b, "voices") || b.has("video") && !b.get("video").isJsonNull()
        || b.has("vote") && !b.get("vote").isJsonNull() || str(b, "shareTeamId") != null;
    if ((desc == null || desc.trim().isEmpty()) && !hasMedia) return Response.error(400, "moment.empty", "内容不能为空");
    Moment m = new Moment(String.valueOf(nextId++), me, ++clock, b.deepCopy());
    // the kind posted (momentType: words, pics, voice, video ...) is the type the lists answer with
    if (b.has("momentType")) m.body.add("type", b.get("momentType"));
    // who may see it (openMode, from 谁可以看) is kept as sent; anything but open marks it on the author's lists
    JsonElement open = b.has("openMode") && b.get("openMode").isJsonObject() ? b.getAsJsonObject("openMode").get("visibility") : null;
    m.body.addProperty("didVisibleSet", open != null && !open.isJsonNull() && !"open".equals(open.getAsString()));
    if (b.has("coteries") && b.get("coteries").isJsonArray())
      for (JsonElement e : b.getAsJsonArray("coteries")) if (coteries.containsKey(e.getAsString())) m.coterieIds.add(e.getAsString());
    moments.put(m.id, m);
    if (anonymous) aliases.computeIfAbsent(m.id, k -> new LinkedHashMap<>()).put(me.id, drawn.remove(me.id).get("name").getAsString());
    // those it mentions (@)
    if (b.has("at") && b.get("at").isJsonArray())
      for (JsonElement e : b.getAsJsonArray("at")) {
        User u = userById(num(e.getAsString()));
        if (u != null && u != me) tell(u, m, me, null, "about_user_at", "@我", " 在显摆中提到了你", "moment_detail", false);
      }
    return Response.ok(item(m, me));
  }

  /**
   * A group's or topic's moments, or a tab of the square by its name (coterieId): 附近 (tab_nearby) the moments placed
   * within nearbyDistance metres of the latitude and longitude sent, the nearest first; 热赞 (tab_hot, or the area
   * selector hot) the most praised first; the others newest first.
   */
  Response list(User me, Request req) {
    String coterieId = req.param("coterieId");
    Predicate<Moment> filter = m -> true;
    if (coterieId != null && coteries.containsKey(coterieId)) filter = m -> m.coterieIds.contains(coterieId);
    Set<Long> hidden = folded.getOrDefault(me.id, Set.of());
    Predicate<Moment> f = filter;
    Predicate<Moment> shown = m -> f.test(m) && !hidden.contains(m.author.id) && seenBy(m, me);
    if ("tab_nearby".equals(coterieId) || "nearby".equals(coterieId)) {
      double lat = dbl(req.param("latitude")), lng = dbl(req.param("longitude"));
      long range = num(req.param("nearbyDistance"));
      Map<Moment, Double> km = new LinkedHashMap<>();
      moments.values().stream().filter(shown).forEach(m -> {
        JsonElement geo = m.body.get("locGeo"); // [longitude, latitude]
        if (geo == null || !geo.isJsonArray() || geo.getAsJsonArray().size() < 2 || Double.isNaN(lat) || Double.isNaN(lng)) return;
        double d = km(lat, lng, geo.getAsJsonArray().get(1).getAsDouble(), geo.getAsJsonArray().get(0).getAsDouble());
        if (range <= 0 || d * 1000 <= range) km.put(m, d);
      });
      return ranked(me, req, Comparator.comparingDouble(km::get), km.keySet(),
          (m, o) -> o.addProperty("distance", String.format("%.1fkm", km.get(m))), false);
    }
    if ("tab_hot".equals(coterieId) || "hot".equals(req.param("momentAreaSelector"))) {
      List<Moment> all = moments.values().stream().filter(shown).collect(Collectors.toList());
      return ranked(me, req, HOT, all, null, false);
    }
    return page(me, req, shown, false);
  }

  /** The most praised first, the newest first among equals (热赞). */
  private static final Comparator<Moment> HOT = Comparator.comparingInt((Moment m) -> -m.praisers.size()).thenComparingLong(m -> -m.time);

  /**
   * A list in an order of its own, PAGE at a time: the time sent back is how many moments the pages so far held
   * (0: the first page; -1 after the last when endAsTime, as page() answers). decorate adds what that order tells of each moment.
   */
  private Response ranked(User me, Request req, Comparator<Moment> order, Collection<Moment> matching,
      BiConsumer<Moment, JsonObject> decorate, boolean endAsTime) {
    int offset = (int) Math.max(0, num(req.param("time")));
    List<Moment> sorted = matching.stream().sorted(order).collect(Collectors.toList());
    JsonArray arr = new JsonArray();
    sorted.stream().skip(offset).limit(PAGE).forEach(m -> {
      JsonObject o = item(m, me);
      if (decorate != null) decorate.accept(m, o);
      arr.add(o);
    });
    JsonObject o = new JsonObject();
    o.add("moments", arr);
    o.add("topics", new JsonArray());
    o.add("coteries", new JsonArray());
    o.addProperty("time", endAsTime && next(offset, sorted.size()) == -1 ? -1 : offset + arr.size());
    o.addProperty("nextPageOffset", next(offset, sorted.size()));
    return Response.ok(o);
  }

  /** Kilometres between two points on the earth. */
  private static double km(double lat1, double lng1, double lat2, double lng2) {
    double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
    double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
    double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
    return 6371 * 2 * Math.asin(Math.sqrt(h));
  }

  Response userList(User me, Request req) {
    String target = req.param("targetId");
    // her moments posted under an alias are not hers to others
    return page(me, req, m -> String.valueOf(m.author.id).equals(target) && seenBy(m, me) && (m.author == me || !underAlias(m)), true);
  }

  Response selfList(User me, Request req) {
    String area = req.param("momentAliasSelector");
    return page(me, req, m -> m.author == me && ("open".equals(area) ? !underAlias(m) : !"alias".equals(area) || underAlias(m)), true);
  }

  /** user id -> visibility (target_invisible, target_visible) -> the users picked for it on 谁可以看's 指定用户. */
  private final Map<Long, Map<String, Set<Long>>> chosen = new LinkedHashMap<>();

  /** The users I picked for each visibility, all on one page. */
  Response chosenUsers(User me, Request req) {
    JsonObject o = new JsonObject();
    o.add("users", briefs(chosen(me, "target_invisible"), me));
    o.add("visibleUsers", briefs(chosen(me, "target_visible"), me));
    o.addProperty("offset", -1);
    o.addProperty("visibleOffset", -1);
    return Response.ok(o);
  }

  Response chooseUser(User me, Request req) {
    Set<Long> set = chosen(me, req.param("visibility"));
    long id = num(req.param("userId"));
    if ("add".equals(req.param("option"))) set.add(id); else set.remove(id);
    // no body: the app reads the answer as a bare CommonResult
    return Response.ok(null);
  }

  private Set<Long> chosen(User me, String visibility) {
    return chosen.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).computeIfAbsent(String.valueOf(visibility), k -> new LinkedHashSet<>());
  }

  private JsonArray briefs(Set<Long> ids, User me) {
    JsonArray a = new JsonArray();
    ids.stream().map(this::userById).filter(u -> u != null).forEach(u -> a.add(brief(u, me)));
    return a;
  }

  /** Who one of my moments is hidden from, as its openMode was posted (the users: my 指定用户 of its visibility). */
  Response settingInvisible(User me, Request req) {
    Moment m = moments.get(req.param("id"));
    if (m == null || m.author != me) return Response.error(404, "moment.not.found", "显摆不存在");
    JsonObject mode = m.body.has("openMode") && m.body.get("openMode").isJsonObject() ? m.body.getAsJsonObject("openMode") : new JsonObject();
    JsonObject o = new JsonObject();
    o.addProperty("allFemaleNoSee", flag(mode, "allFemale"));
    o.addProperty("allMaleNoSee", flag(mode, "allMale"));
    o.addProperty("contactNoSee", flag(mode, "contact"));
    o.addProperty("noCertsNoSee", flag(mode, "noCerts"));
    o.add("noSeeUsers", flag(mode, "inVisible") ? briefs(chosen(me, str(mode, "visibility")), me) : new JsonArray());
    return Response.ok(o);
  }

  private static boolean flag(JsonObject o, String k) {
    return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
  }

  /**
   * Newest first (order time_asc: oldest first; like_most: as 热赞 ranks, paged by ranked()), PAGE at a time; the page
   * starts after the time cursor when one is sent (0: the first page), else at offset. The answer carries the cursor and offset of the next page (-1: no more); a user's list
   * (endAsTime) answers its last page with the time -1 too, as its readers (MyMomentListListFragment,
   * UserMomentListFragment) stop paging only on that time.
   */
  private Response page(User me, Request req, Predicate<Moment> filter, boolean endAsTime) {
    String order = req.param("order");
    if ("like_most".equals(order)) return ranked(me, req, HOT, moments.values().stream().filter(filter).collect(Collectors.toList()), null, endAsTime);
    boolean asc = "time_asc".equals(order);
    long cursor = num(req.param("time"));
    int offset = cursor == 0 ? (int) Math.max(0, num(req.param("offset"))) : 0;
    Comparator<Moment> byTime = Comparator.comparingLong((Moment m) -> m.time);
    List<Moment> matching = moments.values().stream().filter(filter).filter(m -> cursor == 0 || (asc ? m.time > cursor : m.time < cursor))
        .sorted(asc ? byTime : byTime.reversed()).collect(Collectors.toList());
    List<Moment> all = matching.stream().skip(offset).limit(PAGE).collect(Collectors.toList());
    JsonObject o = new JsonObject();
    JsonArray arr = new JsonArray();
    all.forEach(m -> arr.add(item(m, me)));
    o.add("moments", arr);
    o.add("topics", new JsonArray());
    o.add("coteries", new JsonArray());
    int next = next(offset, matching.size());
    o.addProperty("time", endAsTime && next == -1 ? -1 : all.isEmpty() ? cursor : all.get(all.size() - 1).time);
    o.addProperty("nextPageOffset", next);
    return Response.ok(o);
  }

  Response delete(User me, Request req) {
    Moment m = moments.get(req.param("id"));
    if (m == null) return Response.error(404, "moment.no.exists", "该显摆已被删除");
    if (m.author != me) return Response.error(403, "moment.forbidden", "不能删除别人的显摆");
    moments.remove(m.id);
    comments.values().removeIf(c -> c.moment == m);
    // its comments' messages to me say it is gone
    if (auth.msgs != null) auth.msgs.messagesOf(me).stream().map(x -> x.getAsJsonObject("fields").getAsJsonObject("moment"))
        .filter(mo -> mo != null && m.id.equals(str(mo, "momentId"))).forEach(mo -> mo.addProperty("momentDeleted", true));
    return Response.ok(null);
  }

  Response unread(User me, Request req) {
    int[] n = notices.computeIfAbsent(me.id, k -> new int[2]);
    JsonObject o = new JsonObject();
    o.addProperty("count", n[0] - n[1]);
    o.addProperty("totalCount", n[0]);
    n[1] = n[0];
    return Response.ok(o);
  }

  /**
   * Tells a moment's author of another user's praise (c null) or comment: her unread count, and a system message in 赞
   * or 评论 that names him (his id, which the app replaces with his name) or the alias he wears there, shows the
   * moment's picture and opens the moment (at the comment, whose row answers and praises it).
   */
  private void notice(Moment m, User by, Comment c) {
    if (m.author == by) return;
    notices.computeIfAbsent(m.author.id, k -> new int[2])[0]++;
    tell(m.author, m, by, c, c == null ? "about_praise" : "about_comment", c == null ? "赞" : "评论",
        c == null ? " 赞了你的显摆" : " 评论了你的显摆：" + (c.text == null ? "[语音]" : c.text), "moment_detail", c != null);
  }

  /**
   * A system message to `to` of by's act on the moment (at comment c), its text `what` after his name (or alias),
   * whose row opens redirect (moment_detail, or comment_detail: c among its parent's replies); withMoment: the row
   * carries the comment to answer and praise.
   */
  private void tell(User to, Moment m, User by, Comment c, String group, String groupName, String what, String redirect, boolean withMoment) {
    if (auth.msgs == null) return;
    String alias = aliases.getOrDefault(m.id, Map.of()).get(by.id), id = String.valueOf(by.id);
    JsonObject x = new JsonObject(), jump = new JsonObject();
    jump.addProperty("type", redirect);
    jump.addProperty("momentId", m.id);
    if (alias == null) {
      jump.addProperty("userId", id);
      x.addProperty("otherUserId", id);
      x.addProperty("otherUserNickName", str(by.profile, "nickName"));
      x.addProperty("iconUrl", str(by.profile, "icon"));
    }
    x.addProperty("redWord", alias != null ? alias : str(by.profile, "nickName"));
    x.addProperty("iconVest", alias != null);
    if (nonEmpty(m.body, "pics")) x.addProperty("imageUrl", str(m.body.getAsJsonArray("pics").get(0).getAsJsonObject(), "url"));
    if (c != null) jump.addProperty("commentId", c.id);
    if (c != null && c.parent != null && "comment_detail".equals(redirect)) jump.addProperty("parentCommentId", c.parent.id);
    if (withMoment) {
      JsonObject mo = new JsonObject();
      mo.addProperty("momentId", m.id);
      mo.addProperty("commentId", c.id);
      if (c.parent != null) mo.addProperty("parentCommentId", c.parent.id);
      mo.addProperty("praiseCount", c.praisers.size());
      mo.addProperty("praised", c.praisers.contains(to.id));
      mo.addProperty("commentClosed", m.commentClosed);
      mo.addProperty("momentDeleted", false);
      x.add("moment", mo);
    }
    x.add("redirect", jump);
    auth.msgs.send(to, group, groupName, (alias != null ? alias : id) + what, x);
  }

  Response praise(User me, Request req) {
    Moment m = moments.get(req.param("momentId"));
    if (m == null) return Response.error(404, "moment.no.exists", "该显摆已被删除");
    boolean praise = !"false".equals(req.param("praise"));
    if (praise && m.praisers.add(me.id)) notice(m, me, null);
    if (!praise) m.praisers.remove(me.id);
    return Response.ok(item(m, me));
  }

  Response praisers(User me, Request req) {
    Moment m = moments.get(req.param("momentId"));
    if (m == null) return Response.error(404, "moment.no.exists", "该显摆已被删除");
    JsonObject o = new JsonObject();
    JsonArray users = new JsonArray();
    for (Long id : m.praisers) {
      User u = userById(id);
      if (u != null) users.add(brief(u, me));
    }
    o.add("users", users);
    o.addProperty("totalCount", String.valueOf(m.praisers.size()));
    o.addProperty("praiseTime", -1); // all praisers come in one answer
    return Response.ok(o);
  }

  Response fold(User me, Request req) {
    Moment m = moments.get(req.param("momentId"));
    if (m == null) return Response.error(404, "moment.no.exists", "该显摆已被删除");
    folded.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(m.author.id);
    return Response.ok(null);
  }

  // ---- comments ----

  Response comments(User me, Request req) {
    Moment m = moments.get(req.param("momentId"));
    if (m == null) return Response.error(404, "moment.no.exists", "该显摆已被删除");
    int offset = (int) num(req.param("offset"));
    List<Comment> top = topComments(m, req.param("commentOrder"), me);
    JsonObject o = new JsonObject();
    JsonArray arr = new JsonArray();
    top.stream().skip(offset).limit(PAGE).forEach(c -> arr.add(comment(c, me, true)));
    o.addProperty("count", top.size());
    o.addProperty("nextPageOffset", next(offset, top.size()));
    o.add("comments", arr);
    o.add("moment", item(m, me));
    o.addProperty("time", 0);
    o.addProperty("preMore", false);
    return Response.ok(o);
  }

  /** From commentId on (its fellow comments or replies, oldest first); preMore when some lie between minId and it. */
  Response context(User me, Request req) {
    Comment c = comments.get(req.param("commentId"));
    if (c == null) return Response.error(404, "comment.no.exists", "该评论已被删除");
    List<Comment> all = c.parent != null ? repliesOf(c.parent, me) : topComments(c.moment, null, me);
    int from = all.indexOf(c), min = all.indexOf(comments.get(req.param("minId")));
    JsonObject o = page(all.subList(from, Math.min(from + PAGE, all.size())), me, c.parent == null);
    o.addProperty("nextPageOffset", next(from, all.size()));
    o.addProperty("preMore", from > min + 1);
    return Response.ok(o);
  }

  /** A fold's comments: the last page strictly between minId and maxId, oldest first; nextPageOffset -1 once none lie before them. */
  Response between(User me, Request req) {
    Comment max = comments.get(req.param("maxId"));
    if (max == null) return Response.error(404, "comment.no.exists", "该评论已被删除");
    List<Comment> all = max.parent != null ? repliesOf(max.parent, me) : topComments(max.moment, null, me);
    int to = all.indexOf(max), min = all.indexOf(comments.get(req.param("minId"))), from = Math.max(min + 1, to - PAGE);
    JsonObject o = page(all.subList(Math.min(from, to), to), me, max.parent == null);
    o.addProperty("nextPageOffset", from > min + 1 ? from : -1);
    return Response.ok(o);
  }

  private JsonObject page(List<Comment> cs, User me, boolean top) {
    JsonObject o = new JsonObject();
    JsonArray arr = new JsonArray();
    cs.forEach(c -> arr.add(comment(c, me, top)));
    o.add("comments", arr);
    o.addProperty("time", 0);
    return o;
  }

  private List<Comment> topComments(Moment m, String order, User me) {
    return comments.values().stream().filter(c -> c.moment == m && c.parent == null && shows(c, me)).sorted(ordered(order)).collect(Collectors.toList());
  }

  /** commentOrder: oldest first, new_first newest first, praise_first the most praised first (then oldest). */
  private static Comparator<Comment> ordered(String order) {
    Comparator<Comment> byTime = Comparator.comparingLong(c -> c.time);
    if ("praise_first".equals(order)) byTime = Comparator.comparingInt((Comment c) -> -c.praisers.size()).thenComparing(byTime);
    else if (order != null && order.contains("new")) byTime = byTime.reversed();
    return byTime;
  }

  /** On a moment posted with private comments (commentStatus privacy) only its poster, a comment's writer and the one it answers see it. */
  private static boolean shows(Comment c, User me) {
    return !"privacy".equals(str(c.moment.body, "commentStatus")) || c.moment.author == me || c.user == me || c.repliedUser == me;
  }

  Response replies(User me, Request req) {
    Comment parent = comments.get(req.param("commentId"));
    if (parent == null) return Response.error(404, "comment.no.exists", "该评论已被删除");
    int offset = (int) num(req.param("offset"));
    List<Comment> rs = repliesOf(parent, me).stream().sorted(ordered(req.param("commentOrder"))).collect(Collectors.toList());
    JsonObject o = new JsonObject();
    JsonArray arr = new JsonArray();
    rs.stream().skip(offset).limit(PAGE).forEach(c -> arr.add(comment(c, me, false)));
    o.addProperty("count", rs.size());
    o.addProperty("nextPageOffset", next(offset, rs.size()));
    o.add("parentComment", comment(parent, me, false));
    o.add("comments", arr);
    o.add("moment", item(parent.moment, me));
    o.addProperty("time", 0);
    return Response.ok(o);
  }

  private List<Comment> repliesOf(Comment parent, User me) {
    return comments.values().stream().filter(c -> c.parent == parent && shows(c, me)).collect(Collectors.toList());
  }

  Response comment(User me, Request req) {
    JsonObject b = req.json();
    Moment m = moments.get(str(b, "momentId"));
    if (m == null) return Response.error(404, "moment.no.exists", "该显摆已被删除");
    if (m.commentClosed && m.author != me) return Response.error(403, "moment.comment.closed", "评论已关闭");
    if (barred(m).contains(me.id)) return Response.error(403, "moment.comment.shutup", "你已被禁止在这条显摆下评论");
    boolean inAlias = aliases.getOrDefault(m.id, Map.of()).containsKey(me.id) && m.author != me;
    if (inAlias && !canChatMaster(m)) return Response.error(403, "moment.alias.comment.off", "楼主已禁止马甲评论");
    if (inAlias && aliasBlocked(m.author, me.id)) return Response.error(403, "moment.alias.black", "对方已将你的马甲加入黑名单");
    String type = str(b, "type");
    String text = str(b, "comment");
    JsonElement voice = b.get("voiceComment");
    boolean isVoice = "voice".equals(type) && voice != null && !voice.isJsonNull();
    if (!isVoice && (text == null || text.trim().isEmpty())) return Response.error(400, "comment.empty", "评论内容不能为空");
    Comment parent = comments.get(str(b, "parentCommentId"));
    Comment replied = comments.get(str(b, "replyCommentId"));
    if (parent == null && replied != null) parent = replied.parent != null ? replied.parent : replied;
    Comment c = new Comment(String.valueOf(nextId++), m, me, parent, replied == null ? null : replied.user,
        text, isVoice ? "voice" : "words", voice, ++clock);
    if (parent != null) c.replyType = replied != null && replied.parent != null ? "subReply" : "reply";
    if (b.has("at") && b.get("at").isJsonArray())
      for (JsonElement e : b.getAsJsonArray("at")) {
        User u = userById(Long.parseLong(e.getAsString()));
        if (u != null) c.at.put(e.getAsString(), u.profile.has("nickName") ? u.profile.get("nickName").getAsString() : e.getAsString());
      }
    comments.put(c.id, c);
    notice(m, me, c);
    // the writer of the comment answered hears of it too (the moment's author is told above)
    User answered = replied != null ? replied.user : parent != null ? parent.user : null;
    if (answered != null && answered != me && answered != m.author)
      tell(answered, m, me, c, "about_comment", "评论", " 回复了你的评论：" + (c.text == null ? "[语音]" : c.text), "comment_detail", true);
    // those it mentions (@)
    for (String id : c.at.keySet()) {
      User u = userById(Long.parseLong(id));
      if (u != null && u != me) tell(u, m, me, c, "about_user_at", "@我", " 在评论中提到了你", "moment_detail", false);
    }
    JsonObject o = new JsonObject();
    o.add("comment", comment(c, me, false));
    if (parent != null) o.add("parentComment", comment(parent, me, true));
    o.add("moment", item(m, me));
    return Response.ok(o);
  }

  Response praiseComment(User me, Request req) {
    Comment c = comments.get(req.param("commentId"));
    if (c == null) return Response.error(404, "comment.no.exists", "该评论已被删除");
    if ("false".equals(req.param("praise"))) c.praisers.remove(me.id);
    else if (c.praisers.add(me.id) && c.user != me) tell(c.user, c.moment, me, c, "about_praise", "赞", " 赞了你的评论", "moment_detail", false);
    return Response.ok(comment(c, me, false));
  }

  /** The comment's writer or the moment's owner may delete it; its replies go with it. */
  Response deleteComment(User me, Request req) {
    Comment c = comments.get(req.param("id"));
    if (c == null) return Response.error(404, "comment.no.exists", "该评论已被删除");
    if (c.user != me && c.moment.author != me) return Response.error(403, "comment.forbidden", "不能删除别人的评论");
    comments.values().removeIf(x -> x == c || x.parent == c);
    JsonObject o = new JsonObject();
    o.add("moment", item(c.moment, me));
    if (c.parent != null) o.add("parentComment", comment(c.parent, me, false));
    return Response.ok(o);
  }

  Response closeComments(User me, Request req) {
    Moment m = moments.get(req.param("momentId"));
    if (m == null) return Response.error(404, "moment.no.exists", "该显摆已被删除");
    if (m.author != me) return Response.error(403, "moment.forbidden", "只有发布者可以关闭评论");
    m.commentClosed = !"false".equals(req.param("commentClose"));
    return Response.ok(item(m, me));
  }

  // ---- who a moment's author bars from its comments (禁言用户) ----

  /** moment id -> the users its author bars from commenting on it. */
  private final Map<String, Set<Long>> shutup = new LinkedHashMap<>();
  /** author id -> every user that author has barred on a moment of theirs, first barred first. */
  private final Map<Long, Set<Long>> everBarred = new LinkedHashMap<>();

  private Set<Long> barred(Moment m) {
    return shutup.getOrDefault(m.id, Set.of());
  }

  /** The users barred from my moment's comments, and (history) the others I have barred on my moments. */
  Response shutupList(User me, Request req) {
    Moment m = moments.get(req.param("momentId"));
    if (m == null) return Response.error(404, "moment.no.exists", "该显摆已被删除");
    if (m.author != me) return Response.error(403, "moment.forbidden", "只有发布者可以禁言");
    JsonArray now = new JsonArray(), history = new JsonArray();
    barred(m).stream().map(this::userById).filter(u -> u != null).forEach(u -> now.add(brief(u, me)));
    everBarred.getOrDefault(me.id, Set.of()).stream().filter(id -> !barred(m).contains(id)).map(this::userById)
        .filter(u -> u != null).forEach(u -> history.add(brief(u, me)));
    JsonObject o = new JsonObject();
    o.addProperty("momentId", m.id);
    o.add("shutupUsers", now);
    o.add("historyShutupUsers", history);
    return Response.ok(o);
  }

  /** Bars a user from my moment's comments (shutup true) or lifts the bar (false). */
  Response shutup(User me, Request req) {
    Moment m = moments.get(req.param("momentId"));
    if (m == null) return Response.error(404, "moment.no.exists", "该显摆已被删除");
    if (m.author != me) return Response.error(403, "moment.forbidden", "只有发布者可以禁言");
    User u = req.param("userId") == null ? null : userById(num(req.param("userId")));
    if (u == null || u == me) return Response.error(400, "param.error", "参数错误");
    Set<Long> barred = shutup.computeIfAbsent(m.id, k -> new LinkedHashSet<>());
    if (!"true".equals(req.param("shutup"))) barred.remove(u.id);
    else if (barred.add(u.id)) everBarred.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(u.id);
    return Response.ok(null);
  }

  /**
   * 使用马甲: the user wears an alias on this moment (a name no one else wears on it), if not wearing one; it takes a
   * certified user with the sweetness ALIAS_SWEET. Answers the moment with myAlias.
   */
  Response wearAlias(User me, Request req) {
    Moment m = moments.get(req.param("momentId"));
    if (m == null) return Response.error(404, "moment.no.exists", "该显摆已被删除");
    if (aliasRefused(me) != null) return aliasRefused(me);
    Map<Long, String> worn = aliases.computeIfAbsent(m.id, k -> new LinkedHashMap<>());
    for (int i = 0; !worn.containsKey(me.id); i++) {
      String name = ALIAS_NAMES[i % ALIAS_NAMES.length] + (i < ALIAS_NAMES.length ? "" : String.valueOf(i / ALIAS_NAMES.length));
      if (!worn.containsValue(name)) worn.put(me.id, name);
    }
    return Response.ok(item(m, me));
  }

  /** 允许别人通过马甲和我私聊: whether the alias the user wears on this moment may be chatted with; the moment with myAlias. */
  Response setAliasChat(User me, Request req) {
    Moment m = moments.get(str(req.json(), "momentId"));
    if (m == null) return Response.error(404, "moment.no.exists", "该显摆已被删除");
    if (!aliases.getOrDefault(m.id, Map.of()).containsKey(me.id)) return Response.error(400, "moment.alias.none", "请先穿上马甲");
    if (flag(req.json(), "canChat")) aliasChats.add(m.id + "/" + me.id);
    else aliasChats.remove(m.id + "/" + me.id);
    return Response.ok(item(m, me));
  }

  /** An alias takes a certified user with the sweetness ALIAS_SWEET: the refusal, or null. */
  private static Response aliasRefused(User me) {
    if (intOf(me.profile, "certs1") != 2) return Response.error(403, "user.not.certified", "认证后才能使用马甲");
    return intOf(me.profile, "sweet") < ALIAS_SWEET ? Response.error(403, "sweet.not.enough", "甜蜜值不足") : null;
  }

  /** 匿名发布: draws the user an alias for the moment she posts next (MomentCreateAliasVO), one her other drawings don't repeat. */
  Response drawAlias(User me, Request req) {
    if (aliasRefused(me) != null) return aliasRefused(me);
    long n = aliases.values().stream().filter(w -> w.containsKey(me.id)).count();
    JsonObject a = new JsonObject();
    a.addProperty("name", ALIAS_NAMES[(int) (n % ALIAS_NAMES.length)] + (n < ALIAS_NAMES.length ? "" : String.valueOf(n / ALIAS_NAMES.length)));
    a.addProperty("nickId", "alias" + nextId++);
    a.addProperty("canChat", true);
    drawn.put(me.id, a);
    return Response.ok(a);
  }

  /** 设为私密显摆 / 公开显摆: my moment seen by me alone (myPrivate) or by all again. */
  Response setPrivate(User me, Request req) {
    return mine(me, req.json(), m -> m.body.add("myPrivate", req.json().get("myPrivate")));
  }

  /** 允许/禁止马甲评论: whether the users wearing an alias on my moment may comment on it (canChatMaster). */
  Response setCanChat(User me, Request req) {
    return mine(me, req.json(), m -> m.body.add("canChatMaster", req.json().get("canChatMaster")));
  }

  /** A change to one of my moments (momentId in the body): the moment as it now stands. */
  private Response mine(User me, JsonObject b, java.util.function.Consumer<Moment> change) {
    Moment m = moments.get(str(b, "momentId"));
    if (m == null) return Response.error(404, "moment.no.exists", "该显摆已被删除");
    if (m.author != me) return Response.error(403, "moment.forbidden", "只有发布者可以设置");
    change.accept(m);
    return Response.ok(item(m, me));
  }

  private static boolean canChatMaster(Moment m) {
    return !m.body.has("canChatMaster") || flag(m.body, "canChatMaster");
  }

  /**
   * Whether the viewer sees the moment: not a private one of another, nor one posted under an alias of a user she blocked,
   * nor one its 谁可以看 keeps from her, nor one of a user either of them blocked, nor one of a user gone stealth toward her.
   */
  private boolean seenBy(Moment m, User me) {
    return m.author == me || !flag(m.body, "myPrivate") && !(underAlias(m) && aliasBlocked(me, m.author.id)) && shownTo(m, me)
        && !(auth.users != null && (auth.users.isBlocked(me, m.author) || auth.users.isBlocked(m.author, me)))
        && !(auth.settings != null && auth.settings.isHiddenFrom(m.author, me));
  }

  /**
   * 谁可以看 (openMode): 不给谁看 (target_invisible) hides the moment from the users its options name, 部分可见
   * (target_visible) shows it to them alone: 所有男士, 所有女士, 未认证的用户, 指定用户 (the author's picks for that
   * visibility). The stand-in keeps no phone contacts, so 手机通讯录里的人 names no one.
   */
  private boolean shownTo(Moment m, User me) {
    JsonObject mode = m.body.has("openMode") && m.body.get("openMode").isJsonObject() ? m.body.getAsJsonObject("openMode") : new JsonObject();
    String v = str(mode, "visibility"), g = str(me.profile, "gender");
    if (!"target_invisible".equals(v) && !"target_visible".equals(v)) return true;
    boolean named = flag(mode, "allMale") && "male".equalsIgnoreCase(g) || flag(mode, "allFemale") && "female".equalsIgnoreCase(g)
        || flag(mode, "noCerts") && intOf(me.profile, "certs1") != 2 || flag(mode, "inVisible") && chosen(m.author, v).contains(me.id);
    return "target_visible".equals(v) == named;
  }

  private boolean underAlias(Moment m) {
    return aliases.getOrDefault(m.id, Map.of()).containsKey(m.author.id);
  }

  /** Whether a member of the alias chat put it on the alias blacklist (the relay refuses its messages, VestRoutes). */
  synchronized boolean chatBlocked(String sessionId) {
    return blockedAliases.values().stream().anyMatch(l -> l.stream().anyMatch(e -> sessionId.equals(str(e, "sessionId"))));
  }

  /** Whether the user blocked an alias of this user. */
  private boolean aliasBlocked(User blocker, long userId) {
    return blockedAliases.getOrDefault(blocker.id, List.of()).stream().anyMatch(e -> String.valueOf(userId).equals(str(e, "userId")));
  }

  /** 黑名单's 马甲: the aliases I blocked, the latest first, all on one page (time -1). */
  Response blockedAliases(User me, Request req) {
    JsonArray users = new JsonArray();
    blockedAliases.getOrDefault(me.id, List.of()).forEach(users::add);
    JsonObject o = new JsonObject();
    o.add("users", users);
    o.addProperty("time", -1);
    return Response.ok(o);
  }

  /**
   * Blocks an alias (opType add) or lifts the block (del): an alias named on a moment (momentId), whose wearer there is
   * the user blocked, or in an alias chat (sessionId); a lift names it by any of momentId, sessionId and userId.
   */
  Response blockAlias(User me, Request req) {
    JsonObject b = req.json();
    String name = str(b, "alias");
    List<JsonObject> mine = blockedAliases.computeIfAbsent(me.id, k -> new ArrayList<>());
    Predicate<JsonObject> same = x -> Objects.equals(name, str(x, "name")) && java.util.stream.Stream.of("momentId", "sessionId", "userId")
        .allMatch(k -> str(b, k) == null || str(b, k).equals(str(x, k)));
    if ("del".equals(str(b, "opType"))) {
      mine.removeIf(same);
      return Response.ok(null);
    }
    String session = str(b, "sessionId");
    Long wearer = aliases.getOrDefault(String.valueOf(str(b, "momentId")), Map.of()).entrySet().stream()
        .filter(w -> w.getValue().equals(name)).map(Map.Entry::getKey).findFirst().orElse(null);
    JsonObject e = session != null ? (auth.vests == null ? null : auth.vests.blockEntry(me, session)) : wearer == null ? null : new JsonObject();
    if (e == null) return Response.error(404, "alias.not.found", "马甲不存在");
    if (session == null) {
      e.addProperty("userId", wearer);
      e.addProperty("momentId", str(b, "momentId"));
      e.addProperty("source", "moment");
    }
    if (String.valueOf(me.id).equals(str(e, "userId"))) return Response.error(400, "alias.self", "不能拉黑自己的马甲");
    e.addProperty("name", name);
    if (session != null) e.addProperty("sessionId", session);
    e.addProperty("time", ++clock);
    mine.removeIf(same);
    mine.add(0, e);
    return Response.ok(null);
  }

  /** 脱马甲: the user's moment and comments show the real account again. */
  Response takeOffAlias(User me, Request req) {
    Moment m = moments.get(req.param("momentId"));
    if (m == null) return Response.error(404, "moment.no.exists", "该显摆已被删除");
    aliases.getOrDefault(m.id, new LinkedHashMap<>()).remove(me.id);
    return Response.ok(item(m, me));
  }

  /** The user as shown on this moment: wearing an alias there, its name, and to others no more than that. */
  private JsonObject shownOn(Moment m, User u, User me) {
    JsonObject o = brief(u, me);
    String alias = aliases.getOrDefault(m.id, Map.of()).get(u.id);
    if (alias == null) return o;
    o.addProperty("alias", alias);
    o.addProperty("black", aliasBlocked(me, u.id));
    if (u != me) for (String k : new String[] {"id", "nickName", "icon", "certMode"}) o.remove(k);
    return o;
  }

  private static int intOf(JsonObject o, String k) {
    JsonElement e = o.get(k);
    return e == null || e.isJsonNull() ? 0 : e.getAsInt();
  }

  /** Users to mention (or to pick for who sees a moment) whose name holds the key: the users the server holds. */
  Response searchUsers(User me, Request req) {
    String key = req.param("key") == null ? "" : req.param("key").trim();
    int offset = (int) num(req.param("offset"));
    List<User> hits = auth.users().stream().filter(u -> u != me && !key.isEmpty() && u.profile.has("nickName")
        && u.profile.get("nickName").getAsString().contains(key)).collect(Collectors.toList());
    JsonArray users = new JsonArray();
    hits.stream().skip(offset).limit(PAGE).forEach(u -> users.add(brief(u, me)));
    JsonObject o = new JsonObject();
    o.add("users", users);
    o.addProperty("offset", next(offset, hits.size()));
    return Response.ok(o);
  }

  // ---- topics and groups ----

  /** Topics: the groups that hold moments, the busiest first. */
  Response topics(User me, Request req) {
    int offset = (int) num(req.param("offset"));
    List<Coterie> busy = coteries.values().stream().filter(c -> momentCount(c) > 0)
        .sorted(Comparator.comparingLong((Coterie c) -> -momentCount(c))).collect(Collectors.toList());
    JsonArray items = new JsonArray();
    busy.stream().skip(offset).limit(PAGE).forEach(c -> {
      JsonObject t = new JsonObject();
      t.add("coterie", coterie(c));
      t.addProperty("momentNum", String.valueOf(momentCount(c)));
      t.add("hotPics", new JsonArray());
      JsonArray users = new JsonArray();
      moments.values().stream().filter(m -> m.coterieIds.contains(c.id)).map(m -> m.author).distinct().limit(3)
          .forEach(u -> users.add(brief(u, me)));
      t.add("hotUsers", users);
      items.add(t);
    });
    JsonObject o = new JsonObject();
    o.add("items", items);
    o.addProperty("offset", next(offset, busy.size()));
    return Response.ok(o);
  }

  private long momentCount(Coterie c) {
    return moments.values().stream().filter(m -> m.coterieIds.contains(c.id)).count();
  }

  /** Groups the user has not joined, the most members first. */
  Response recommend(User me, Request req) {
    int offset = (int) num(req.param("offset"));
    List<Coterie> others = coteries.values().stream().filter(c -> !c.members.contains(me.id))
        .sorted(Comparator.comparingInt((Coterie c) -> -c.members.size())).collect(Collectors.toList());
    JsonArray list = new JsonArray();
    others.stream().skip(offset).limit(PAGE).forEach(c -> list.add(coterie(c)));
    JsonObject group = new JsonObject();
    group.addProperty("title", "推荐贴圈");
    group.add("coteries", list);
    JsonArray data = new JsonArray();
    if (list.size() > 0) data.add(group);
    JsonObject o = new JsonObject();
    o.addProperty("offset", next(offset, others.size()));
    o.addProperty("totalCount", others.size());
    o.add("data", data);
    return Response.ok(o);
  }

  Response mine(User me, Request req) {
    JsonArray list = new JsonArray();
    joined(me).forEach(c -> list.add(coterie(c)));
    JsonObject o = new JsonObject();
    o.add("coteries", list);
    return Response.ok(o);
  }

  /** The circles the user is in: those the user created first, then the others in the user's order. */
  private List<Coterie> joined(User me) {
    List<String> ord = order.getOrDefault(me.id, List.of());
    return coteries.values().stream().filter(c -> c.members.contains(me.id))
        .sorted(Comparator.comparingInt((Coterie c) -> c.creatorId == me.id ? 0 : 1)
            .thenComparingInt(c -> ord.contains(c.id) ? ord.indexOf(c.id) : ord.size()))
        .collect(Collectors.toList());
  }

  /** specialFocus: the circles the user created (they stay on top); myCoteries: the rest, in order. */
  Response focus(User me, Request req) {
    JsonArray special = new JsonArray();
    JsonArray mine = new JsonArray();
    for (Coterie c : joined(me)) (c.creatorId == me.id ? special : mine).add(coterie(c));
    JsonObject o = new JsonObject();
    o.add("specialFocus", special);
    o.add("myCoteries", mine);
    return Response.ok(o);
  }

  /** Records the user's choice on a vote moment: once, with as many options as the vote allows. */
  Response vote(User me, Request req) {
    JsonObject b = req.json();
    Moment m = moments.get(str(b, "momentId"));
    if (m == null) return Response.error(404, "moment.no.exists", "该显摆已被删除");
    JsonObject v = m.body.has("vote") && m.body.get("vote").isJsonObject() ? m.body.getAsJsonObject("vote") : null;
    if (v == null) return Response.error(400, "moment.vote.none", "这条显摆没有投票");
    if (m.votes.containsKey(me.id)) return Response.error(400, "moment.vote.done", "你已经投过票了");
    long over = v.has("overTime") ? v.get("overTime").getAsLong() : 0;
    if (over > 0 && System.currentTimeMillis() > over) return Response.error(400, "moment.vote.over", "投票已结束");
    int items = v.has("items") && v.get("items").isJsonArray() ? v.getAsJsonArray("items").size() : 0;
    List<Integer> idxes = new ArrayList<>();
    if (b.has("idxes") && b.get("idxes").isJsonArray()) for (JsonElement e : b.getAsJsonArray("idxes")) idxes.add(e.getAsInt());
    int min = v.has("minNum") && !v.get("minNum").isJsonNull() ? v.get("minNum").getAsInt() : 1;
    int max = v.has("maxNum") && !v.get("maxNum").isJsonNull() ? v.get("maxNum").getAsInt() : items;
    if (idxes.size() < Math.max(1, min) || idxes.size() > Math.max(1, max) || idxes.stream().anyMatch(i -> i < 0 || i >= items))
      return Response.error(400, "moment.vote.invalid", "请选择投票选项");
    m.votes.put(me.id, idxes);
    return Response.ok(item(m, me));
  }

  Response search(User me, Request req) {
    String word = req.param("word") == null ? "" : req.param("word").trim();
    int offset = (int) num(req.param("offset"));
    List<Coterie> hits = coteries.values().stream().filter(c -> !word.isEmpty() && c.name.contains(word)).collect(Collectors.toList());
    JsonArray list = new JsonArray();
    hits.stream().skip(offset).limit(PAGE).forEach(c -> list.add(coterie(c)));
    JsonObject o = new JsonObject();
    o.addProperty("offset", next(offset, hits.size()));
    o.addProperty("totalCount", hits.size());
    o.add("data", list);
    return Response.ok(o);
  }

  Response isIn(User me, Request req) {
    Coterie c = coteries.get(req.param("coterieId"));
    JsonObject o = new JsonObject();
    o.addProperty("result", c != null && c.members.contains(me.id));
    return Response.ok(o);
  }

  Response coterie(User me, Request req) {
    Coterie c = coteries.get(req.param("id"));
    if (c == null) return Response.error(404, "coterie.no.exists", "贴圈不存在");
    return Response.ok(coterie(c));
  }

  /** Creates a group and joins its creator; a name already taken answers that group. */
  Response createCoterie(User me, Request req) {
    String name = req.param("name") == null ? "" : req.param("name").trim();
    if (name.isEmpty()) return Response.error(400, "coterie.name.empty", "贴圈名称不能为空");
    Coterie c = coteries.values().stream().filter(x -> x.name.equals(name)).findFirst().orElse(null);
    if (c == null) {
      c = new Coterie(String.valueOf(nextId++), name, ++clock, me.id);
      coteries.put(c.id, c);
    }
    c.members.add(me.id);
    return Response.ok(coterie(c));
  }

  Response join(User me, Request req) {
    Coterie c = coteries.get(req.param("coterieId"));
    if (c == null) return Response.error(404, "coterie.no.exists", "贴圈不存在");
    if ("true".equals(req.param("join"))) c.members.add(me.id);
    else c.members.remove(me.id);
    return Response.ok(null);
  }

  /** Sets the user's circles (other than those the user created) to exactly the ids sent, in that order. */
  Response edit(User me, Request req) {
    JsonObject b = req.json();
    List<String> ids = new ArrayList<>();
    if (b.has("coterieIds") && b.get("coterieIds").isJsonArray())
      for (JsonElement e : b.getAsJsonArray("coterieIds")) if (coteries.containsKey(e.getAsString())) ids.add(e.getAsString());
    for (Coterie c : coteries.values()) {
      if (c.creatorId == me.id) continue;
      if (ids.contains(c.id)) c.members.add(me.id);
      else c.members.remove(me.id);
    }
    order.put(me.id, ids);
    return Response.ok(null);
  }

  /** moment id -> user id -> the burn-after-reading media (idx) of that moment burnt for that user. */
  private final Map<String, Map<Long, Set<Integer>>> burnt = new LinkedHashMap<>();
  /** The colour a burn-after-reading medium is masked with until viewed, as the app reads it: a decimal ARGB number. */
  static final long FIRED_COLOR = 0xA85856D6L;

  /** A viewer watched the moment's burn-after-reading medium idx (its video: 0): from now on it is burnt for that viewer. */
  Response fire(User me, Request req) {
    JsonObject b = req.json();
    Moment m = moments.get(str(b, "momentId"));
    if (m == null) return Response.error(404, "moment.no.exists", "该显摆已被删除");
    burnt.computeIfAbsent(m.id, k -> new LinkedHashMap<>()).computeIfAbsent(me.id, k -> new LinkedHashSet<>())
        .add(b.has("idx") ? b.get("idx").getAsInt() : 0);
    return Response.ok(null);
  }

  // ---- my moment's media ----

  /**
   * The author's own picture (idx, its place in the moment) or video (no idx) of a moment: tagSelf puts the 本人 tag on
   * a picture the face service finds her face in, cancelFire ends its burning after reading; answers it (SDealMediaVO).
   */
  Response dealMedia(User me, Request req) {
    JsonObject b = req.json();
    Moment m = moments.get(str(b, "momentId"));
    if (m == null) return Response.error(404, "moment.no.exists", "该显摆已被删除");
    if (m.author != me) return Response.error(403, "moment.not.owner", "只能处理自己的显摆");
    String idx = str(b, "idx");
    boolean pic = idx != null && !idx.isEmpty();
    JsonElement media = m.body.get("video");
    if (pic) {
      JsonArray pics = nonEmpty(m.body, "pics") ? m.body.getAsJsonArray("pics") : new JsonArray();
      int i = (int) num(idx);
      media = i >= 0 && i < pics.size() ? pics.get(i) : null;
    }
    if (media == null || !media.isJsonObject()) return Response.error(404, "moment.media.not.exist", "图片或视频不存在");
    JsonObject it = media.getAsJsonObject();
    if ("tagSelf".equals(str(b, "type")) && pic) {
      Response refused = auth.faces.refusal(me, str(it, "url"));
      if (refused != null) return refused;
      it.addProperty("selfTag", true);
    } else if ("cancelFire".equals(str(b, "type"))) {
      it.addProperty("fire", false);
    } else {
      return Response.error(400, "param.error", "type must be tagSelf or cancelFire");
    }
    JsonObject o = new JsonObject();
    o.add(pic ? "pic" : "video", it.deepCopy());
    return Response.ok(o);
  }

  // ---- views ----

  private JsonObject item(Moment m, User me) {
    JsonObject o = m.body.deepCopy();
    o.remove("coteries");
    o.remove("userToken");
    o.addProperty("id", m.id);
    o.add("user", shownOn(m, m.author, me));
    // those its words mention ("@id "), by the token the words hold -> the name
    JsonObject atMap = new JsonObject();
    if (m.body.has("at") && m.body.get("at").isJsonArray())
      for (JsonElement e : m.body.getAsJsonArray("at")) {
        User u = userById(num(e.getAsString()));
        if (u != null && u.profile.has("nickName")) atMap.add("@" + e.getAsString(), u.profile.get("nickName"));
      }
    o.add("atMap", atMap);
    String alias = aliases.getOrDefault(m.id, Map.of()).get(me.id);
    if (alias != null) {
      JsonObject my = new JsonObject();
      my.addProperty("name", alias);
      my.addProperty("canChat", aliasChats.contains(m.id + "/" + me.id));
      o.add("myAlias", my);
    }
    o.addProperty("releaseTime", String.valueOf(m.time));
    o.addProperty("time", String.valueOf(m.time));
    o.addProperty("owner", m.author == me);
    o.addProperty("praised", m.praisers.contains(me.id));
    o.addProperty("praiseCount", m.praisers.size());
    JsonArray praiseUsers = new JsonArray();
    m.praisers.stream().map(this::userById).filter(u -> u != null).forEach(u -> praiseUsers.add(brief(u, me)));
    o.add("praiseUsers", praiseUsers);
    List<Comment> top = topComments(m, null, me);
    JsonArray cs = new JsonArray();
    top.stream().limit(3).forEach(c -> cs.add(comment(c, me, false)));
    o.add("comments", cs);
    o.addProperty("commentCount", comments.values().stream().filter(c -> c.moment == m && shows(c, me)).count());
    o.addProperty("moreComments", top.size() > 3);
    o.addProperty("commentClosed", m.commentClosed);
    // the place's coordinate, from the locGeo [longitude, latitude] it was posted with (a tap opens the map there)
    JsonElement geo = m.body.get("locGeo");
    if (geo != null && geo.isJsonArray() && geo.getAsJsonArray().size() >= 2) {
      JsonObject at = new JsonObject();
      at.add("longitude", geo.getAsJsonArray().get(0));
      at.add("latitude", geo.getAsJsonArray().get(1));
      o.add("coordinate", at);
    }
    o.addProperty("firedColor", String.valueOf(FIRED_COLOR));
    Set<Integer> burntForMe = burnt.getOrDefault(m.id, Map.of()).getOrDefault(me.id, Set.of());
    if (o.has("video") && o.get("video").isJsonObject()) o.getAsJsonObject("video").addProperty("fired", burntForMe.contains(0));
    // a team shown off (momentType teamShare): the team's card, from the teams the server holds
    String teamId = str(o, "shareTeamId");
    if (teamId != null && auth.teams != null)
      auth.teams.teams().stream().filter(t -> t.id.equals(teamId)).findFirst().ifPresent(t -> {
        JsonObject team = new JsonObject();
        team.addProperty("teamId", t.id);
        team.addProperty("name", t.name);
        team.addProperty("introduce", t.introduce);
        o.add("shareTeam", team);
      });
    if (o.has("vote") && o.get("vote").isJsonObject()) {
      JsonObject v = o.getAsJsonObject("vote");
      List<Integer> mine = m.votes.get(me.id);
      v.addProperty("showing", mine != null || m.author == me);
      if (v.has("overTime")) v.addProperty("overRestTime", Math.max(0, v.get("overTime").getAsLong() - System.currentTimeMillis()));
      if (v.has("items") && v.get("items").isJsonArray()) {
        JsonArray its = v.getAsJsonArray("items");
        for (int i = 0; i < its.size(); i++) {
          if (!its.get(i).isJsonObject()) continue;
          JsonObject it = its.get(i).getAsJsonObject();
          int idx = it.has("idx") && !it.get("idx").isJsonNull() ? it.get("idx").getAsInt() : i;
          it.addProperty("idx", idx);
          it.addProperty("voteNum", m.votes.values().stream().filter(l -> l.contains(idx)).count());
          it.addProperty("isVote", mine != null && mine.contains(idx));
        }
      }
    }
    JsonArray cos = new JsonArray();
    m.coterieIds.stream().map(coteries::get).forEach(c -> cos.add(coterie(c)));
    o.add("coteries", cos);
    return o;
  }

  private JsonObject comment(Comment c, User me, boolean withReplies) {
    JsonObject o = new JsonObject();
    o.addProperty("id", c.id);
    o.addProperty("momentId", c.moment.id);
    if (c.parent != null) o.addProperty("parentId", c.parent.id);
    o.addProperty("comment", c.text);
    o.addProperty("commentType", c.type);
    if (c.voice != null && !c.voice.isJsonNull()) o.add("voiceComment", c.voice);
    o.addProperty("praised", c.praisers.contains(me.id));
    o.addProperty("praiseCount", c.praisers.size());
    o.add("user", shownOn(c.moment, c.user, me));
    if (c.repliedUser != null) o.add("repliedUser", shownOn(c.moment, c.repliedUser, me));
    o.addProperty("time", String.valueOf(c.time));
    o.addProperty("releaseTime", c.time);
    o.addProperty("level", c.parent == null ? 1 : 2);
    o.addProperty("replyType", c.replyType);
    JsonObject atMap = new JsonObject();
    c.at.forEach((id, name) -> atMap.addProperty("@" + id, name));
    o.add("atMap", atMap);
    o.addProperty("_isOwner", c.user == me);
    o.addProperty("shutup", barred(c.moment).contains(c.user.id));
    List<Comment> rs = c.parent == null ? repliesOf(c, me) : List.of();
    o.addProperty("replyCount", rs.size());
    if (withReplies) {
      JsonArray arr = new JsonArray();
      rs.stream().limit(2).forEach(r -> arr.add(comment(r, me, false)));
      o.add("replys", arr);
    }
    return o;
  }

  private static JsonObject coterie(Coterie c) {
    JsonObject o = new JsonObject();
    o.addProperty("id", c.id);
    o.addProperty("name", c.name);
    o.addProperty("shortName", c.name);
    o.addProperty("createTime", String.valueOf(c.createTime));
    o.addProperty("status", "normal");
    o.addProperty("describe", c.members.size() + "人已加入");
    return o;
  }

  private static JsonObject brief(User u, User me) {
    JsonObject o = new JsonObject();
    o.addProperty("id", String.valueOf(u.id));
    for (String k : new String[] {"nickName", "icon", "gender"})
      if (u.profile.has(k) && !u.profile.get(k).isJsonNull()) o.add(k, u.profile.get(k));
    o.addProperty("self", u == me);
    o.addProperty("certMode", UserRoutes.certMode(u));
    return o;
  }

  private User userById(long id) {
    User u = seen.get(id);
    return u != null ? u : auth.userById(id);
  }

  /** The offset of the page after the one at offset, or -1 when that page was the last. */
  private static int next(int offset, int total) {
    return offset + PAGE >= total ? -1 : offset + PAGE;
  }

  private static String str(JsonObject o, String k) {
    JsonElement e = o.get(k);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private static boolean nonEmpty(JsonObject o, String k) {
    JsonElement e = o.get(k);
    return e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0;
  }

  private static double dbl(String s) {
    try {
      return s == null ? Double.NaN : Double.parseDouble(s);
    } catch (NumberFormatException e) {
      return Double.NaN;
    }
  }

  private static long num(String s) {
    try {
      return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
