// Stand-in for the app server's system messages ("系统消息", /api/msg/*): each user's messages, in groups (praises,
// comments, broadcasts, ...), read or unread. The unread counts by group with each group's latest message, a group's
// messages (reading them marks them read), marking all read, and deleting messages, a group's or all of them (these
// answer no body: the app reads them as a bare CommonResult). A message reaches a user through send(), as the server
// does when something happens to the user (MomentRoutes: a praise or a comment on her moment).
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MsgRoutes {
  static final int PAGE = 20;

  private final AuthRoutes auth;
  /** user id -> that user's messages, oldest first; each {id, messageGroup, groupName, content, time, read}. */
  private final Map<Long, List<JsonObject>> messages = new LinkedHashMap<>();
  private long nextId = 1;

  MsgRoutes(AuthRoutes auth) {
    this.auth = auth;
  }

  public static MsgRoutes register(ApiServer server, AuthRoutes auth) {
    MsgRoutes r = new MsgRoutes(auth);
    auth.msgs = r;
    server.on("GET", "/api/msg/unread", r::unread);
    server.on("GET", "/api/msg/group-unread", r::groupUnread);
    server.on("GET", "/api/msg/msg", r::list);
    server.on("PUT", "/api/msg/readAll", r::readAll);
    server.on("PUT", "/api/msg/clear", r::clear);
    server.on("DELETE", "/api/msg/clearAll", r::clearAll);
    return r;
  }

  /** A system message to the user, unread; returns it. */
  public synchronized JsonObject send(AuthRoutes.User to, String group, String groupName, String content) {
    return send(to, group, groupName, content, new JsonObject());
  }

  /** The same, with what its row shows and opens besides its text (SMessageItemVO: the other user, redirect, moment...). */
  synchronized JsonObject send(AuthRoutes.User to, String group, String groupName, String content, JsonObject fields) {
    JsonObject m = new JsonObject();
    m.add("fields", fields);
    m.addProperty("id", String.valueOf(nextId++));
    m.addProperty("messageGroup", group);
    m.addProperty("groupName", groupName);
    m.addProperty("content", content);
    m.addProperty("time", System.currentTimeMillis());
    m.addProperty("read", false);
    mine(to.id).add(m);
    return m;
  }

  /** The user's messages, oldest first. */
  public synchronized List<JsonObject> messagesOf(AuthRoutes.User user) {
    return new ArrayList<>(mine(user.id));
  }

  private List<JsonObject> mine(long id) {
    return messages.computeIfAbsent(id, k -> new ArrayList<>());
  }

  /** A message as the app reads it (SMessageItemVO). */
  private static JsonObject item(JsonObject m) {
    JsonObject o = m.getAsJsonObject("fields").deepCopy();
    o.addProperty("id", m.get("id").getAsString());
    o.addProperty("content", m.get("content").getAsString());
    // its own type (photo_like, apply_view_fire, ...) as sent, else the group's name
    if (!o.has("type")) o.addProperty("type", m.get("messageGroup").getAsString());
    long time = m.get("time").getAsLong();
    o.addProperty("time", String.valueOf(time));
    o.addProperty("timeStr", new SimpleDateFormat("HH:mm").format(new Date(time)));
    return o;
  }

  private static boolean unread(JsonObject m) {
    return !m.get("read").getAsBoolean();
  }

  synchronized Response unread(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    boolean detail = "true".equals(req.param("needDetail"));
    Map<String, JsonObject> groups = new LinkedHashMap<>();
    int total = 0;
    for (JsonObject m : mine(me.id)) {
      String group = m.get("messageGroup").getAsString();
      JsonObject g = groups.computeIfAbsent(group, k -> {
        JsonObject n = new JsonObject();
        n.addProperty("messageGroup", k);
        n.addProperty("groupName", m.get("groupName").getAsString());
        n.addProperty("count", 0);
        return n;
      });
      // the latest message of the group shows under its name
      g.add("messageDTO", item(m));
      if (unread(m)) {
        g.addProperty("count", g.get("count").getAsInt() + 1);
        total++;
      }
    }
    JsonObject o = new JsonObject();
    o.addProperty("count", total);
    if (detail) {
      JsonArray list = new JsonArray();
      groups.values().forEach(list::add);
      o.add("list", list);
    }
    return Response.ok(o);
  }

  synchronized Response groupUnread(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject o = new JsonObject();
    for (JsonObject m : mine(me.id)) {
      String group = m.get("messageGroup").getAsString();
      int n = o.has(group) ? o.get(group).getAsInt() : 0;
      o.addProperty(group, n + (unread(m) ? 1 : 0));
    }
    return Response.ok(o);
  }

  /** A group's messages, newest first, a page from offset; the page's messages are read from now on. */
  synchronized Response list(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    String group = req.param("messageGroup");
    int offset = req.param("offset") == null ? 0 : Integer.parseInt(req.param("offset"));
    List<JsonObject> inGroup = new ArrayList<>();
    for (JsonObject m : mine(me.id)) if (group == null || group.equals(m.get("messageGroup").getAsString())) inGroup.add(0, m);
    int unread = 0;
    for (JsonObject m : inGroup) if (unread(m)) unread++;
    JsonArray list = new JsonArray();
    int end = Math.min(inGroup.size(), offset + PAGE);
    for (int i = offset; i < end; i++) {
      list.add(item(inGroup.get(i)));
      inGroup.get(i).addProperty("read", true);
    }
    JsonObject o = new JsonObject();
    o.add("list", list);
    o.addProperty("unReadCount", unread);
    o.addProperty("offset", end < inGroup.size() ? end : -1);
    return Response.ok(o);
  }

  synchronized Response readAll(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    for (JsonObject m : mine(me.id)) m.addProperty("read", true);
    return Response.ok(null);
  }

  /** Deletes the messages whose ids the body lists (msgIds). */
  synchronized Response clear(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonElement ids = req.json().get("msgIds");
    List<String> gone = new ArrayList<>();
    if (ids != null && ids.isJsonArray()) for (JsonElement e : ids.getAsJsonArray()) gone.add(e.getAsString());
    else if (ids != null && !ids.isJsonNull()) for (String s : ids.getAsString().split(",")) gone.add(s.trim());
    mine(me.id).removeIf(m -> gone.contains(m.get("id").getAsString()));
    return Response.ok(null);
  }

  /** Deletes a group's messages (group), or all of them without one. */
  synchronized Response clearAll(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    String group = req.param("group");
    mine(me.id).removeIf(m -> group == null || group.equals(m.get("messageGroup").getAsString()));
    return Response.ok(null);
  }
}
