// Stand-in for the app server's chat endpoints: the IM token of the logged-in user (GET /api/im/token), the
// account the IM relay (ImRoutes) checks when the IM SDK stand-in logs in, with the user's card (name, picture; its
// 认证 as it stands when read);
// whether the user may start a private chat with another (GET /api/user/canChat: not when the other has
// blacklisted the user, UserRoutes' blacklist, nor when she lets only others chat with her, SettingRoutes; the tips of
// a mutual interest when the two are interested in each other), and the start of that chat (POST /api/user/chat/enter, kept as who
// entered a chat with whom); a burn-after-reading picture made from an upload (POST /api/im/picture/create: its item,
// its blurred copies made of the upload, OssRoutes.blurred; the user its owner) and its viewing (PUT
// /api/im/picture/fire: the picture is burnt for that user, and a second
// viewing by the same user is refused; GET /api/im/picture/load, the item as made, with how many it was burnt for and
// whether for the user; GET
// /api/im/picture/fired-list, the users it was burnt for, the first viewer first); the account's greet
// state on its log-in (PUT /api/behavior/first-login: its greet list made, finishGreetInit) and its greetings (GET
// /api/im/p2p-greet/status: whether each user asked wrote to it in a private chat it never answered, from the relay's
// messages; GET /api/im/p2p-greet/list, those users, a page from offset; and to one who answers such a greeting, the
// IM notice greet_del from the user answered, which takes her out of the greetings); the stickers a user saved (GET
// /api/chat/emoji/mine, POST /api/chat/emoji/add, and GET /api/chat/emoji/has, which the app asks before adding one).
// The user is the one whose session token the request carries (AuthRoutes); the IM account is the user's id.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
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
  /** The burn-after-reading pictures made, by id (SGFireImageItem, as its message carries it). */
  private final Map<String, JsonObject> pictures = new HashMap<>();
  /** The colour a picture shows as until it is held (firedColor, ARGB). */
  static final long PICTURE_COLOR = 0xFF474766L;
  /** Viewers per page of a burn picture's viewer list. */
  static final int FIRED_PAGE = 20;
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
    // the customer service: its accounts in the IM relay, its questions with their answers, as the operators write them
    im.putUser(ConfigRoutes.MALE_CLIENT, ConfigRoutes.CLIENT_NAME, null, 0);
    im.putUser(ConfigRoutes.FEMALE_CLIENT, ConfigRoutes.CLIENT_NAME, null, 0);
    // a card carries its user's 认证 as it stands when the card is read (the one rule, UserRoutes.certMode)
    im.cert = a -> auth.users().stream().filter(u -> a.equals(String.valueOf(u.id))).findFirst()
        .map(UserRoutes::certMode).orElse(null);
    r.question("如何修改我的资料？", "在「我的」页点「编辑资料」，即可修改头像、昵称和你的资料。", false);
    r.question("如何设置私聊权限？", "在「我的」页点「私聊权限」，选择谁可以和你私聊。", false);
    r.question("如何把人拉黑？", "在她的资料页点右上角的「更多」，选择「拉黑」；在「我的」页的「黑名单」里可以解除。", false);
    r.question("转人工客服", "已为你转接人工客服，请直接发送你的问题。", true);
    server.on("GET", "/api/chat/questions", r::questions);
    server.on("GET", "/api/chat/answer", r::answer);
    server.on("GET", "/api/im/token", r::imToken);
    server.on("GET", "/api/user/canChat", r::canChat);
    server.on("POST", "/api/user/chat/enter", r::enterChat);
    server.on("PUT", "/api/im/picture/fire", r::firePicture);
    server.on("GET", "/api/im/picture/load", r::loadPicture);
    server.on("GET", "/api/im/picture/fired-list", r::firedList);
    server.on("POST", "/api/im/picture/create", r::createPicture);
    server.on("GET", "/api/im/p2p-greet/status", r::greetStatus);
    server.on("PUT", "/api/behavior/first-login", r::firstLogin);
    server.on("GET", "/api/im/p2p-greet/list", r::greetList);
    im.onStore(r::answered);
    server.on("GET", "/api/chat/emoji/mine", r::myStickers);
    server.on("POST", "/api/chat/emoji/add", r::addStickers);
    server.on("PUT", "/api/chat/emoji/update", r::updateStickers);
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

  /**
   * PUT /api/chat/emoji/update, the sticker screen's save (SmileyEditActivity, NimServiceController.updateEmojis): its
   * whole list, reordered or with some taken out, becomes the user's list.
   */
  synchronized Response updateStickers(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonElement sent = req.json().get("emojis");
    if (sent == null || !sent.isJsonArray()) return Response.error(400, "param.error", "参数错误");
    List<String> urls = new ArrayList<>();
    for (JsonElement e : (JsonArray) sent) urls.add(e.getAsString());
    List<String> mine = stickers.computeIfAbsent(me.id, k -> new ArrayList<>());
    mine.clear();
    for (String url : urls) if (!mine.contains(url)) mine.add(url);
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
    if (!burnt.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(me.id)) {
      return Response.error(400, "im.picture.count.limit", "照片已焚毁");
    }
    return Response.ok(null);
  }

  /**
   * A burn-after-reading picture from an uploaded file (its url; its size, session, and type: 0 for one viewer, 1
   * for up to allowUserCount): the item its message carries (FireImageAttachment, custom type 16), the user its owner.
   */
  synchronized Response createPicture(Request req) throws IOException {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject b = req.json();
    // my alias album's upload comes here too, as items (CreateFurPicParam): WishRoutes keeps it
    if (b.has("items") && auth.wishes != null) return auth.wishes.createAlbum(me, b);
    String url = str(b, "url");
    if (url == null || url.isEmpty()) return Response.error(400, "param.error", "参数错误");
    JsonObject o = new JsonObject();
    o.addProperty("id", "pic" + (pictures.size() + 1));
    o.addProperty("type", b.has("type") ? b.get("type").getAsInt() : 0);
    o.addProperty("url", url);
    String blurred = auth.oss.blurred(url);
    o.addProperty("miniUrl", blurred);
    o.addProperty("furUrl", blurred);
    o.addProperty("miniFurUrl", blurred);
    o.addProperty("firedColor", PICTURE_COLOR);
    for (String key : new String[] {"imageWidth", "imageHeight", "sessionId", "allowUserCount"}) if (str(b, key) != null) o.add(key, b.get(key));
    o.addProperty("owner", String.valueOf(me.id));
    pictures.put(str(o, "id"), o);
    return Response.ok(o);
  }

  /** A burn-after-reading picture as made, and its viewings. */
  synchronized Response loadPicture(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject data = pictures.get(String.valueOf(req.param("id")));
    if (data == null) return Response.error(404, "im.picture.not.exist", "照片不存在");
    JsonObject o = data.deepCopy();
    Set<Long> viewers = burnt.getOrDefault(str(data, "id"), new HashSet<>());
    o.addProperty("readUserCount", viewers.size());
    o.addProperty("fired", viewers.contains(me.id));
    return Response.ok(o);
  }

  /**
   * The users a burn-after-reading picture was burnt for (TeamUserListResult: items, each its id and card), in the
   * order they viewed it, FIRED_PAGE from offset; the next offset or -1.
   */
  synchronized Response firedList(Request req) {
    if (auth.userOf(req) == null) return AuthRoutes.unauthorized();
    List<Long> viewers = new ArrayList<>(burnt.getOrDefault(String.valueOf(req.param("id")), new HashSet<>()));
    int offset = req.param("offset") == null ? 0 : Math.max(0, Integer.parseInt(req.param("offset")));
    JsonArray items = new JsonArray();
    for (Long id : viewers.subList(Math.min(offset, viewers.size()), Math.min(offset + FIRED_PAGE, viewers.size()))) {
      AuthRoutes.User u = auth.userById(id);
      JsonObject o = new JsonObject();
      o.addProperty("id", String.valueOf(id));
      o.addProperty("nickName", u == null ? null : profile(u, "nickName"));
      o.addProperty("icon", u == null ? null : profile(u, "icon"));
      o.addProperty("gender", u == null ? null : profile(u, "gender"));
      items.add(o);
    }
    JsonObject o = new JsonObject();
    o.add("items", items);
    o.addProperty("offset", offset + FIRED_PAGE < viewers.size() ? offset + FIRED_PAGE : -1);
    return Response.ok(o);
  }

  /**
   * A user's greeting state with another, from their private chat in the relay: 1, the other wrote and the user never
   * answered; 0, the user wrote; -1, no chat.
   */
  private int greeting(String me, String other) {
    int state = -1;
    for (JsonObject m : im.messages()) {
      if (m.get("sessionType").getAsInt() != 0) continue;
      if (me.equals(str(m, "from")) && other.equals(str(m, "to"))) return 0;
      if (other.equals(str(m, "from")) && me.equals(str(m, "to"))) state = 1;
    }
    return state;
  }

  /** Each asked user's greeting state with the user (uids, comma-joined). */
  synchronized Response greetStatus(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject states = new JsonObject();
    for (String uid : String.valueOf(req.param("uids")).split(",")) states.addProperty(uid, greeting(String.valueOf(me.id), uid));
    JsonObject o = new JsonObject();
    o.add("greetStatus", states);
    return Response.ok(o);
  }

  /** Users per page of the greetings list. */
  static final int GREET_PAGE = 20;

  /** The users whose greetings the user never answered (uids), GREET_PAGE from offset, oldest first; the next offset or -1. */
  synchronized Response greetList(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    String mine = String.valueOf(me.id);
    List<String> greeters = new ArrayList<>();
    for (JsonObject m : im.messages())
      if (m.get("sessionType").getAsInt() == 0 && mine.equals(str(m, "to")) && !greeters.contains(str(m, "from"))
          && greeting(mine, str(m, "from")) == 1) greeters.add(str(m, "from"));
    int offset = req.param("offset") == null ? 0 : Math.max(0, Integer.parseInt(req.param("offset")));
    int end = Math.min(offset + GREET_PAGE, greeters.size());
    JsonObject o = new JsonObject();
    o.add("uids", ApiServer.GSON.toJsonTree(greeters.subList(Math.min(offset, end), end)));
    o.addProperty("offset", end < greeters.size() ? end : -1);
    return Response.ok(o);
  }

  /** A private message the relay is about to store: when it answers a greeting, its sender gets greet_del from her. */
  private void answered(JsonObject m) {
    if (m.get("sessionType").getAsInt() != 0 || greeting(str(m, "from"), str(m, "to")) != 1) return;
    JsonObject notice = new JsonObject();
    notice.addProperty("notiType", 2);
    notice.addProperty("notiValue", "greet_del");
    im.notify(str(m, "to"), str(m, "from"), notice.toString());
  }

  private static String str(JsonObject o, String key) {
    return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
  }

  Response imToken(Request req) {
    AuthRoutes.User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    // the IM account carries the user's card (name, picture, gender: 1 male, 2 female), as the server keeps it
    String gender = profile(u, "gender");
    im.putUser(String.valueOf(u.id), profile(u, "nickName"), profile(u, "icon"),
        "male".equals(gender) ? 1 : "female".equals(gender) ? 2 : 0);
    JsonObject o = new JsonObject();
    o.addProperty("token", im.token(String.valueOf(u.id)));
    return Response.ok(o);
  }

  private static String profile(AuthRoutes.User u, String key) {
    return u.profile.has(key) && !u.profile.get(key).isJsonNull() ? u.profile.get(key).getAsString() : null;
  }

  /**
   * Null when me may chat with the request's userId, else the refusal: her blacklist, then who she lets chat with her
   * (SettingRoutes' 允许私聊我的人; 设置's 聊天设置, the badges one must own unless the two are interested in each other).
   */
  private Response refusal(AuthRoutes.User me, AuthRoutes.User target) {
    if (target == null) return Response.error(404, "user.not.exist", "用户不存在");
    if (target.logout) return Response.error(400, "user.target.logout", "该用户已注销");
    if (users != null && users.isBlocked(target, me)) return Response.error(400, "user.black", "对方已将你拉黑");
    boolean hers = users != null && users.isInterested(target, me), mine = users != null && users.isInterested(me, target);
    Response refused = auth.settings == null ? null
        : auth.settings.chatRefusal(target, hers, mine, auth.wishes != null && auth.wishes.currentWish(me.id) != null);
    if (refused != null) return refused;
    JsonElement badges = target.profile.get("chatCertBadges");
    if (hers && mine || badges == null || !badges.isJsonArray() || badges.getAsJsonArray().size() == 0 || target.profile.has("chatAcceptAll") && target.profile.get("chatAcceptAll").getAsBoolean())
      return null;
    JsonElement owned = me.profile.get("ownedBadges");
    List<String> wanted = new ArrayList<>();
    for (JsonElement b : badges.getAsJsonArray()) {
      if (owned != null && owned.isJsonArray() && owned.getAsJsonArray().contains(b)) return null;
      wanted.add(b.getAsString());
    }
    // the badges she asks for, as the app lists them (BadgeEnum names, '/' between)
    return Response.error(400, "user.chat.no.permission.certs", String.join("/", wanted));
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
    // interested in each other: the tip my chat keeps and the one she is sent (SCanChatVO's)
    if (users != null && users.isInterested(me, target) && users.isInterested(target, me)) {
      o.addProperty("chatReasonSend", "相互感兴趣");
      o.addProperty("chatReasonShow", "由于 对方已向你点赞，相互感兴趣");
    }
    return Response.ok(o);
  }

  synchronized Response enterChat(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User target = target(req);
    Response refused = refusal(me, target);
    if (refused != null) return refused;
    entered.add(me.id + "|" + target.id + "|" + req.param("chatType"));
    if ("wishFollowDraw".equals(req.param("chatType")) && auth.wishes != null) auth.wishes.drawn(me.id, target.id);
    // no body: the app reads the answer as a bare CommonResult
    return Response.ok(null);
  }

  // ---- the customer service: ConfigRoutes' service accounts (IM users here), its questions (GET /api/chat/questions)
  // and the answer it holds for the one asked (GET /api/chat/answer) ----

  /** What the service says over its questions. */
  public String questionsTitle = "你好，我是糖果客服。请点选你想问的问题：";
  /**
   * Each question the service answers, in the order it lists them, with its answer (KfQuestionAnswerResult: answer;
   * chat, whether a person at the service takes the chat over).
   */
  public final Map<String, JsonObject> answers = new LinkedHashMap<>();

  public synchronized void question(String question, String answer, boolean chat) {
    JsonObject a = new JsonObject();
    a.addProperty("answer", answer);
    a.addProperty("chat", chat);
    answers.put(question, a);
  }

  synchronized Response questions(Request req) {
    if (auth.userOf(req) == null) return AuthRoutes.unauthorized();
    JsonObject o = new JsonObject();
    o.addProperty("title", questionsTitle);
    o.add("questions", ApiServer.GSON.toJsonTree(new ArrayList<>(answers.keySet())));
    return Response.ok(o);
  }

  /** The answer held for the question asked; no body (no answer) for a question the service does not hold. */
  synchronized Response answer(Request req) {
    if (auth.userOf(req) == null) return AuthRoutes.unauthorized();
    String question = String.valueOf(req.param("question")).trim();
    JsonObject a = answers.get(question);
    if (a == null) return Response.ok(null);
    JsonObject o = a.deepCopy();
    o.addProperty("question", question);
    return Response.ok(o);
  }
}
