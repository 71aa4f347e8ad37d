// Stand-in for the app server's group chats (/api/team/*): a user creates a team with the users invited as its
// members, the team as a card (name, introduction, members; also as a chat of the messages tab, /api/im/*/session),
// its member list, editing its name and introduction and its alias switch (owner only) and a member's own name in it,
// inviting, a user joining it from its card (/api/team/detail answers anyone, with whether she is in it; /api/team/apply
// takes her in at once, wearing the team's next alias when she asks for one and the owner allows aliases), removing
// members (owner only), leaving it (the owner hands it to the next member), a member's report of it (/api/team/report,
// kept), a member's alias in it
// (/api/team/vest: PUT draws her the team's next alias, 马甲N with a system avatar, while the owner allows aliases;
// DELETE takes it off, or ends an alias chat of VestRoutes) and clearing its chat from the list (/api/team/clean,
// nothing kept for it here; PUT
// /api/user/chat/clean, its userIds the teams a member deleted from her list, which leave her sessions until the team's
// chat shows up again, /api/im/load/session). The messages tab's sessions hold the user's alias chats too (VestRoutes),
// beside her teams. Each change is mirrored into the IM relay (ImRoutes), as the server keeps the IM cloud's team in
// step; an edit also sends the team's members the server's team notice (notiType 1, its editType as notiValue), and a
// member invited, removed, leaving or joining one whose text (defaultV) names them as the team shows them. The
// changes answer no body (but a drawn alias): the app reads those answers as a bare CommonResult.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeamRoutes {
  /** One team: its card and its members, the owner first. */
  public static class Team {
    public final String id;
    public String name;
    public String introduce;
    public boolean vestEnable;
    /** The names the members gave themselves in the team (teamNick), by member. */
    public final Map<Long, String> nicks = new LinkedHashMap<>();
    /** The number of the alias each member wears in the team (马甲N), by member; aliasesDrawn counts those drawn. */
    public final Map<Long, Integer> aliases = new LinkedHashMap<>();
    int aliasesDrawn;
    public final long createTime = System.currentTimeMillis();
    public final List<Long> members = new ArrayList<>();
    /** The members who deleted its chat from their list. */
    final Set<Long> cleanedBy = new HashSet<>();

    Team(String id, String name, String introduce, boolean vestEnable) {
      this.id = id;
      this.name = name;
      this.introduce = introduce;
      this.vestEnable = vestEnable;
    }

    public long owner() {
      return members.get(0);
    }
  }

  private final AuthRoutes auth;
  private final ImRoutes im;
  private final Map<String, Team> teams = new LinkedHashMap<>();
  /** A team's reports (/api/team/report) as sent, with the reporter as fromUserId. */
  private final List<JsonObject> reports = new ArrayList<>();
  private long nextId = 1;

  TeamRoutes(AuthRoutes auth, ImRoutes im) {
    this.auth = auth;
    this.im = im;
  }

  public static TeamRoutes register(ApiServer server, AuthRoutes auth, ImRoutes im) {
    TeamRoutes r = new TeamRoutes(auth, im);
    auth.teams = r;
    server.on("GET", "/api/team/pre-create", req -> r.user(req) == null ? AuthRoutes.unauthorized() : Response.ok(null));
    server.on("POST", "/api/team/create", r::create);
    server.on("GET", "/api/team/load", r::load);
    server.on("GET", "/api/team/detail", r::detail);
    server.on("POST", "/api/team/apply", r::apply);
    server.on("GET", "/api/team/members", r::members);
    server.on("PUT", "/api/team/edit", r::edit);
    server.on("POST", "/api/team/invite", r::invite);
    server.on("PUT", "/api/team/kick", r::kick);
    server.on("GET", "/api/team/membersearch", r::searchMembers);
    server.on("PUT", "/api/team/transform", r::transform);
    server.on("DELETE", "/api/team/exit", r::exit);
    server.on("PUT", "/api/team/vest", r::drawAlias);
    server.on("DELETE", "/api/team/vest", r::clearAlias);
    server.on("POST", "/api/team/report", r::report);
    server.on("PUT", "/api/team/clean", req -> r.user(req) == null ? AuthRoutes.unauthorized() : Response.ok(null));
    server.on("PUT", "/api/user/chat/clean", r::clean);
    server.on("PUT", "/api/im/list/session", r::sessions);
    server.on("GET", "/api/im/load/session", r::session);
    return r;
  }

  public synchronized List<Team> teams() {
    return new ArrayList<>(teams.values());
  }

  public synchronized List<JsonObject> reports() {
    return new ArrayList<>(reports);
  }

  private AuthRoutes.User user(Request req) {
    return auth.userOf(req);
  }

  /** The IM relay's copy of the team, or its removal when nobody is left. */
  private void mirror(Team t) {
    List<String> accounts = new ArrayList<>();
    for (long id : t.members) accounts.add(String.valueOf(id));
    im.putTeam(t.id, t.name, null, accounts.isEmpty() ? null : accounts.get(0), accounts, null);
  }

  private static List<Long> ids(JsonElement e) {
    List<Long> out = new ArrayList<>();
    if (e == null || e.isJsonNull()) return out;
    if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsLong());
    else for (String s : e.getAsString().split(",")) if (!s.trim().isEmpty()) out.add(Long.parseLong(s.trim()));
    return out;
  }

  private JsonObject member(Team t, long id) {
    AuthRoutes.User u = auth.userById(id);
    JsonObject o = new JsonObject();
    o.addProperty("id", String.valueOf(id));
    if (u != null && u.profile.has("nickName")) o.add("nickName", u.profile.get("nickName"));
    if (u != null && u.profile.has("gender")) o.add("gender", u.profile.get("gender"));
    if (t.nicks.containsKey(id)) o.addProperty("teamNick", t.nicks.get(id));
    if (t.aliases.containsKey(id)) {
      o.addProperty("alias", "马甲" + t.aliases.get(id));
      o.addProperty("aliasIcon", aliasIcon(t.aliases.get(id)));
    }
    // 1 owner, 3 member
    o.addProperty("role", id == t.owner() ? 1 : 3);
    return o;
  }

  private JsonObject card(Team t, AuthRoutes.User me) {
    JsonObject o = new JsonObject();
    o.addProperty("teamId", t.id);
    o.addProperty("name", t.name);
    o.addProperty("introduce", t.introduce);
    o.addProperty("vestEnable", t.vestEnable);
    o.addProperty("createTime", t.createTime);
    o.addProperty("memberCount", t.members.size());
    if (t.members.contains(me.id)) o.add("myUserItem", member(t, me.id));
    return o;
  }

  /** The team of the request's teamId that me is in, or null. */
  private Team mine(Request req, AuthRoutes.User me) {
    Team t = teams.get(req.param("teamId"));
    return t != null && t.members.contains(me.id) ? t : null;
  }

  private static Response noTeam() {
    return Response.error(400, "team.not.member", "你已不在该群聊中");
  }

  /** The messages tab's teams: every team the user is in, with or without a chat yet; and her alias chats (VestRoutes). */
  synchronized Response sessions(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonArray items = new JsonArray();
    for (Team t : teams.values()) if (t.members.contains(me.id) && !t.cleanedBy.contains(me.id)) items.add(card(t, me));
    JsonObject o = new JsonObject();
    o.add("teamItems", items);
    // ---- alias chats (VestRoutes) ----
    if (auth.vests != null) o.add("vestItems", auth.vests.items(me));
    return Response.ok(o);
  }

  /** One chat of the messages tab that just showed up: its team's card, for a member, or an alias chat's. */
  synchronized Response session(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject o = new JsonObject();
    // ---- alias chats (VestRoutes) ----
    JsonObject vest = auth.vests == null ? null : auth.vests.card(req.param("sessionId"), me);
    if (vest != null) {
      o.add("vestItem", vest);
      return Response.ok(o);
    }
    Team t = teams.get(req.param("sessionId"));
    if (t == null || !t.members.contains(me.id)) return noTeam();
    t.cleanedBy.remove(me.id);
    o.add("teamItem", card(t, me));
    return Response.ok(o);
  }

  synchronized Response clean(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonElement sent = req.json().get("userIds");
    if (sent == null || !sent.isJsonArray()) return Response.error(400, "param.error", "参数错误");
    for (JsonElement id : sent.getAsJsonArray()) {
      Team t = teams.get(id.getAsString());
      if (t != null && t.members.contains(me.id)) t.cleanedBy.add(me.id);
    }
    return Response.ok(null);
  }

  synchronized Response create(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject b = req.json();
    String name = b.has("name") && !b.get("name").isJsonNull() ? b.get("name").getAsString().trim() : "";
    if (name.isEmpty()) return Response.error(400, "team.name.empty", "请输入群聊名");
    Team t = new Team("team" + nextId++, name, b.has("introduce") && !b.get("introduce").isJsonNull() ? b.get("introduce").getAsString() : null,
        b.has("vestEnable") && b.get("vestEnable").getAsBoolean());
    t.members.add(me.id);
    for (long id : ids(b.get("inviteUserIds"))) if (auth.userById(id) != null && !t.members.contains(id)) t.members.add(id);
    teams.put(t.id, t);
    mirror(t);
    return Response.ok(null);
  }

  synchronized Response load(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    Team t = mine(req, me);
    return t == null ? noTeam() : Response.ok(card(t, me));
  }

  /** A team's card for anyone who opens it (a card sent in a chat, a moment); state 2 when she is in it, else 0. */
  synchronized Response detail(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    Team t = teams.get(req.param("teamId"));
    if (t == null) return noTeam();
    JsonObject o = new JsonObject();
    o.add("teamItem", card(t, me));
    o.addProperty("state", t.members.contains(me.id) ? 2 : 0);
    int male = 0, female = 0;
    for (long id : t.members) {
      AuthRoutes.User u = auth.userById(id);
      String g = u != null && u.profile.has("gender") ? u.profile.get("gender").getAsString() : "";
      if ("male".equals(g)) male++;
      if ("female".equals(g)) female++;
    }
    o.addProperty("maleCount", male);
    o.addProperty("femaleCount", female);
    return Response.ok(o);
  }

  synchronized Response members(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    Team t = mine(req, me);
    if (t == null) return noTeam();
    JsonArray items = new JsonArray();
    for (long id : t.members) items.add(member(t, id));
    JsonObject o = new JsonObject();
    o.add("items", items);
    o.addProperty("offset", -1);
    return Response.ok(o);
  }

  /** 加入群聊 from the team's card: she is in at once (operationState 2), with an alias drawn when she asks (isVest). */
  synchronized Response apply(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject b = req.json();
    Team t = teams.get(b.has("teamId") ? b.get("teamId").getAsString() : null);
    if (t == null) return noTeam();
    if (!t.members.contains(me.id)) {
      t.members.add(me.id);
      if (b.has("isVest") && b.get("isVest").getAsBoolean() && t.vestEnable) t.aliases.put(me.id, ++t.aliasesDrawn);
      mirror(t);
      notifyMembers(t, me.id, "t_apply", "%s 加入了群聊", List.of());
    }
    JsonObject o = new JsonObject();
    o.addProperty("operationState", 2);
    return Response.ok(o);
  }

  synchronized Response edit(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    Team t = mine(req, me);
    if (t == null) return noTeam();
    JsonObject b = req.json();
    String type = b.has("editType") ? b.get("editType").getAsString() : "";
    if (("t_name".equals(type) || "t_info".equals(type) || "t_vest".equals(type)) && t.owner() != me.id)
      return Response.error(403, "team.not.owner", "只有群主可以修改");
    if (b.has("teamName") && !b.get("teamName").isJsonNull()) t.name = b.get("teamName").getAsString();
    if (b.has("teamIntroduce") && !b.get("teamIntroduce").isJsonNull()) t.introduce = b.get("teamIntroduce").getAsString();
    if ("t_vest".equals(type) && b.has("vestEnable") && !b.get("vestEnable").isJsonNull()) t.vestEnable = b.get("vestEnable").getAsBoolean();
    if ("t_u_nick".equals(type) && b.has("teamNick") && !b.get("teamNick").isJsonNull()) t.nicks.put(me.id, b.get("teamNick").getAsString());
    mirror(t);
    // the team's notice to its members (the app reloads the team on it)
    JsonObject notice = new JsonObject();
    notice.addProperty("notiType", 1);
    notice.addProperty("notiValue", type);
    im.notifyTeam(String.valueOf(me.id), t.id, notice.toString());
    return Response.ok(null);
  }

  synchronized Response invite(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    Team t = mine(req, me);
    if (t == null) return noTeam();
    List<Long> in = new ArrayList<>();
    for (long id : ids(req.json().get("inviteUserIds"))) if (auth.userById(id) != null && !t.members.contains(id)) in.add(id);
    t.members.addAll(in);
    mirror(t);
    if (!in.isEmpty()) notifyMembers(t, me.id, "t_invite", "%s 邀请 %s 加入了群聊", in);
    return Response.ok(null);
  }

  synchronized Response kick(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    Team t = mine(req, me);
    if (t == null) return noTeam();
    if (t.owner() != me.id) return Response.error(403, "team.not.owner", "只有群主可以移除群员");
    List<Long> out = ids(req.json().get("userIds"));
    out.remove(me.id);
    out.retainAll(t.members);
    t.members.removeAll(out);
    mirror(t);
    if (!out.isEmpty()) notifyMembers(t, me.id, "t_kick", "%s 将 %s 移出了群聊", out);
    return Response.ok(null);
  }

  /**
   * The team's notice of a change of its members to those in it now (notiType 1, value as notiValue): its text, by
   * the member who acted and those it named, each highlighted as the team shows her (op 2 her alias, 1 her name).
   */
  private void notifyMembers(Team t, long by, String value, String text, List<Long> named) {
    JsonArray hl = new JsonArray();
    List<String> names = new ArrayList<>();
    for (long id : named) {
      hl.add(shownAs(t, id));
      names.add(shownAs(t, id).get("txt").getAsString());
    }
    hl.add(shownAs(t, by));
    JsonObject defaultV = new JsonObject();
    defaultV.addProperty("txt", String.format(text, shownAs(t, by).get("txt").getAsString(), String.join("、", names)));
    defaultV.add("hl", hl);
    JsonObject notice = new JsonObject();
    notice.addProperty("notiType", 1);
    notice.addProperty("notiValue", value);
    notice.add("defaultV", defaultV);
    im.notifyTeam(String.valueOf(by), t.id, notice.toString());
  }

  /** A member as a notice names her: her alias in the team, else her name there or her nickname. */
  private JsonObject shownAs(Team t, long id) {
    JsonObject m = member(t, id), o = new JsonObject();
    o.add("txt", m.has("alias") ? m.get("alias") : m.has("teamNick") ? m.get("teamNick") : m.get("nickName"));
    o.addProperty("op", m.has("alias") ? 2 : 1);
    o.addProperty("opv", String.valueOf(id));
    return o;
  }

  /** Alias n's picture: a system avatar. */
  private String aliasIcon(int n) {
    return AuthRoutes.systemIcon(auth.server, (n - 1) % AuthRoutes.SYSTEM_ICONS + 1);
  }

  // ---- alias chats (VestRoutes) ----

  /** The alias a member wears in the team ({name, icon}), or null. */
  synchronized JsonObject aliasOf(Team t, long id) {
    if (!t.aliases.containsKey(id)) return null;
    JsonObject o = new JsonObject();
    o.addProperty("name", "马甲" + t.aliases.get(id));
    o.addProperty("icon", aliasIcon(t.aliases.get(id)));
    return o;
  }

  /** A new alias for me in the team, another than the one I wear, while its owner allows aliases. */
  synchronized Response drawAlias(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    Team t = mine(req, me);
    if (t == null) return noTeam();
    if (!t.vestEnable) return Response.error(403, "team.vest.disabled", "群主关闭了马甲聊天功能，不能更换马甲");
    t.aliases.put(me.id, ++t.aliasesDrawn);
    JsonObject o = new JsonObject();
    o.addProperty("name", "马甲" + t.aliasesDrawn);
    o.addProperty("icon", aliasIcon(t.aliasesDrawn));
    return Response.ok(o);
  }

  synchronized Response clearAlias(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    Team t = mine(req, me);
    // an alias chat's 结束对话 (VestRoutes): my alias leaves it
    if (t == null) return auth.vests != null && auth.vests.end(req.param("teamId"), me) ? Response.ok(null) : noTeam();
    t.aliases.remove(me.id);
    return Response.ok(null);
  }

  /** A member reports her team (举报: a reason, a description and the pictures uploaded as proof). */
  synchronized Response report(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    if (mine(req, me) == null) return noTeam();
    if (req.param("type") == null) return Response.error(400, "complain.type.empty", "请选择举报原因");
    JsonObject c = req.json().deepCopy();
    c.remove("userToken");
    c.addProperty("fromUserId", me.id);
    reports.add(c);
    return Response.ok(null);
  }

  synchronized Response exit(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    Team t = mine(req, me);
    if (t == null) return noTeam();
    t.members.remove(me.id);
    if (t.members.isEmpty()) teams.remove(t.id);
    mirror(t);
    if (!t.members.isEmpty()) notifyMembers(t, me.id, "t_exit", "%s 退出了群聊", List.of());
    return Response.ok(null);
  }

  // ---- issue 57: searching a team's members (转让群主, 移除群员, the @ picker) and handing the team to one ----

  /** The members whose name in the team, nickname or the asker's memo name for her holds the key, the owner first. */
  synchronized Response searchMembers(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    Team t = mine(req, me);
    if (t == null) return noTeam();
    String key = req.param("key") == null ? "" : req.param("key").trim().toLowerCase();
    JsonArray items = new JsonArray();
    for (long id : t.members) {
      JsonObject m = member(t, id);
      AuthRoutes.User u = auth.userById(id);
      JsonObject memo = u == null || auth.users == null ? null : auth.users.memo(me, u);
      for (JsonElement name : new JsonElement[] {m.get("teamNick"), m.get("nickName"), memo == null ? null : memo.get("memoName")})
        if (name != null && !name.isJsonNull() && name.getAsString().toLowerCase().contains(key)) {
          items.add(m);
          break;
        }
    }
    JsonObject o = new JsonObject();
    o.add("items", items);
    o.addProperty("offset", -1);
    return Response.ok(o);
  }

  /** 转让群主: the owner hands the team to a member, who comes first here and in the IM relay's team (its owner). */
  synchronized Response transform(Request req) {
    AuthRoutes.User me = user(req);
    if (me == null) return AuthRoutes.unauthorized();
    Team t = mine(req, me);
    if (t == null) return noTeam();
    if (t.owner() != me.id) return Response.error(403, "team.not.owner", "只有群主可以转让群聊");
    String to = req.param("userId");
    if (to == null || !t.members.contains(Long.parseLong(to)) || Long.parseLong(to) == me.id)
      return Response.error(400, "team.not.member", "该用户不在群聊中");
    t.members.remove(Long.valueOf(to));
    t.members.add(0, Long.valueOf(to));
    mirror(t);
    // the team's notice to its members, who reload the team
    JsonObject notice = new JsonObject();
    notice.addProperty("notiType", 1);
    notice.addProperty("notiValue", "t_transform");
    im.notifyTeam(String.valueOf(me.id), t.id, notice.toString());
    return Response.ok(null);
  }
}
