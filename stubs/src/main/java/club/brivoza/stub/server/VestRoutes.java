// Stand-in for the app server's alias ("马甲") chats: a private chat of two users in which one or both wear an alias,
// kept as an IM team of the two in the relay (ImRoutes) whose server extension is the chat's card (TeamExtInfo:
// sessionId, sessionType, owner, target). Made from a wish (PUT /api/wish/vest/create: the wisher's wish alias (WishRoutes)
// and mine, as the app asks for each; sessionType 3, or 2 for a crazy or drawn wish's match) or from a team (PUT
// /api/team/vest/create, sessionType 5: each member as she shows in the team, by her alias there when she wears one
// (TeamRoutes), once GET /api/team/vest/team-user-state finds both in it). A member's card of it (GET /api/vest/info,
// GroupItemResult: myUserItem, targetUserItem), its place among the messages tab's sessions (TeamRoutes'
// /api/im/list/session and /api/im/load/session), the truth card (PUT /api/vest/truthcard: an alias's wearer sends
// her real account into the chat as a truth-card message) and its removal from a member's list (DELETE
// /api/vest/remove, or PUT /api/vest/clean for the sessionIds of a list's deleted chats, of which a private chat's
// account is none held here; the same chat opened again brings it back). A red packet in it goes to its other member
// (RedPacketRoutes). The relay refuses messages in it once a member put it on the alias blacklist (MomentRoutes) or the
// one wearing the only alias in it ended it (DELETE /api/team/vest: her card says invalidShield, as no alias of the
// other is there to block).
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import club.brivoza.stub.server.AuthRoutes.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class VestRoutes {
  /** One alias chat: who opened it with whom, and the alias ({name, icon}) each member wears in it, if any. */
  public static class Chat {
    public final String id;
    public final int sessionType;
    public final long owner;
    public final long target;
    public final Map<Long, JsonObject> aliases = new LinkedHashMap<>();
    /** The team it was opened from (sessionType 5), or null. */
    String teamName;
    /** The members who removed it from their list. */
    public final Set<Long> removedBy = new HashSet<>();
    /** Ended by the member wearing its only alias (DELETE /api/team/vest): no more messages in it. */
    public boolean ended;
    final long createTime = System.currentTimeMillis();

    Chat(String id, int sessionType, long owner, long target) {
      this.id = id;
      this.sessionType = sessionType;
      this.owner = owner;
      this.target = target;
    }

    boolean has(long user) {
      return owner == user || target == user;
    }
  }

  private final AuthRoutes auth;
  private final ImRoutes im;
  private final Map<String, Chat> chats = new LinkedHashMap<>();
  private long nextId = 1;

  VestRoutes(AuthRoutes auth, ImRoutes im) {
    this.auth = auth;
    this.im = im;
  }

  public static VestRoutes register(ApiServer server, AuthRoutes auth, ImRoutes im) {
    VestRoutes r = new VestRoutes(auth, im);
    auth.vests = r;
    im.onSend(r::refused);
    server.on("PUT", "/api/wish/vest/create", r::wishChat);
    server.on("GET", "/api/team/vest/team-user-state", r::teamUserState);
    server.on("PUT", "/api/team/vest/create", r::teamChat);
    server.on("GET", "/api/vest/info", r::info);
    server.on("PUT", "/api/vest/truthcard", r::truthCard);
    server.on("DELETE", "/api/vest/remove", r::remove);
    server.on("PUT", "/api/vest/clean", r::clean);
    return r;
  }

  public synchronized List<Chat> chats() {
    return new ArrayList<>(chats.values());
  }

  /** A member as the card names her (GroupUserVO): her account, and her alias in the chat when she wears one. */
  private JsonObject member(Chat c, long id) {
    User u = auth.userById(id);
    JsonObject o = new JsonObject();
    o.addProperty("id", String.valueOf(id));
    for (String k : new String[] {"nickName", "icon", "gender"}) if (u != null && u.profile.has(k)) o.add(k, u.profile.get(k));
    JsonObject alias = c.aliases.get(id);
    if (alias != null) {
      o.add("alias", alias.get("name"));
      o.add("aliasIcon", alias.get("icon"));
    }
    return o;
  }

  /** The chat as a member sees it (GroupItemVO). */
  private JsonObject card(Chat c, long me) {
    JsonObject o = new JsonObject();
    o.addProperty("sessionId", c.id);
    o.addProperty("sessionType", c.sessionType);
    o.addProperty("createTime", c.createTime);
    o.add("myUserItem", member(c, me));
    o.add("targetUserItem", member(c, c.owner == me ? c.target : c.owner));
    // I wear an alias and the other doesn't: nothing of hers to block, the chat's 结束对话 ends it
    o.addProperty("invalidShield", c.aliases.containsKey(me) && !c.aliases.containsKey(c.owner == me ? c.target : c.owner));
    return o;
  }

  /** A member's card of the chat of this id, or null when there is none she is in. */
  synchronized JsonObject card(String sessionId, User me) {
    Chat c = sessionId == null ? null : chats.get(sessionId);
    return c == null || !c.has(me.id) ? null : card(c, me.id);
  }

  /** The chats the user is in and kept in her list, newest first (the messages tab's vestItems). */
  synchronized JsonArray items(User me) {
    JsonArray out = new JsonArray();
    for (Chat c : chats.values()) if (c.has(me.id) && !c.removedBy.contains(me.id)) out.add(card(c, me.id));
    return out;
  }

  /** The other member of the chat for one of its members, or null. */
  synchronized User other(String sessionId, User me) {
    Chat c = chats.get(sessionId);
    return c == null || !c.has(me.id) ? null : auth.userById(c.owner == me.id ? c.target : c.owner);
  }

  /** The other member's alias in the chat as the user blocks it (the alias blacklist's entry), or null when she wears none. */
  synchronized JsonObject blockEntry(User me, String sessionId) {
    Chat c = chats.get(sessionId);
    long other = c == null || !c.has(me.id) ? 0 : c.owner == me.id ? c.target : c.owner;
    JsonObject alias = c == null ? null : c.aliases.get(other);
    if (alias == null) return null;
    JsonObject e = new JsonObject();
    e.addProperty("userId", other);
    e.add("icon", alias.get("icon"));
    e.addProperty("source", c.sessionType == 5 ? "teamvest" : "wishpool");
    e.addProperty("teamName", c.teamName);
    return e;
  }

  /** Whether a message a phone sends goes into an alias chat that was ended or that a member put on the alias blacklist. */
  boolean refused(JsonObject m) {
    Chat c;
    synchronized (this) {
      c = m.has("to") ? chats.get(m.get("to").getAsString()) : null;
    }
    // the moments (their alias blacklist) are asked outside this stand-in's lock, as they ask it inside their own
    return c != null && (c.ended || auth.moments != null && auth.moments.chatBlocked(c.id));
  }

  /** The member wearing the chat's only alias ends it (her alias leaves it, the chat her list); false: no such chat. */
  synchronized boolean end(String sessionId, User me) {
    Chat c = sessionId == null ? null : chats.get(sessionId);
    if (c == null || !c.has(me.id) || !c.aliases.containsKey(me.id)) return false;
    c.ended = true;
    c.removedBy.add(me.id);
    return true;
  }

  /** The alias a member wears in the chat ({name, icon}), or null. */
  synchronized JsonObject aliasOf(String sessionId, long user) {
    Chat c = chats.get(sessionId);
    return c == null ? null : c.aliases.get(user);
  }

  /** The chat of the two as asked (its kind and who wears which alias), opened anew or again; its IM team made. */
  private Chat open(User me, User target, int sessionType, JsonObject myAlias, JsonObject targetAlias) {
    for (Chat c : chats.values()) {
      if (!c.ended && c.sessionType == sessionType && c.has(me.id) && c.has(target.id) && Objects.equals(c.aliases.get(me.id), myAlias)
          && Objects.equals(c.aliases.get(target.id), targetAlias)) {
        c.removedBy.remove(me.id);
        return c;
      }
    }
    Chat c = new Chat("vest" + nextId++, sessionType, me.id, target.id);
    if (myAlias != null) c.aliases.put(me.id, myAlias);
    if (targetAlias != null) c.aliases.put(target.id, targetAlias);
    chats.put(c.id, c);
    JsonObject ext = new JsonObject();
    ext.addProperty("sessionId", c.id);
    ext.addProperty("sessionType", sessionType);
    ext.add("owner", member(c, me.id));
    ext.add("target", member(c, target.id));
    im.putTeam(c.id, "马甲私聊", null, String.valueOf(me.id), List.of(String.valueOf(me.id), String.valueOf(target.id)), ext.toString());
    return c;
  }

  private static boolean flag(JsonObject b, String key) {
    return b.has(key) && !b.get(key).isJsonNull() && b.get(key).getAsBoolean();
  }

  private User target(Request req, User me) {
    String id = req.param("targetUserId");
    User u = id == null || !id.matches("\\d+") ? null : auth.userById(Long.parseLong(id));
    return u == null || u.id == me.id ? null : u;
  }

  private static Response noUser() {
    return Response.error(400, "user.no.exists", "用户不存在");
  }

  /** From a wish: each side by her wish alias when the app asks for it (isVest mine, isTargetVest hers). */
  synchronized Response wishChat(Request req) {
    User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    User target = target(req, me);
    if (target == null) return noUser();
    if (auth.wishes == null) return Response.error(400, "wish.no.exists", "愿望已焚毁");
    JsonObject b = req.json();
    String chatType = req.param("chatType");
    int type = "crazyWish".equals(chatType) || "wishFollowDraw".equals(chatType) ? 2 : 3;
    if ("wishFollowDraw".equals(chatType)) auth.wishes.drawn(me.id, target.id);
    Chat c = open(me, target, type, flag(b, "isVest") ? auth.wishes.aliasOf(me.id) : null,
        flag(b, "isTargetVest") ? auth.wishes.aliasOf(target.id) : null);
    return Response.ok(card(c, me.id));
  }

  /** The team of the request's teamId that holds both me and the target, or null. */
  private TeamRoutes.Team team(Request req, User me, User target) {
    if (auth.teams == null || target == null) return null;
    for (TeamRoutes.Team t : auth.teams.teams())
      if (t.id.equals(req.param("teamId")) && t.members.contains(me.id) && t.members.contains(target.id)) return t;
    return null;
  }

  private static Response notInTeam() {
    return Response.error(400, "team.not.member", "你或对方已不在该群聊中");
  }

  // The team routes are asked outside this stand-in's lock, as TeamRoutes asks it for the chats inside its own.

  /** 0: the two may chat privately from the team. */
  Response teamUserState(Request req) {
    User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    if (team(req, me, target(req, me)) == null) return notInTeam();
    JsonObject o = new JsonObject();
    o.addProperty("state", 0);
    return Response.ok(o);
  }

  /** From a team: each member as she shows in it, by the alias she wears there (sessionType 5). */
  Response teamChat(Request req) {
    User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    User target = target(req, me);
    TeamRoutes.Team t = team(req, me, target);
    if (t == null) return notInTeam();
    JsonObject myAlias = auth.teams.aliasOf(t, me.id), targetAlias = auth.teams.aliasOf(t, target.id);
    synchronized (this) {
      Chat c = open(me, target, 5, myAlias, targetAlias);
      c.teamName = t.name;
      return Response.ok(card(c, me.id));
    }
  }

  synchronized Response info(Request req) {
    User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject card = card(req.param("sessionId"), me);
    return card == null ? Response.error(404, "vest.no.exists", "会话不存在") : Response.ok(card);
  }

  /** The wearer of an alias sends her real account into the chat (a truth card, custom type 9, from her). */
  synchronized Response truthCard(Request req) {
    User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    Chat c = chats.get(req.param("sessionId"));
    if (c == null || !c.has(me.id)) return Response.error(404, "vest.no.exists", "会话不存在");
    if (!c.aliases.containsKey(me.id)) return Response.error(400, "vest.not.alias", "你没有穿马甲");
    JsonObject data = new JsonObject();
    data.addProperty("userId", String.valueOf(me.id));
    data.add("userGender", me.profile.get("gender"));
    data.add("userIcon", me.profile.get("icon"));
    JsonObject card = new JsonObject();
    card.addProperty("type", 9);
    card.add("data", data);
    im.sendAsServer(String.valueOf(me.id), c.id, true, card.toString());
    return Response.ok(null);
  }

  synchronized Response remove(Request req) {
    User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    Chat c = chats.get(req.param("sessionId"));
    if (c == null || !c.has(me.id)) return Response.error(404, "vest.no.exists", "会话不存在");
    c.removedBy.add(me.id);
    return Response.ok(null);
  }

  synchronized Response clean(Request req) {
    User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonElement ids = req.json().get("sessionIds");
    if (ids == null || !ids.isJsonArray()) return Response.error(400, "param.error", "参数错误");
    for (JsonElement id : ids.getAsJsonArray()) {
      Chat c = chats.get(id.getAsString());
      if (c != null && c.has(me.id)) c.removedBy.add(me.id);
    }
    return Response.ok(null);
  }
}
