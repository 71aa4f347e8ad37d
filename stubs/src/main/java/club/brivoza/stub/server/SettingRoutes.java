// Stand-in for the app server's settings endpoints: the message notices, the privacy switches (隐藏看视频痕迹 asks
// before it turns on or off) and location privacy, who may chat with (applied by ChatRoutes) and call the user
// (私聊与连麦, GET /api/user/privacy/chat2, saved through PUT
// /api/user/privacy as the other privacy items), the 设置 screen's own who-may-chat (8) and calls-off (10) items
// (saved the same way, answered on the user), the photo watermark (answered on the user as waterSetting), the users
// one stays hidden from (stealth), and feedback. Each user's settings are kept as saved and read back from there. All
// state is in memory, on top of AuthRoutes' accounts.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingRoutes {
  /** How a new account's location shows: distance and city. */
  public static final String DEFAULT_COORDINATE_PRIVACY = "dis_city";
  private final AuthRoutes auth;
  /** user id -> the message notice items (id, name, type, on). */
  private final Map<Long, JsonArray> msgSettings = new LinkedHashMap<>();
  /** user id -> the privacy items (id, name, type, on, coordinatePrivacy). */
  private final Map<Long, JsonArray> privacy = new LinkedHashMap<>();
  /** user id -> the chat and call privacy (SPrivacyChatVO: a chatPrivacy and an avChatPrivacy section). */
  private final Map<Long, JsonObject> chatPrivacy = new LinkedHashMap<>();
  /** user id -> the 设置 screen's own items: who may chat (8, with the badges chosen) and calls turned off (10). */
  private final Map<Long, JsonArray> ownItems = new LinkedHashMap<>();
  /** user id -> the ids of the users one is hidden from. */
  private final Map<Long, Set<Long>> stealth = new LinkedHashMap<>();
  private final List<JsonObject> feedback = new ArrayList<>();

  SettingRoutes(AuthRoutes auth) {
    this.auth = auth;
  }

  public static SettingRoutes register(ApiServer server, AuthRoutes auth) {
    SettingRoutes r = new SettingRoutes(auth);
    auth.settings = r;
    server.on("GET", "/api/msg/setting", r::msgSettings);
    server.on("PUT", "/api/msg/setting", r::saveMsgSetting);
    server.on("GET", "/api/user/privacy", r::privacy);
    server.on("PUT", "/api/user/privacy", r::savePrivacy);
    server.on("GET", "/api/user/privacy/chat2", r::chatPrivacy);
    server.on("PUT", "/api/user/setting/water", r::saveWater);
    server.on("GET", "/api/user/stealth", r::stealthList);
    server.on("PUT", "/api/user/stealth", r::saveStealth);
    server.on("POST", "/api/useraction/feedback", r::feedback);
    return r;
  }

  // ---- for the tests ----

  /** Whether the user's message notice with this name is on. */
  public synchronized boolean msgSettingOn(AuthRoutes.User user, String name) {
    for (JsonElement e : msgOf(user)) {
      JsonObject o = e.getAsJsonObject();
      if (o.get("name").getAsString().equals(name)) return o.get("on").getAsBoolean();
    }
    throw new IllegalArgumentException("no message setting " + name);
  }

  /** The user's privacy item of this type (also chat, wishChat, avChat, vestAvChat, chatAcceptAll, avChatOff). */
  public synchronized JsonObject privacyItem(AuthRoutes.User user, String type) {
    JsonArray all = privacyOf(user).deepCopy();
    all.addAll(chatItemsOf(user));
    all.addAll(ownItemsOf(user));
    for (JsonElement e : all) {
      JsonObject o = e.getAsJsonObject();
      if (o.get("type").getAsString().equals(type)) return o.deepCopy();
    }
    throw new IllegalArgumentException("no privacy item " + type);
  }

  /** The user went stealth toward other (from other's profile, outside these screens). */
  public synchronized void hide(AuthRoutes.User user, AuthRoutes.User other) {
    stealth.computeIfAbsent(user.id, k -> new LinkedHashSet<>()).add(other.id);
  }

  public synchronized boolean isHiddenFrom(AuthRoutes.User user, AuthRoutes.User other) {
    return stealth.getOrDefault(user.id, new LinkedHashSet<>()).contains(other.id);
  }

  public synchronized List<JsonObject> feedback() {
    return new ArrayList<>(feedback);
  }

  /**
   * Whom the owner lets chat with her (允许私聊我的人: all, the users she is interested in, or those interested in each
   * other with her; 许愿中的人可以私聊我 lets a caller with a live wish past it): null when the caller may, else the
   * refusal (user.chat.no.permission).
   */
  synchronized Response chatRefusal(AuthRoutes.User owner, boolean ownerInterested, boolean callerInterested, boolean callerWishing) {
    JsonArray items = chatOf(owner).getAsJsonObject("chatPrivacy").getAsJsonArray("list");
    String who = items.get(0).getAsJsonObject().get("chatPrivacy").getAsString();
    if ("all".equals(who) || ownerInterested && ("interest".equals(who) || callerInterested)) return null;
    if (callerWishing && items.get(1).getAsJsonObject().get("on").getAsBoolean()) return null;
    String she = "female".equals(owner.profile.has("gender") ? owner.profile.get("gender").getAsString() : null) ? "她" : "他";
    return Response.error(400, "user.chat.no.permission",
        "只有" + ("interest".equals(who) ? she + "感兴趣的人" : "与" + she + "相互感兴趣的人") + "才能私聊" + she);
  }

  // ---- handlers ----

  synchronized Response msgSettings(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    return Response.ok(msgOf(me).deepCopy());
  }

  synchronized Response saveMsgSetting(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject item = byId(msgOf(me), req.param("id"));
    if (item == null) return Response.error(404, "setting.not.exist", "设置项不存在");
    item.addProperty("on", Boolean.parseBoolean(req.param("on")));
    return Response.ok(null);
  }

  /** The privacy items in one section. */
  synchronized Response privacy(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject section = new JsonObject();
    section.addProperty("title", "隐私");
    section.addProperty("description", "");
    section.add("list", privacyOf(me).deepCopy());
    JsonArray list = new JsonArray();
    list.add(section);
    return Response.ok(list);
  }

  /** Who may chat with me and who may call me, each section with its switch. */
  synchronized Response chatPrivacy(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    return Response.ok(chatOf(me).deepCopy());
  }

  /**
   * Sets a switch (on) or, for the location item, how the location shows (coordinatePrivacy); the chat and call items
   * also keep who may chat or call (chatPrivacy, avChatPrivacy).
   */
  synchronized Response savePrivacy(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject item = byId(privacyOf(me), req.param("id"));
    if (item == null) item = byId(chatItemsOf(me), req.param("id"));
    if (item == null) item = byId(ownItemsOf(me), req.param("id"));
    if (item == null) return Response.error(404, "setting.not.exist", "设置项不存在");
    String coordinate = req.param("coordinatePrivacy");
    if ("coordinate".equals(item.get("type").getAsString())) {
      if (coordinate == null) return Response.error(400, "param.error", "请选择位置显示方式");
      item.addProperty("coordinatePrivacy", coordinate);
      me.profile.addProperty("coordinatePrivacy", coordinate);
    } else {
      // who may chat (8) comes as chatAcceptAll (everyone) and chatPrivacy2 (else the badges chosen)
      boolean on = Boolean.parseBoolean(req.param(item.has("chatPrivacy2") ? "chatAcceptAll" : "on"));
      item.addProperty("on", on);
      for (String value : new String[] {"chatPrivacy", "avChatPrivacy", "chatPrivacy2"})
        if (item.has(value) && req.param(value) != null) item.add(value, req.json().get(value));
      // 设置 reads its own items on the user (/api/user/self): chatAcceptAll with chatCertBadges, avChatOff
      if (ownItemsOf(me).contains(item)) me.profile.addProperty(item.get("type").getAsString(), on);
      if (item.has("chatPrivacy2")) me.profile.add("chatCertBadges", on ? null : item.get("chatPrivacy2"));
    }
    return Response.ok(null);
  }

  /** The photo watermark: the nickname and ID (nick), none, or SUGAR's (sugar); 设置 reads it on the user. */
  synchronized Response saveWater(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    String type = req.param("type");
    if (!"nick".equals(type) && !"none".equals(type) && !"sugar".equals(type))
      return Response.error(400, "param.error", "请选择水印样式");
    me.profile.addProperty("waterSetting", type);
    return Response.ok(null);
  }

  /** The users one is hidden from, in one page. */
  synchronized Response stealthList(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonArray list = new JsonArray();
    for (long id : stealth.getOrDefault(me.id, new LinkedHashSet<>())) {
      AuthRoutes.User u = auth.userById(id);
      JsonObject o = new JsonObject();
      o.addProperty("id", String.valueOf(u.id));
      o.add("nickName", u.profile.get("nickName"));
      o.add("icon", u.profile.get("icon"));
      o.add("gender", u.profile.get("gender"));
      o.addProperty("stealth", true);
      list.add(o);
    }
    JsonObject o = new JsonObject();
    o.add("list", list);
    o.addProperty("offset", -1);
    return Response.ok(o);
  }

  synchronized Response saveStealth(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    AuthRoutes.User other = userById(req.param("userId"));
    if (other == null) return Response.error(404, "user.not.exist", "用户不存在");
    Set<Long> hidden = stealth.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
    if (Boolean.parseBoolean(req.param("stealth"))) hidden.add(other.id);
    else hidden.remove(other.id);
    return Response.ok(null);
  }

  synchronized Response feedback(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    String content = req.param("content");
    if (content == null || content.trim().isEmpty()) return Response.error(400, "feedback.empty", "请填写你的意见");
    JsonObject f = new JsonObject();
    f.addProperty("userId", me.id);
    f.addProperty("contact", req.param("contact"));
    f.addProperty("content", content);
    feedback.add(f);
    return Response.ok(null);
  }

  // ---- helpers ----

  /** A new account's notices: all on. */
  private JsonArray msgOf(AuthRoutes.User u) {
    return msgSettings.computeIfAbsent(u.id, k -> {
      JsonArray a = new JsonArray();
      a.add(item(1, "私聊消息通知", "server", true));
      a.add(item(2, "感兴趣通知", "server", true));
      a.add(item(3, "评论和点赞通知", "server", true));
      return a;
    });
  }

  /** A new account's privacy: nothing hidden, location as distance and city. */
  private JsonArray privacyOf(AuthRoutes.User u) {
    return privacy.computeIfAbsent(u.id, k -> {
      JsonArray a = new JsonArray();
      // turning it on or off asks first (PrivacySettingAdapter: alertCancel turns the switch back, alertConfrim goes on)
      JsonObject hideWatch = item(1, "隐藏看视频痕迹", "hideWatch", false);
      hideWatch.add("onAlert", alert("确认开启\"隐藏你的观看详情\"？", "开启后，将无法查看谁看过你的视频，了解关于你的任何信息~", "取消", "继续开启"));
      hideWatch.add("offAlert", alert("确认关闭“隐藏你的查看视频痕迹”", "隐藏后将无法查看谁看过你的视频，了解关于你的任何信息~", "继续开启", "取消"));
      a.add(hideWatch);
      a.add(item(2, "屏蔽手机联系人", "contacts", false));
      JsonObject coordinate = item(3, "我的位置", "coordinate", true);
      coordinate.addProperty("coordinatePrivacy", DEFAULT_COORDINATE_PRIVACY);
      a.add(coordinate);
      return a;
    });
  }

  /** A new account's chat and call privacy: anyone may chat and call, those wishing and in an alias too. */
  private JsonObject chatOf(AuthRoutes.User u) {
    return chatPrivacy.computeIfAbsent(u.id, k -> {
      JsonObject chat = item(4, "允许私聊我的人", "chat", true);
      chat.addProperty("chatPrivacy", "all");
      JsonObject avChat = item(6, "允许连麦我的人", "avChat", true);
      avChat.addProperty("avChatPrivacy", "all");
      JsonObject o = new JsonObject();
      o.add("chatPrivacy", section("私聊", chat, item(5, "许愿中的人可以私聊我", "wishChat", true)));
      o.add("avChatPrivacy", section("连麦", avChat, item(7, "穿马甲的人可以连麦我", "vestAvChat", true)));
      return o;
    });
  }

  /** A new account's own 设置 items: anyone may chat (as AuthRoutes answers a new user), calls on. */
  private JsonArray ownItemsOf(AuthRoutes.User u) {
    return ownItems.computeIfAbsent(u.id, k -> {
      JsonObject chat = item(8, "聊天设置", "chatAcceptAll", true);
      chat.add("chatPrivacy2", new JsonArray());
      JsonObject avChatOff = item(10, "关闭音视频通话", "avChatOff", false);
      avChatOff.addProperty("avChatPrivacy", "all");
      JsonArray a = new JsonArray();
      a.add(chat);
      a.add(avChatOff);
      return a;
    });
  }

  /** The items of both sections of the user's chat and call privacy (the items themselves, not copies). */
  private JsonArray chatItemsOf(AuthRoutes.User u) {
    JsonArray a = new JsonArray();
    for (String section : new String[] {"chatPrivacy", "avChatPrivacy"})
      a.addAll(chatOf(u).getAsJsonObject(section).getAsJsonArray("list"));
    return a;
  }

  private static JsonObject section(String title, JsonObject... items) {
    JsonObject o = new JsonObject();
    o.addProperty("title", title);
    o.addProperty("description", "");
    JsonArray list = new JsonArray();
    for (JsonObject i : items) list.add(i);
    o.add("list", list);
    return o;
  }

  private static JsonObject item(int id, String name, String type, boolean on) {
    JsonObject o = new JsonObject();
    o.addProperty("id", id);
    o.addProperty("name", name);
    o.addProperty("type", type);
    o.addProperty("on", on);
    return o;
  }

  private static JsonObject alert(String title, String message, String cancel, String confirm) {
    JsonObject o = new JsonObject();
    o.addProperty("alertTitle", title);
    o.addProperty("alertMessage", message);
    o.addProperty("alertCancel", cancel);
    o.addProperty("alertConfrim", confirm);
    return o;
  }

  private static JsonObject byId(JsonArray items, String id) {
    if (id == null) return null;
    for (JsonElement e : items) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
    return null;
  }

  private AuthRoutes.User userById(String id) {
    if (id == null) return null;
    try {
      return auth.userById(Long.parseLong(id.trim()));
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
