// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls. ImCore holds what the SDK keeps on the device for the logged-in account (messages,
// recent contacts with unread counts, teams, users, the black list) and talks to the IM relay of the API server
// stand-in (/stub-im/...): log-in checks the account's token, a sent message is posted there, and a poller
// fetches what others sent and the custom notifications sent to the account. Observers and callbacks are called on the
// main thread, as the SDK does.
package com.netease.nimlib.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImCore {
  private static final ImCore INSTANCE = new ImCore();
  private static final Gson GSON = new Gson();

  /** A whole number in an extension as the SDK's JSON reader gives it, an Integer (or a Long), not Gson's Double. */
  @SuppressWarnings("unchecked")
  private static Object wholeNumbers(Object v) {
    if (v instanceof Map) ((Map<String, Object>) v).replaceAll((k, x) -> wholeNumbers(x));
    if (v instanceof List) ((List<Object>) v).replaceAll(ImCore::wholeNumbers);
    if (!(v instanceof Double) || (Double) v != Math.rint((Double) v)) return v;
    double d = (Double) v;
    return d == (int) d ? (Object) (int) d : (Object) (long) d;
  }
  private static final long POLL_MS = 200;

  public static ImCore get() {
    return INSTANCE;
  }

  public boolean notificationOn = true;
  public StatusBarNotificationConfig notificationConfig;
  SDKOptions options;
  private Handler main;
  private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "nim-io");
    t.setDaemon(true);
    return t;
  });

  private volatile String account;
  private volatile String token;
  private volatile Thread poller;
  private long polledSeq;

  private final List<ImMessage> messages = new ArrayList<>();
  private final Map<String, ImRecent> recents = new LinkedHashMap<>();
  final Map<String, ImTeam> teams = new ConcurrentHashMap<>();
  final Map<String, TeamMessageNotifyTypeEnum> teamNotify = new ConcurrentHashMap<>();
  private final Map<String, ImUser> users = new ConcurrentHashMap<>();
  private final Set<String> blackList = Collections.synchronizedSet(new HashSet<>());
  private final Set<String> silenced = Collections.synchronizedSet(new HashSet<>());
  private String chattingKey;
  private MsgAttachmentParser parser;
  private IMMessageFilter filter;

  private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
  private final List<Observer<IMMessage>> statusObservers = new CopyOnWriteArrayList<>();
  private final List<Observer<AttachmentProgress>> progressObservers = new CopyOnWriteArrayList<>();
  private final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
  private final List<Observer<RecentContact>> recentDeletedObservers = new CopyOnWriteArrayList<>();
  private final List<Observer<CustomNotification>> notificationObservers = new CopyOnWriteArrayList<>();
  private final List<Observer<List<NimUserInfo>>> userObservers = new CopyOnWriteArrayList<>();

  private final Map<Class<?>, Object> services = new LinkedHashMap<>();

  private ImCore() {
    services.put(AuthService.class, new Auth());
    services.put(MsgService.class, new Msg());
    services.put(MsgServiceObserve.class, new MsgObserve());
    services.put(TeamService.class, new Teams());
    services.put(UserService.class, new Users());
    services.put(UserServiceObserve.class, (UserServiceObserve) (o, register) -> {
      userObservers.remove(o);
      if (register) userObservers.add(o);
    });
    services.put(FriendService.class, new Friends());
    services.put(LuceneService.class, new Lucene());
    services.put(MixPushService.class, (MixPushService) showNoDetail -> ImFuture.<Void>of(null));
  }

  public void init(Context context, SDKOptions options) {
    this.options = options;
    if (options != null && options.statusBarNotificationConfig != null) notificationConfig = options.statusBarNotificationConfig;
  }

  public Object service(Class<?> clazz) {
    Object s = services.get(clazz);
    if (s == null) throw new IllegalArgumentException("no such service: " + clazz.getName());
    return s;
  }

  public String account() {
    return account;
  }

  void post(Runnable r) {
    if (main == null) main = new Handler(Looper.getMainLooper());
    if (Looper.myLooper() == Looper.getMainLooper()) r.run();
    else main.post(r);
  }

  private static String enc(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  // ---- log-in and the poller ----

  public AbortableFuture<LoginInfo> login(LoginInfo info) {
    ImFuture<LoginInfo> f = new ImFuture<>();
    io.execute(() -> {
      try {
        JsonObject body = new JsonObject();
        body.addProperty("account", info.getAccount());
        body.addProperty("token", info.getToken());
        JsonObject r = Relay.call("POST", "/stub-im/login", body.toString()).getAsJsonObject();
        post(() -> {
          if (!info.getAccount().equals(account)) clearLocal();
          account = info.getAccount();
          token = info.getToken();
          polledSeq = r.has("seq") ? r.get("seq").getAsLong() : 0;
          for (JsonElement t : r.getAsJsonArray("teams")) putTeam(t.getAsJsonObject());
          startPoller();
          f.success(info);
        });
      } catch (Relay.Failure e) {
        f.fail(e.code);
      } catch (Exception e) {
        f.error(e);
      }
    });
    return f;
  }

  public void logout() {
    account = null;
    token = null;
    Thread p = poller;
    poller = null;
    if (p != null) p.interrupt();
  }

  private void clearLocal() {
    synchronized (messages) {
      messages.clear();
      recents.clear();
    }
    teams.clear();
    // the users' cards too: another account's local store holds none of them
    users.clear();
    blackList.clear();
  }

  private void startPoller() {
    Thread old = poller;
    if (old != null) old.interrupt();
    Thread t = new Thread(() -> {
      while (poller == Thread.currentThread()) {
        try {
          String me = account;
          if (me == null) return;
          JsonElement r = Relay.call("GET", "/stub-im/poll?account=" + enc(me) + "&token=" + enc(token) + "&after=" + polledSeq, null);
          JsonArray list = r.getAsJsonObject().getAsJsonArray("messages");
          // the app server's custom notifications to the account: to the observers, not stored
          for (JsonElement e : r.getAsJsonObject().getAsJsonArray("notifications")) {
            JsonObject o = e.getAsJsonObject();
            polledSeq = Math.max(polledSeq, o.get("seq").getAsLong());
            CustomNotification n = new CustomNotification();
            // a team's notice: in the team's session, the team as the relay has it now first
            boolean team = o.has("team");
            if (team) putTeam(o.getAsJsonObject("team"));
            n.setSessionId(team ? o.getAsJsonObject("team").get("id").getAsString() : str(o, "from"));
            n.setSessionType(team ? SessionTypeEnum.Team : SessionTypeEnum.P2P);
            n.setFromAccount(str(o, "from"));
            n.setTime(o.get("time").getAsLong());
            n.setContent(str(o, "content"));
            post(() -> {
              for (Observer<CustomNotification> obs : notificationObservers) obs.onEvent(n);
            });
          }
          // the account's black list as the IM server keeps it (the app server changes it too)
          Set<String> black = new HashSet<>();
          for (JsonElement e : r.getAsJsonObject().getAsJsonArray("blackList")) black.add(e.getAsString());
          blackList.retainAll(black);
          blackList.addAll(black);
          if (list.size() > 0) {
            List<ImMessage> in = new ArrayList<>();
            for (JsonElement e : list) {
              JsonObject o = e.getAsJsonObject();
              polledSeq = Math.max(polledSeq, o.get("seq").getAsLong());
              if (o.has("team") && o.get("team").isJsonObject()) putTeam(o.getAsJsonObject("team"));
              in.add(fromWire(o, me));
            }
            post(() -> receive(in));
          }
          Thread.sleep(POLL_MS);
        } catch (InterruptedException e) {
          return;
        } catch (Exception e) {
          try {
            Thread.sleep(POLL_MS * 5);
          } catch (InterruptedException ie) {
            return;
          }
        }
      }
    }, "nim-poll");
    t.setDaemon(true);
    poller = t;
    t.start();
  }

  private void receive(List<ImMessage> in) {
    List<IMMessage> shown = new ArrayList<>();
    List<IMMessage> opened = new ArrayList<>();
    for (ImMessage m : in) {
      // the app's filter is asked about notices (team notifications, call records) only
      boolean notice = m.msgType == MsgTypeEnum.notification || m.msgType == MsgTypeEnum.avchat;
      if (notice && filter != null && filter.shouldIgnore(m)) {
        // neither stored nor handed up; a team's notice still opens the team's chat among the recent ones
        if (m.sessionType == SessionTypeEnum.Team) {
          synchronized (messages) {
            ImRecent r = recentFor(m.sessionId, m.sessionType);
            r.time = Math.max(r.time, m.time);
          }
          opened.add(m);
        }
        continue;
      }
      synchronized (messages) {
        if (find(m.uuid) != null) continue;
        messages.add(m);
        ImRecent r = recentFor(m.sessionId, m.sessionType);
        r.last = m;
        if (m.countsUnread() && !ImRecent.key(m.sessionId, m.sessionType).equals(chattingKey)) r.unread++;
      }
      shown.add(m);
    }
    if (!shown.isEmpty()) for (Observer<List<IMMessage>> o : receiveObservers) o.onEvent(shown);
    opened.addAll(shown);
    notifyRecents(opened);
  }

  // ---- wire form ----

  private JsonObject toWire(ImMessage m) {
    JsonObject o = new JsonObject();
    o.addProperty("uuid", m.uuid);
    o.addProperty("from", m.fromAccount);
    o.addProperty("to", m.sessionId);
    o.addProperty("sessionType", m.sessionType.getValue());
    o.addProperty("msgType", m.msgType.getValue());
    o.addProperty("content", m.content);
    o.addProperty("attach", m.attachment == null ? null : m.attachment.toJson(true));
    o.add("ext", m.remoteExtension == null ? null : GSON.toJsonTree(m.remoteExtension));
    o.addProperty("pushContent", m.pushContent);
    o.add("memberPushOption", m.memberPushOption == null ? null : GSON.toJsonTree(m.memberPushOption));
    o.add("config", m.config == null ? null : GSON.toJsonTree(m.config));
    return o;
  }

  @SuppressWarnings("unchecked")
  private ImMessage fromWire(JsonObject o, String me) {
    ImMessage m = new ImMessage();
    m.uuid = o.get("uuid").getAsString();
    m.fromAccount = o.get("from").getAsString();
    m.fromNick = str(o, "fromNick");
    m.sessionType = SessionTypeEnum.typeOfValue(o.get("sessionType").getAsInt());
    m.sessionId = m.sessionType == SessionTypeEnum.P2P && !m.fromAccount.equals(me) ? m.fromAccount : o.get("to").getAsString();
    m.direct = m.fromAccount.equals(me) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
    m.msgType = MsgTypeEnum.typeOfValue(o.get("msgType").getAsInt());
    m.content = str(o, "content");
    m.time = o.get("time").getAsLong();
    m.serverId = o.get("seq").getAsLong();
    m.status = MsgStatusEnum.success;
    m.pushContent = str(o, "pushContent");
    if (o.has("ext") && o.get("ext").isJsonObject()) m.remoteExtension = (Map<String, Object>) wholeNumbers(GSON.fromJson(o.get("ext"), Map.class));
    if (o.has("memberPushOption") && o.get("memberPushOption").isJsonObject())
      m.memberPushOption = GSON.fromJson(o.get("memberPushOption"), MemberPushOption.class);
    if (o.has("config") && o.get("config").isJsonObject()) m.config = GSON.fromJson(o.get("config"), CustomMessageConfig.class);
    String attach = str(o, "attach");
    if (attach != null) {
      m.attachment = parseAttachment(m.msgType, attach);
      if (m.attachment instanceof FileAttachment) m.attachStatus = AttachStatusEnum.transferred;
    }
    return m;
  }

  private MsgAttachment parseAttachment(MsgTypeEnum type, String attach) {
    switch (type) {
      case image: return new ImageAttachment(attach);
      case video: return new VideoAttachment(attach);
      case audio: return new AudioAttachment(attach);
      case file: return new FileAttachment(attach);
      case location: return LocationAttachment.fromJson(attach);
      case notification: return new NotificationAttachment();
      case custom: return parser == null ? null : parser.parse(attach);
      default: return null;
    }
  }

  private static String str(JsonObject o, String key) {
    return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
  }

  private void putTeam(JsonObject o) {
    ImTeam t = teams.containsKey(o.get("id").getAsString()) ? teams.get(o.get("id").getAsString()) : new ImTeam();
    t.id = o.get("id").getAsString();
    t.name = str(o, "name");
    t.icon = str(o, "icon");
    t.creator = str(o, "creator");
    t.extServer = str(o, "extServer");
    t.members = new ArrayList<>();
    for (JsonElement e : o.getAsJsonArray("members")) t.members.add(e.getAsString());
    teams.put(t.id, t);
  }

  // ---- local store ----

  private ImMessage find(String uuid) {
    for (ImMessage m : messages) if (m.uuid.equals(uuid)) return m;
    return null;
  }

  private ImRecent recentFor(String id, SessionTypeEnum type) {
    String key = ImRecent.key(id, type);
    ImRecent r = recents.get(key);
    if (r == null) {
      r = new ImRecent(id, type);
      recents.put(key, r);
    }
    return r;
  }

  private void notifyRecents(List<? extends IMMessage> changed) {
    List<RecentContact> list = new ArrayList<>();
    synchronized (messages) {
      Set<String> seen = new HashSet<>();
      for (IMMessage m : changed) {
        String key = ImRecent.key(m.getSessionId(), m.getSessionType());
        if (seen.add(key) && recents.containsKey(key)) list.add(recents.get(key));
      }
    }
    if (list.isEmpty()) return;
    for (Observer<List<RecentContact>> o : recentObservers) o.onEvent(list);
  }

  private void notifyRecent(ImRecent r) {
    List<RecentContact> list = Collections.singletonList(r);
    post(() -> {
      for (Observer<List<RecentContact>> o : recentObservers) o.onEvent(list);
    });
  }

  private void notifyStatus(ImMessage m) {
    post(() -> {
      for (Observer<IMMessage> o : statusObservers) o.onEvent(m);
    });
  }

  private void store(ImMessage m, boolean updateRecent) {
    synchronized (messages) {
      if (find(m.uuid) == null) messages.add(m);
      if (updateRecent) recentFor(m.sessionId, m.sessionType).last = m;
    }
  }

  private List<ImMessage> session(String id, SessionTypeEnum type) {
    List<ImMessage> out = new ArrayList<>();
    synchronized (messages) {
      for (ImMessage m : messages) if (m.sessionId.equals(id) && m.sessionType == type) out.add(m);
    }
    out.sort((a, b) -> Long.compare(a.time, b.time));
    return out;
  }

  // ---- services ----

  private class Auth implements AuthService {
    @Override
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
      return ImCore.this.login(info);
    }

    @Override
    public void logout() {
      ImCore.this.logout();
    }
  }

  private class Msg implements MsgService {
    @Override
    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
      ImMessage m = (ImMessage) msg;
      ImFuture<Void> f = new ImFuture<>();
      m.fromAccount = account;
      m.direct = MsgDirectionEnum.Out;
      m.status = MsgStatusEnum.sending;
      store(m, true);
      notifyStatus(m);
      post(() -> notifyRecents(Collections.singletonList(m)));
      if (account == null) {
        m.status = MsgStatusEnum.fail;
        notifyStatus(m);
        f.fail(408);
        return f;
      }
      JsonObject body = toWire(m);
      body.addProperty("token", token);
      io.execute(() -> {
        try {
          JsonObject r = Relay.call("POST", "/stub-im/send", body.toString()).getAsJsonObject();
          m.time = r.get("time").getAsLong();
          m.serverId = r.get("seq").getAsLong();
          m.status = MsgStatusEnum.success;
          if (m.attachment instanceof FileAttachment) m.attachStatus = AttachStatusEnum.transferred;
          notifyStatus(m);
          post(() -> notifyRecents(Collections.singletonList(m)));
          f.success(null);
        } catch (Relay.Failure e) {
          m.status = MsgStatusEnum.fail;
          notifyStatus(m);
          f.fail(e.code);
        } catch (Exception e) {
          m.status = MsgStatusEnum.fail;
          notifyStatus(m);
          f.error(e);
        }
      });
      return f;
    }

    @Override
    public InvocationFuture<Void> saveMessageToLocal(IMMessage msg, boolean notify) {
      return saveMessageToLocalEx(msg, notify, msg.getTime());
    }

    @Override
    public InvocationFuture<Void> saveMessageToLocalEx(IMMessage msg, boolean notify, long time) {
      ImMessage m = (ImMessage) msg;
      m.time = time;
      store(m, true);
      if (notify) {
        List<IMMessage> one = Collections.singletonList(m);
        post(() -> {
          for (Observer<List<IMMessage>> o : receiveObservers) o.onEvent(one);
          notifyRecents(one);
        });
      }
      return ImFuture.of(null);
    }

    @Override
    public void updateIMMessage(IMMessage msg) {
      store((ImMessage) msg, false);
    }

    @Override
    public void updateIMMessageStatus(IMMessage msg) {
      store((ImMessage) msg, false);
      notifyStatus((ImMessage) msg);
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
      List<ImMessage> all = session(anchor.getSessionId(), anchor.getSessionType());
      long at = anchor.getTime() == 0 ? Long.MAX_VALUE : anchor.getTime();
      List<IMMessage> picked = new ArrayList<>();
      if (direction == QueryDirectionEnum.QUERY_OLD) {
        for (int i = all.size() - 1; i >= 0 && picked.size() < limit; i--) {
          ImMessage m = all.get(i);
          if (!m.isTheSame(anchor) && m.time <= at) picked.add(m);
        }
        Collections.reverse(picked);
      } else {
        for (ImMessage m : all) if (picked.size() < limit && !m.isTheSame(anchor) && m.time >= anchor.getTime()) picked.add(m);
      }
      if (!asc) Collections.reverse(picked);
      return ImFuture.of(picked);
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListByUuid(List<String> uuids) {
      return ImFuture.of(queryMessageListByUuidBlock(uuids));
    }

    @Override
    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
      List<IMMessage> out = new ArrayList<>();
      synchronized (messages) {
        for (String u : uuids) {
          ImMessage m = find(u);
          if (m != null) out.add(m);
        }
      }
      return out;
    }

    @Override
    public void deleteChattingHistory(IMMessage msg) {
      synchronized (messages) {
        messages.removeIf(m -> m.isTheSame(msg));
        ImRecent r = recents.get(ImRecent.key(msg.getSessionId(), msg.getSessionType()));
        if (r != null && msg.isTheSame(r.last)) {
          List<ImMessage> rest = session(msg.getSessionId(), msg.getSessionType());
          r.last = rest.isEmpty() ? null : rest.get(rest.size() - 1);
        }
      }
    }

    @Override
    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
      synchronized (messages) {
        messages.removeIf(m -> m.sessionId.equals(account) && m.sessionType == sessionType);
        ImRecent r = recents.get(ImRecent.key(account, sessionType));
        if (r != null) r.last = null;
      }
    }

    @Override
    public void clearMsgDatabase(boolean clearRecent) {
      synchronized (messages) {
        messages.clear();
        if (clearRecent) recents.clear();
        else for (ImRecent r : recents.values()) r.last = null;
      }
      // as the SDK does, the recent list cleared with the messages is told as one deletion that names no chat (null)
      if (clearRecent) post(() -> {
        for (Observer<RecentContact> o : recentDeletedObservers) o.onEvent(null);
      });
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
      return ImFuture.of(queryRecentContactsBlock());
    }

    @Override
    public List<RecentContact> queryRecentContactsBlock() {
      List<RecentContact> out;
      synchronized (messages) {
        out = new ArrayList<>(recents.values());
      }
      out.sort((a, b) -> Long.compare(b.getTime(), a.getTime()));
      return out;
    }

    @Override
    public RecentContact queryRecentContact(String contactId, SessionTypeEnum sessionType) {
      synchronized (messages) {
        return recents.get(ImRecent.key(contactId, sessionType));
      }
    }

    @Override
    public RecentContact createEmptyRecentContact(String contactId, SessionTypeEnum sessionType, long tag, long time, boolean saveToDB) {
      ImRecent r = new ImRecent(contactId, sessionType);
      r.tag = tag;
      r.time = time;
      if (saveToDB) {
        synchronized (messages) {
          ImRecent old = recents.get(ImRecent.key(contactId, sessionType));
          if (old != null) return old;
          recents.put(ImRecent.key(contactId, sessionType), r);
        }
        notifyRecent(r);
      }
      return r;
    }

    @Override
    public void updateRecent(RecentContact recent) {
      synchronized (messages) {
        recents.put(ImRecent.key(recent.getContactId(), recent.getSessionType()), (ImRecent) recent);
      }
      notifyRecent((ImRecent) recent);
    }

    @Override
    public void updateRecentByMessage(IMMessage msg, boolean notify) {
      ImRecent r;
      synchronized (messages) {
        r = recentFor(msg.getSessionId(), msg.getSessionType());
        r.last = (ImMessage) msg;
      }
      if (notify) notifyRecent(r);
    }

    @Override
    public void deleteRecentContact(RecentContact recent) {
      deleteRecentContact2(recent.getContactId(), recent.getSessionType());
    }

    @Override
    public void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
      ImRecent r;
      synchronized (messages) {
        r = recents.remove(ImRecent.key(account, sessionType));
      }
      if (r != null) post(() -> {
        for (Observer<RecentContact> o : recentDeletedObservers) o.onEvent(r);
      });
    }

    @Override
    public void deleteRoamingRecentContact(String account, SessionTypeEnum sessionType) {
      // The stand-in keeps no server-side roaming list apart from the recent contacts themselves.
      deleteRecentContact2(account, sessionType);
    }

    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
      ImRecent r;
      synchronized (messages) {
        r = recents.get(ImRecent.key(account, sessionType));
        if (r == null || r.unread == 0) return;
        r.unread = 0;
      }
      notifyRecent(r);
    }

    @Override
    public int getTotalUnreadCount() {
      int n = 0;
      synchronized (messages) {
        for (ImRecent r : recents.values()) n += r.unread;
      }
      return n;
    }

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
      if (account == null || MSG_CHATTING_ACCOUNT_ALL.equals(account)) {
        chattingKey = null;
        return;
      }
      chattingKey = ImRecent.key(account, sessionType);
      clearUnreadCount(account, sessionType);
    }

    @Override
    public AbortableFuture<Void> downloadAttachment(IMMessage msg, boolean thumb) {
      ImFuture<Void> f = new ImFuture<>();
      ImMessage m = (ImMessage) msg;
      if (m.attachment instanceof FileAttachment && ((FileAttachment) m.attachment).getPath() != null
          && new java.io.File(((FileAttachment) m.attachment).getPath()).exists()) {
        m.attachStatus = AttachStatusEnum.transferred;
        notifyStatus(m);
        f.success(null);
      } else {
        m.attachStatus = AttachStatusEnum.fail;
        notifyStatus(m);
        f.fail(404);
      }
      return f;
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser p) {
      parser = p;
    }

    @Override
    public void registerIMMessageFilter(IMMessageFilter f) {
      filter = f;
    }

    @Override
    public InvocationFuture<List<IMMessage>> searchSession(String keyword, SessionTypeEnum sessionType, String sessionId) {
      List<IMMessage> hits = new ArrayList<>();
      for (ImMessage m : session(sessionId, sessionType)) if (m.content != null && m.content.contains(keyword)) hits.add(m);
      return ImFuture.of(hits);
    }

    @Override
    public List<MsgIndexRecord> searchSessionBlock(String query, SessionTypeEnum sessionType, String sessionId) {
      List<MsgIndexRecord> out = new ArrayList<>();
      List<ImMessage> hits = new ArrayList<>();
      for (ImMessage m : session(sessionId, sessionType)) if (m.content != null && m.content.contains(query)) hits.add(m);
      for (int i = hits.size() - 1; i >= 0; i--) out.add(new MsgIndexRecord(query, hits.get(i), 1));
      return out;
    }
  }

  private class MsgObserve implements MsgServiceObserve {
    private <T> void toggle(List<T> list, T o, boolean register) {
      if (register) {
        if (!list.contains(o)) list.add(o);
      } else {
        list.remove(o);
      }
    }

    @Override public void observeReceiveMessage(Observer<List<IMMessage>> o, boolean r) { toggle(receiveObservers, o, r); }
    @Override public void observeMsgStatus(Observer<IMMessage> o, boolean r) { toggle(statusObservers, o, r); }
    @Override public void observeAttachmentProgress(Observer<AttachmentProgress> o, boolean r) { toggle(progressObservers, o, r); }
    @Override public void observeRecentContact(Observer<List<RecentContact>> o, boolean r) { toggle(recentObservers, o, r); }
    @Override public void observeRecentContactDeleted(Observer<RecentContact> o, boolean r) { toggle(recentDeletedObservers, o, r); }
    @Override public void observeCustomNotification(Observer<CustomNotification> o, boolean r) { toggle(notificationObservers, o, r); }
  }

  private class Teams implements TeamService {
    @Override
    public InvocationFuture<Team> queryTeam(String teamId) {
      ImFuture<Team> f = new ImFuture<>();
      io.execute(() -> {
        try {
          putTeam(Relay.call("GET", "/stub-im/team/" + enc(teamId), null).getAsJsonObject());
          f.success(teams.get(teamId));
        } catch (Relay.Failure e) {
          f.fail(e.code);
        } catch (Exception e) {
          f.error(e);
        }
      });
      return f;
    }

    @Override
    public Team queryTeamBlock(String teamId) {
      return teams.get(teamId);
    }

    @Override
    public InvocationFuture<List<Team>> queryTeamList() {
      return ImFuture.of(queryTeamListBlock());
    }

    @Override
    public List<Team> queryTeamListBlock() {
      List<Team> out = new ArrayList<>();
      for (ImTeam t : teams.values()) if (t.isMyTeam()) out.add(t);
      return out;
    }

    @Override
    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
      ImTeam t = teams.get(teamId);
      List<TeamMember> out = new ArrayList<>();
      if (t != null) for (String a : t.members) out.add(t.member(a));
      return ImFuture.of(out);
    }

    @Override
    public TeamMember queryTeamMemberBlock(String teamId, String account) {
      ImTeam t = teams.get(teamId);
      return t == null || !t.members.contains(account) ? null : t.member(account);
    }

    @Override
    public InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType) {
      teamNotify.put(teamId, notifyType);
      return ImFuture.of(null);
    }
  }

  private class Users implements UserService {
    @Override
    public NimUserInfo getUserInfo(String account) {
      return users.get(account);
    }

    @Override
    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
      List<NimUserInfo> out = new ArrayList<>();
      for (String a : accounts) if (users.containsKey(a)) out.add(users.get(a));
      return out;
    }

    @Override
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
      ImFuture<List<NimUserInfo>> f = new ImFuture<>();
      io.execute(() -> {
        try {
          JsonArray list = Relay.call("GET", "/stub-im/users?accounts=" + enc(String.join(",", accounts)), null).getAsJsonArray();
          List<NimUserInfo> out = new ArrayList<>();
          for (JsonElement e : list) {
            ImUser u = GSON.fromJson(e, ImUser.class);
            users.put(u.account, u);
            out.add(u);
          }
          if (!out.isEmpty()) post(() -> {
            for (Observer<List<NimUserInfo>> o : userObservers) o.onEvent(out);
          });
          f.success(out);
        } catch (Relay.Failure e) {
          f.fail(e.code);
        } catch (Exception e) {
          f.error(e);
        }
      });
      return f;
    }
  }

  private class Friends implements FriendService {
    private InvocationFuture<Void> black(String target, boolean add) {
      ImFuture<Void> f = new ImFuture<>();
      io.execute(() -> {
        try {
          JsonObject body = new JsonObject();
          body.addProperty("account", account);
          body.addProperty("token", token);
          body.addProperty("target", target);
          body.addProperty("add", add);
          Relay.call("POST", "/stub-im/black", body.toString());
          if (add) blackList.add(target);
          else blackList.remove(target);
          f.success(null);
        } catch (Relay.Failure e) {
          f.fail(e.code);
        } catch (Exception e) {
          f.error(e);
        }
      });
      return f;
    }

    @Override public InvocationFuture<Void> addToBlackList(String a) { return black(a, true); }
    @Override public InvocationFuture<Void> removeFromBlackList(String a) { return black(a, false); }
    @Override public boolean isInBlackList(String a) { return blackList.contains(a); }

    @Override
    public List<String> getBlackList() {
      synchronized (blackList) {
        return new ArrayList<>(blackList);
      }
    }

    @Override
    public InvocationFuture<Void> setMessageNotify(String a, boolean notify) {
      if (notify) silenced.remove(a);
      else silenced.add(a);
      return ImFuture.of(null);
    }

    @Override public boolean isNeedMessageNotify(String a) { return !silenced.contains(a); }

    @Override
    public List<String> getFriendAccounts() {
      return new ArrayList<>();
    }
  }

  private class Lucene implements LuceneService {
    @Override
    public InvocationFuture<List<MsgIndexRecord>> searchAllSession(String query, int page) {
      Map<String, List<ImMessage>> bySession = new LinkedHashMap<>();
      synchronized (messages) {
        for (ImMessage m : messages) {
          if (m.content == null || !m.content.contains(query)) continue;
          bySession.computeIfAbsent(ImRecent.key(m.sessionId, m.sessionType), k -> new ArrayList<>()).add(m);
        }
      }
      List<MsgIndexRecord> all = new ArrayList<>();
      for (List<ImMessage> hits : bySession.values()) {
        hits.sort((a, b) -> Long.compare(a.time, b.time));
        all.add(new MsgIndexRecord(query, hits.get(hits.size() - 1), hits.size()));
      }
      Collections.sort(all);
      int from = Math.min(page * 20, all.size());
      List<MsgIndexRecord> found = new ArrayList<>(all.subList(from, Math.min(from + 20, all.size())));
      // the SDK searches its index off the caller's turn: the answer comes on a later turn of the main loop
      ImFuture<List<MsgIndexRecord>> future = new ImFuture<>();
      new Handler(Looper.getMainLooper()).post(() -> future.success(found));
      return future;
    }
  }
}
