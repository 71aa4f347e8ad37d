// Stand-in for the NetEase IM cloud (which can't be had): the relay that the IM SDK stand-in
// (com.netease.nimlib.impl.ImCore) posts to and polls, on the API server stand-in under /stub-im/. It issues and
// checks each account's IM token, stores every message with a sequence number and time, hands each one to the
// other side of its session (a P2P peer, or every other member of a team), keeping what an account missed while
// logged out until it logs in again, and keeps teams (telling the members of a team just made, as a team
// notification), user cards and black lists. The app server sees each message as it is stored (onStore, the IM cloud's
// copy to it) and sends an account a notice of its own (notify: a custom notification, handed over by the poll and
// not stored as a message; notifyTeam: one to each member of a team, in the team's session, with the team as it is
// now, as its messages carry it). The app server is asked before a message is taken (onSend, the IM cloud's callback,
// which may refuse it), keeps an account's black list (black: the client learns it with its next poll) and sends
// messages in an account's name (sendAsServer: these reach the account's own phone too).
package club.brivoza.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public class ImRoutes {
  private static final int P2P = 0;
  private static final int TEAM = 1;
  private static final int NOTIFICATION = 5;

  private final Map<String, String> tokens = new LinkedHashMap<>();
  private final List<JsonObject> messages = new ArrayList<>();
  private final Map<String, JsonObject> teams = new LinkedHashMap<>();
  private final Map<String, JsonObject> users = new LinkedHashMap<>();
  private final Map<String, Set<String>> blackLists = new LinkedHashMap<>();
  /** The app server's custom notifications (from, to, content), numbered with the messages. */
  private final List<JsonObject> notices = new ArrayList<>();
  /** The app server's hooks, shown each message before it is stored. */
  private final List<Consumer<JsonObject>> storeHooks = new ArrayList<>();
  /** The app server's say on a message sent from a phone, before the relay takes it: true refuses it. */
  private final List<Predicate<JsonObject>> sendHooks = new CopyOnWriteArrayList<>();
  /** account -> the sequence number up to which its messages were handed to it (what it missed waits above it). */
  private final Map<String, Long> delivered = new LinkedHashMap<>();
  /** The app server's word on an account's 认证 (a card's extension "cert") as it stands when the card is read. */
  Function<String, String> cert = a -> null;
  private long seq;

  /** Registers the relay's endpoints on the server and returns the relay. */
  public static ImRoutes register(ApiServer server) {
    ImRoutes im = new ImRoutes();
    server.im = im;
    server.on("POST", "/stub-im/login", im::login);
    server.on("POST", "/stub-im/send", im::send);
    server.on("GET", "/stub-im/poll", im::poll);
    server.on("GET", "/stub-im/team/{tid}", req -> {
      JsonObject t = im.team(req.param("tid"));
      return t == null ? ApiServer.Response.error(404, "404", "no such team") : ApiServer.Response.ok(t);
    });
    server.on("GET", "/stub-im/users", im::users);
    server.on("POST", "/stub-im/black", im::black);
    return im;
  }

  /** The IM token of an account, made on first asking (what the app's /api/im/token hands out). */
  public synchronized String token(String account) {
    return tokens.computeIfAbsent(account, a -> UUID.randomUUID().toString().replace("-", ""));
  }

  public synchronized void putUser(String account, String name, String avatar, int gender) {
    JsonObject u = new JsonObject();
    u.addProperty("account", account);
    u.addProperty("name", name);
    u.addProperty("avatar", avatar);
    u.addProperty("gender", gender);
    users.put(account, u);
  }

  /** Makes or replaces a team. */
  public synchronized JsonObject putTeam(String tid, String name, String icon, String creator, List<String> members, String extServer) {
    JsonObject t = new JsonObject();
    t.addProperty("id", tid);
    t.addProperty("name", name);
    t.addProperty("icon", icon);
    t.addProperty("creator", creator);
    t.addProperty("extServer", extServer);
    JsonArray m = new JsonArray();
    for (String a : members) m.add(a);
    t.add("members", m);
    // a team just made: the IM server tells its members (a team notification from its creator), which opens its chat
    if (teams.put(tid, t) == null && creator != null) {
      JsonObject notice = new JsonObject();
      notice.addProperty("uuid", UUID.randomUUID().toString());
      notice.addProperty("from", creator);
      notice.addProperty("to", tid);
      notice.addProperty("sessionType", TEAM);
      notice.addProperty("msgType", NOTIFICATION);
      notice.addProperty("attach", "{}");
      store(notice);
    }
    return t;
  }

  /** The app server shown each message before it is stored. */
  public synchronized void onStore(Consumer<JsonObject> hook) {
    storeHooks.add(hook);
  }

  /** The app server asked about each message a phone sends (outside the relay's lock): true refuses it. */
  public void onSend(Predicate<JsonObject> refuse) {
    sendHooks.add(refuse);
  }

  /** Puts target on the account's black list, or takes her off: the relay refuses her messages to the account. */
  public synchronized void black(String account, String target, boolean add) {
    Set<String> list = blackLists.computeIfAbsent(account, a -> new HashSet<>());
    if (add) list.add(target);
    else list.remove(target);
  }

  /** The app server's custom notification to an account, as from another (its session there). */
  public synchronized void notify(String from, String to, String content) {
    JsonObject n = new JsonObject();
    n.addProperty("from", from);
    n.addProperty("to", to);
    n.addProperty("content", content);
    n.addProperty("seq", ++seq);
    n.addProperty("time", System.currentTimeMillis());
    notices.add(n);
  }

  /** The app server's custom notification to every member of a team, from an account, in the team's session. */
  public synchronized void notifyTeam(String from, String tid, String content) {
    for (String a : members(teams.get(tid))) {
      notify(from, a, content);
      notices.get(notices.size() - 1).add("team", teams.get(tid));
    }
  }

  public synchronized JsonObject team(String tid) {
    return teams.get(tid);
  }

  /** Every message the relay holds, oldest first. */
  public synchronized List<JsonObject> messages() {
    return new ArrayList<>(messages);
  }

  /** Whether a private message passed between the two accounts, either way. */
  public synchronized boolean talked(String a, String b) {
    for (JsonObject m : messages)
      if (m.get("sessionType").getAsInt() == P2P && (a.equals(str(m, "from")) && b.equals(str(m, "to"))
          || b.equals(str(m, "from")) && a.equals(str(m, "to")))) return true;
    return false;
  }

  /** Sends a text as an account, as its own SDK would; returns the stored message. */
  public synchronized JsonObject sendText(String from, String to, boolean team, String text) {
    return send(from, to, team, 0, "content", text);
  }

  /** Sends a picture (msgType 1, the file at url, as the sender's SDK uploaded it) as an account; returns it. */
  public synchronized JsonObject sendPicture(String from, String to, boolean team, String url) {
    JsonObject attach = new JsonObject();
    attach.addProperty("url", url);
    attach.addProperty("ext", url.substring(url.lastIndexOf('.') + 1));
    return send(from, to, team, 1, "attach", attach.toString());
  }

  /** Sends a custom message (msgType 100, its attachment as the app packs it) as an account; returns it. */
  public synchronized JsonObject sendCustom(String from, String to, boolean team, String attach) {
    return send(from, to, team, 100, "attach", attach);
  }

  /** A custom message the app server sends in an account's name; unlike a phone's own, it reaches that account too. */
  public synchronized JsonObject sendAsServer(String from, String to, boolean team, String attach) {
    JsonObject m = sendCustom(from, to, team, attach);
    m.addProperty("byServer", true);
    return m;
  }

  /** Stores a message of a type from an account, with its content or attachment under field. */
  private JsonObject send(String from, String to, boolean team, int msgType, String field, String value) {
    JsonObject m = new JsonObject();
    m.addProperty("uuid", UUID.randomUUID().toString());
    m.addProperty("from", from);
    m.addProperty("to", to);
    m.addProperty("sessionType", team ? TEAM : P2P);
    m.addProperty("msgType", msgType);
    m.addProperty(field, value);
    return store(m);
  }

  private boolean authorized(JsonObject o) {
    String account = str(o, "account") != null ? str(o, "account") : str(o, "from");
    String token = str(o, "token");
    return account != null && token != null && token.equals(tokens.get(account));
  }

  private synchronized ApiServer.Response login(ApiServer.Request req) {
    JsonObject o = req.json();
    if (!authorized(o)) return ApiServer.Response.error(401, "302", "wrong account or token");
    String account = str(o, "account");
    JsonObject r = new JsonObject();
    // the client polls from here: what was sent to the account while it was away comes with the first poll
    r.addProperty("seq", delivered.getOrDefault(account, 0L));
    JsonArray mine = new JsonArray();
    for (JsonObject t : teams.values()) if (members(t).contains(account)) mine.add(t);
    r.add("teams", mine);
    return ApiServer.Response.ok(r);
  }

  private ApiServer.Response send(ApiServer.Request req) {
    JsonObject o = req.json();
    for (Predicate<JsonObject> refuse : sendHooks)
      if (refuse.test(o)) return ApiServer.Response.error(403, "7101", "the app server refused the message");
    return take(o);
  }

  private synchronized ApiServer.Response take(JsonObject o) {
    if (!authorized(o)) return ApiServer.Response.error(403, "403", "not logged in");
    o.remove("token");
    String from = str(o, "from");
    String to = str(o, "to");
    if (o.get("sessionType").getAsInt() == TEAM) {
      JsonObject t = teams.get(to);
      if (t == null) return ApiServer.Response.error(404, "404", "no such team");
      if (!members(t).contains(from)) return ApiServer.Response.error(403, "802", "not a member of the team");
    } else if (blackLists.getOrDefault(to, new HashSet<>()).contains(from)) {
      return ApiServer.Response.error(403, "7101", "the receiver has blacklisted the sender");
    }
    JsonObject stored = store(o);
    JsonObject r = new JsonObject();
    r.addProperty("seq", stored.get("seq").getAsLong());
    r.addProperty("time", stored.get("time").getAsLong());
    return ApiServer.Response.ok(r);
  }

  private JsonObject store(JsonObject o) {
    for (Consumer<JsonObject> hook : storeHooks) hook.accept(o);
    o.addProperty("seq", ++seq);
    o.addProperty("time", System.currentTimeMillis());
    JsonObject u = users.get(str(o, "from"));
    if (u != null) o.addProperty("fromNick", str(u, "name"));
    messages.add(o);
    return o;
  }

  /** Messages after a sequence number that reach the account from others. */
  private synchronized ApiServer.Response poll(ApiServer.Request req) {
    String account = req.param("account");
    if (account == null || !String.valueOf(req.param("token")).equals(tokens.get(account)))
      return ApiServer.Response.error(403, "403", "not logged in");
    long after = Long.parseLong(req.param("after"));
    JsonArray out = new JsonArray();
    for (JsonObject m : messages) {
      // an account's own messages are on its device already (not those the app server sent in its name); a notification
      // comes from the IM server to every member
      if (m.get("seq").getAsLong() <= after
          || account.equals(str(m, "from")) && m.get("msgType").getAsInt() != NOTIFICATION && !m.has("byServer")) continue;
      if (m.get("sessionType").getAsInt() == TEAM) {
        JsonObject t = teams.get(str(m, "to"));
        if (t == null || !members(t).contains(account)) continue;
        JsonObject copy = m.deepCopy();
        copy.add("team", t);
        out.add(copy);
      } else if (account.equals(str(m, "to"))) {
        out.add(m);
      }
    }
    JsonArray notes = new JsonArray();
    for (JsonObject n : notices) if (n.get("seq").getAsLong() > after && account.equals(str(n, "to"))) notes.add(n);
    delivered.put(account, seq);
    JsonObject r = new JsonObject();
    r.add("messages", out);
    r.add("notifications", notes);
    JsonArray black = new JsonArray();
    for (String a : blackLists.getOrDefault(account, new HashSet<>())) black.add(a);
    r.add("blackList", black);
    return ApiServer.Response.ok(r);
  }

  /** The cards asked for, each with the account's 认证 now (asked outside the relay's lock: the app server locks its own). */
  private ApiServer.Response users(ApiServer.Request req) {
    JsonArray out = new JsonArray();
    for (String a : String.valueOf(req.param("accounts")).split(",")) {
      JsonObject u;
      synchronized (this) {
        u = users.containsKey(a) ? users.get(a).deepCopy() : null;
      }
      String c = cert.apply(a);
      if (u != null && c != null) u.addProperty("extension", "{\"cert\":\"" + c + "\"}");
      if (u != null) out.add(u);
    }
    return ApiServer.Response.ok(out);
  }

  private synchronized ApiServer.Response black(ApiServer.Request req) {
    JsonObject o = req.json();
    if (!authorized(o)) return ApiServer.Response.error(403, "403", "not logged in");
    black(str(o, "account"), str(o, "target"), o.get("add").getAsBoolean());
    return ApiServer.Response.ok(new JsonObject());
  }

  private static List<String> members(JsonObject team) {
    List<String> out = new ArrayList<>();
    for (JsonElement e : team.getAsJsonArray("members")) out.add(e.getAsString());
    return out;
  }

  private static String str(JsonObject o, String key) {
    return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
  }
}
