// Stand-in for the app server's accounts: phone check codes ("SMS" kept here for a test to read, as a person
// reads the message), registration, log-in by phone and password, log-out, password reset and change, a new phone,
// reactivation, the profile (/api/user; the user's own with 我的's counts of interests and praises and her moments')
// and its SUGAR ID (/api/user/sugar-id), the session tokens every other
// endpoint checks, the areas a phone number may belong to (/api/share/phone/...) and the system avatars' pictures
// (/system-icons/N.png). All state is in memory.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class AuthRoutes {

  /** One account, as the server keeps it. */
  public static class User {
    /** The server the account is kept on (its config's words, its system avatars). */
    private final ApiServer server;
    public final long id;
    public final String areaCode;
    /** The number the app shows as the account's ID (ID：...), given at registration; changed on /api/user/sugar-id. */
    public String sugarId;
    /** The day the user last changed the ID (null: never); the next change waits 30 days from it. */
    public LocalDate sugarIdChanged;
    public String phone;
    public String password; // md5 as the client sends it
    public String registerStatus = "unfinished";
    public String userStatus = "normal";
    public boolean logout;
    /** Profile fields set through /api/user (nickName, gender, birthday, icon, ...). */
    public final JsonObject profile = new JsonObject();

    User(ApiServer server, long id, String sugarId, String areaCode, String phone, String password) {
      this.server = server;
      this.id = id;
      this.sugarId = sugarId;
      this.areaCode = areaCode;
      this.phone = phone;
      this.password = password;
    }

    /** The user as the API answers it (UserTokenVO / SUserVO fields), with the session token when given. */
    public JsonObject toJson(String token) {
      JsonObject o = profile.deepCopy();
      if (!o.has("walletDetail")) {
        // a new account's wallet: empty, no pay password (PayRoutes replaces it once money moves)
        JsonObject wallet = new JsonObject();
        wallet.addProperty("wallet", 0);
        wallet.addProperty("hasPassword", false);
        o.add("walletDetail", wallet);
      }
      // a new account's candies: none (PayRoutes replaces it once candies move)
      if (!o.has("myb")) o.addProperty("myb", "0");
      // an account starts with an empty album
      if (!o.has("pics")) o.add("pics", new JsonArray());
      // the badges its certifications earned (CertRoutes sets them once one passes)
      if (!o.has("ownedBadges")) o.add("ownedBadges", new JsonArray());
      // every account here registered by phone (EnumRegisterMode.PHONE); its phone is shown masked
      if (!o.has("registerMode")) o.addProperty("registerMode", 1);
      // the accounts it is bound to, one bit each (EnumRegisterMode): the phone it registered with
      if (!o.has("association")) o.addProperty("association", 1);
      // how its location shows, as the privacy setting keeps it (SettingRoutes)
      if (!o.has("coordinatePrivacy")) o.addProperty("coordinatePrivacy", SettingRoutes.DEFAULT_COORDINATE_PRIVACY);
      // who may chat, as 设置 keeps it (SettingRoutes, item 8): a new account lets everyone
      if (!o.has("chatAcceptAll")) o.addProperty("chatAcceptAll", true);
      // how long (seconds) a burn-after-read picture shows before it burns
      if (!o.has("fireMediaViewTime")) o.addProperty("fireMediaViewTime", 3);
      // no love test taken yet, its result open to others (UserRoutes sets it once one is taken)
      if (!o.has("loveInfo")) o.add("loveInfo", UserRoutes.loveInfo(null, true));
      // the options' values it keeps (the editor sends an option's value) are answered as the config's words
      ConfigRoutes config = server.config;
      if (config != null) {
        config.toWord(o, "emotionStatus", "female".equalsIgnoreCase(str(o, "gender")) ? "femaleEmotionStatus" : "maleEmotionStatus");
        config.toWord(o, "height", "height");
        config.toWord(o, "weight", "weight");
        config.toWord(o, "mindRelation", "mindRelation");
      }
      o.addProperty("bindPhoneToShow", phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
      o.addProperty("age", age(str(profile, "birthday")));
      o.addProperty("constellation", constellation(str(profile, "birthday")));
      o.addProperty("id", id);
      o.addProperty("sugarId", sugarId);
      o.addProperty("remainDays", remainDays());
      o.addProperty("phone", phone);
      o.addProperty("areaCode", areaCode);
      o.addProperty("registerStatus", registerStatus);
      o.addProperty("userStatus", userStatus);
      o.addProperty("logout", logout);
      if (token != null) o.addProperty("token", token);
      return o;
    }

    /** The days until the ID may be changed again (0: now). */
    int remainDays() {
      return sugarIdChanged == null ? 0 : (int) Math.max(0, 30 - ChronoUnit.DAYS.between(sugarIdChanged, LocalDate.now()));
    }
  }

  private final SecureRandom random = new SecureRandom();
  private final Map<String, User> usersByPhone = new LinkedHashMap<>();
  private final Map<String, User> sessions = new LinkedHashMap<>();
  /** The last check code sent to areaCode+phone, by code type. */
  private final Map<String, String> sentCodes = new LinkedHashMap<>();
  /** The areas a phone may be in, by their names' first letter (pinyin): letter, name, calling code. */
  static final String[][] AREA_CODES = {{"A", "澳门", "+853"}, {"H", "韩国", "+82"}, {"J", "加拿大", "+1"},
      {"M", "美国", "+1"}, {"R", "日本", "+81"}, {"T", "台湾", "+886"}, {"X", "香港", "+852"}, {"X", "新加坡", "+65"},
      {"Y", "英国", "+44"}, {"Z", "中国", "+86"}};
  /** The system avatars, /system-icons/1.png to N.png (plain placeholders, one colour each). */
  static final int SYSTEM_ICONS = 6;
  ApiServer server;
  private long nextId = 10001;
  private long nextSugarId = 800001;
  /** The wishes, whose current one the user's own answer carries (null: not registered). */
  WishRoutes wishes;
  /** The moments, whose latest pictures a profile's 显摆 row carries (null: not registered). */
  MomentRoutes moments;
  /** The teams, which a moment showing off a team carries (null: not registered). */
  TeamRoutes teams;
  /** The profiles, whose memo names a team's member search reads (null: not registered). */
  UserRoutes users;
  /** The alias chats, listed among the messages tab's sessions and paid red packets into (null: not registered). */
  VestRoutes vests;
  /** The uploads, of which a burn-after-reading picture's blurred copies are made (null: not registered). */
  OssRoutes oss;
  /** The system messages, which a praise or a comment sends a moment's author (null: not registered). */
  MsgRoutes msgs;
  /** The recommend lists, whose places the interest list's distance order reads (null: not registered). */
  RecommendRoutes recommend;
  /** The settings: the who-may-chat the chat checks apply, the 隐身 that hides a user's moments, wishes and name in search (null: not registered). */
  SettingRoutes settings;
  /** The face service that the 本人 tags are compared by (FaceService). */
  public final FaceService faces = new FaceService(this);

  public static AuthRoutes register(ApiServer server) {
    AuthRoutes auth = new AuthRoutes();
    auth.server = server;
    server.on("GET", "/api/auth/phone/checkcode", auth::sendCheckCode);
    server.on("GET", "/api/auth/phone/bindinfo", auth::bindInfo);
    server.on("POST", "/api/auth/user", auth::registerUser);
    server.on("POST", "/api/auth/user/session", auth::login);
    server.on("PUT", "/api/auth/user/password", auth::resetPassword);
    server.on("DELETE", "/api/user/session", auth::logout);
    server.on("PUT", "/api/user/password", auth::changePassword);
    server.on("PUT", "/api/user/logout/active", auth::reactivate);
    server.on("POST", "/api/user/phone/update", auth::updatePhone);
    server.on("GET", "/api/user/self", auth::queryUser);
    server.on("PUT", "/api/user/sugar-id", auth::updateSugarId);
    // the app posts its whole profile here (UserManager.updateUser through UserApi.postUser): saved as PUT saves it
    server.on("POST", "/api/user", auth::updateUser);
    server.on("PUT", "/api/user", auth::updateUser);
    server.on("GET", "/api/share/phone/list", auth::areaCodes);
    server.on("GET", "/api/share/phone/search", auth::searchAreaCodes);
    server.on("GET", "/system-icons/{name}", AuthRoutes::systemIconPng);
    return auth;
  }

  // ---- for the tests (what a person would read or do outside the app) ----

  /** The check code last "texted" to this phone, or null. */
  public synchronized String lastCode(String phone) {
    String found = null;
    for (Map.Entry<String, String> e : sentCodes.entrySet())
      if (e.getKey().endsWith("|" + phone)) found = e.getValue();
    return found;
  }

  public synchronized User user(String phone) {
    return usersByPhone.get(phone);
  }

  /** The account with this id, or null (other routes look users up by id). */
  /** Every account, in the order they registered. */
  public synchronized List<User> users() {
    return new ArrayList<>(usersByPhone.values());
  }

  public synchronized User userById(long id) {
    for (User u : usersByPhone.values()) if (u.id == id) return u;
    return null;
  }

  /** Ends every session of this user, as the server does when a token expires. */
  public synchronized void expireSessions(User user) {
    sessions.values().removeIf(u -> u == user);
  }

  /** The user whose session token the request carries, or null. */
  public synchronized User userOf(Request req) {
    String t = req.token();
    return t == null ? null : sessions.get(t);
  }

  /** 401 for a request whose token is missing or expired; the app logs out on it. */
  public static Response unauthorized() {
    return Response.error(401, "auth.token.expired", "登录已过期，请重新登录");
  }

  // ---- handlers ----

  synchronized Response sendCheckCode(Request req) {
    String phone = req.param("phone");
    String areaCode = orDefault(req.param("areaCode"), "86");
    String type = orDefault(req.param("phoneCheckCodeType"), "REGISTER");
    if (phone == null || phone.isEmpty()) return Response.error(400, "phone.empty", "请输入手机号");
    boolean known = usersByPhone.containsKey(phone);
    if ("REGISTER".equals(type) && known) return Response.error(400, "phone.exists", "该手机号已注册");
    if ("RESET_PWD".equals(type) && !known) return Response.error(400, "phone.no.exists", "该手机号未注册");
    String code = String.format("%06d", random.nextInt(1_000_000));
    sentCodes.put(type + "|" + areaCode + "|" + phone, code);
    return Response.ok(null);
  }

  synchronized Response bindInfo(Request req) {
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("binded", usersByPhone.containsKey(req.param("phone")));
    return Response.ok(r);
  }

  synchronized Response registerUser(Request req) {
    JsonObject b = req.json();
    String phone = str(b, "phone");
    String areaCode = orDefault(str(b, "areaCode"), "86");
    String password = str(b, "password");
    if (phone == null || password == null) return Response.error(400, "param.error", "请输入手机号和密码");
    if (usersByPhone.containsKey(phone)) return Response.error(400, "phone.exists", "该手机号已注册");
    if (!takeCode("REGISTER", areaCode, phone, str(b, "checkcode")))
      return Response.error(400, "checkcode.error", "验证码错误");
    User u = new User(server, nextId++, String.valueOf(nextSugarId++), areaCode, phone, password);
    // an account starts with the first system avatar (served here; every list and chat card shows the profile's)
    u.profile.addProperty("icon", systemIcon(server, 1));
    usersByPhone.put(phone, u);
    return Response.ok(u.toJson(newSession(u)));
  }

  synchronized Response login(Request req) {
    JsonObject b = req.json();
    String phone = str(b, "username");
    User u = usersByPhone.get(phone);
    if (u == null) return Response.error(400, "phone.no.exists", "这个手机号码未注册");
    if (!u.password.equals(str(b, "password"))) return Response.error(400, "password.error", "手机号或密码错误");
    if ("forzen".equals(u.userStatus)) return Response.error(403, "auth.frozen", "账号已被冻结");
    return Response.ok(u.toJson(newSession(u)));
  }

  synchronized Response resetPassword(Request req) {
    JsonObject b = req.json();
    String phone = str(b, "phone");
    User u = usersByPhone.get(phone);
    if (u == null) return Response.error(400, "phone.no.exists", "这个手机号码未注册");
    if (!takeCode("RESET_PWD", orDefault(str(b, "areaCode"), u.areaCode), phone, str(b, "checkcode")))
      return Response.error(400, "checkcode.error", "验证码错误");
    u.password = str(b, "password");
    expireSessions(u);
    return Response.ok(null);
  }

  synchronized Response logout(Request req) {
    User u = userOf(req);
    // a token already ended (or none) ends nothing and is no error: the app logs out on every 401 and sends this
    // call with the token it has then, so a 401 here would start its next logout, without end
    if (u != null) expireSessions(u);
    return Response.ok(null);
  }

  synchronized Response changePassword(Request req) {
    User u = userOf(req);
    if (u == null) return unauthorized();
    JsonObject b = req.json();
    String origin = str(b, "originPassword");
    if (origin != null && !origin.equals(u.password)) return Response.error(400, "password.error", "原密码错误");
    u.password = str(b, "password");
    return Response.ok(null);
  }

  /** Moves the account to a new phone, proved by the code texted to it (UPDATE_PHONE); answers the phone as shown. */
  synchronized Response updatePhone(Request req) {
    User u = userOf(req);
    if (u == null) return unauthorized();
    JsonObject b = req.json();
    String phone = str(b, "phone");
    String areaCode = orDefault(str(b, "areaCode"), u.areaCode);
    if (phone == null || phone.isEmpty()) return Response.error(400, "phone.empty", "请输入手机号");
    if (usersByPhone.containsKey(phone)) return Response.error(400, "phone.exists", "该手机号已被绑定");
    if (!takeCode("UPDATE_PHONE", areaCode, phone, str(b, "checkcode")))
      return Response.error(400, "checkcode.error", "验证码错误");
    usersByPhone.remove(u.phone);
    u.phone = phone;
    usersByPhone.put(phone, u);
    JsonObject all = u.toJson(null);
    JsonObject o = new JsonObject();
    o.add("phone", all.get("phone"));
    o.add("bindPhoneToShow", all.get("bindPhoneToShow"));
    return Response.ok(o);
  }

  /** Takes back a pending account deletion. */
  synchronized Response reactivate(Request req) {
    User u = userOf(req);
    if (u == null) return unauthorized();
    u.logout = false;
    return Response.ok(null);
  }

  Response queryUser(Request req) {
    User u = userOf(req);
    if (u == null) return unauthorized();
    JsonObject o;
    synchronized (this) {
      o = u.toJson(null);
    }
    // her live wish (asked outside this lock: the wishes look users up here under theirs)
    if (wishes != null) o.add("currentWish", wishes.currentWish(u.id));
    // 我的's counts: those interested in her, her photos' praises (the profiles'), her moments' (outside this lock too)
    if (users != null) users.countsOf(u, o);
    momentCounts(u, o);
    return Response.ok(o);
  }

  /**
   * The user's moments as her counts read them: the praises on those shown as hers, not under an alias
   * (momentPraiseCount), her newest one's time (lastMomentTime, 0: none) and how many she posted openly, for anyone to
   * see (openMomentCount). Called outside this lock: the moments look users up here under theirs.
   */
  void momentCounts(User u, JsonObject o) {
    if (moments == null) return;
    int praises = 0, open = 0;
    long last = 0;
    for (MomentRoutes.Moment m : moments.moments()) {
      if (m.author != u) continue;
      last = Math.max(last, m.time);
      if (flag(m.body, "anonymous")) continue;
      praises += m.praisers.size();
      if (!flag(m.body, "myPrivate") && !flag(m.body, "didVisibleSet")) open++;
    }
    o.addProperty("momentPraiseCount", String.valueOf(praises));
    o.addProperty("lastMomentTime", last);
    o.addProperty("openMomentCount", open);
  }

  private static boolean flag(JsonObject o, String key) {
    return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
  }

  /**
   * Saves the profile fields sent; a profile with what the registration screen asks for (gender, birthday and
   * emotional status) completes the registration.
   */
  synchronized Response updateUser(Request req) {
    User u = userOf(req);
    if (u == null) return unauthorized();
    for (Map.Entry<String, JsonElement> e : req.json().entrySet()) {
      if (e.getKey().equals("userToken") || e.getValue().isJsonNull()) continue;
      // a woman's bust comes as female {bustSize, bustType} and is read flat on the user (BaseUserVO.bustSize, bustType)
      if (e.getKey().equals("female") && e.getValue().isJsonObject()) e.getValue().getAsJsonObject().entrySet().forEach(f -> u.profile.add(f.getKey(), f.getValue()));
      else u.profile.add(e.getKey(), e.getValue());
    }
    if (u.profile.has("gender") && u.profile.has("birthday") && u.profile.has("emotionStatus"))
      u.registerStatus = "finished";
    return Response.ok(u.toJson(null));
  }

  /** A new ID of 6-16 letters, digits or underscores that no one else holds, once in 30 days (SUpdateSugarIdVO). */
  synchronized Response updateSugarId(Request req) {
    User u = userOf(req);
    if (u == null) return unauthorized();
    String id = orDefault(req.param("sugarId"), "").trim();
    if (u.remainDays() > 0) return Response.error(400, "sugarid.update.limit", "你最近已修改过ID，" + u.remainDays() + "天后再来吧。");
    if (!id.matches("[A-Za-z0-9_]{6,16}")) return Response.error(400, "sugarid.invalid", "请输入6～16个字，只允许包含字母、数字、下划线");
    for (User other : usersByPhone.values())
      if (other != u && other.sugarId.equalsIgnoreCase(id)) return Response.error(400, "sugarid.exists", "这个ID已被使用");
    u.sugarId = id;
    u.sugarIdChanged = LocalDate.now();
    JsonObject o = new JsonObject();
    o.addProperty("sugarId", id);
    o.addProperty("remainDays", u.remainDays());
    return Response.ok(o);
  }

  /** The URL of system avatar n on this server. */
  static String systemIcon(ApiServer server, int n) {
    return server.baseUrl() + "/system-icons/" + n + ".png";
  }

  /** A system avatar ("3.png"): a plain placeholder, a small PNG of one colour, its own for each number. */
  static Response systemIconPng(Request req) throws IOException {
    Matcher m = Pattern.compile("(\\d+)\\.png").matcher(req.param("name"));
    int n = m.matches() ? Integer.parseInt(m.group(1)) : 0;
    if (n < 1 || n > SYSTEM_ICONS) return Response.error(404, "not.found", "没有这个头像");
    BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    int[] pixels = new int[64 * 64];
    Arrays.fill(pixels, Color.HSBtoRGB((n - 1f) / SYSTEM_ICONS, 0.45f, 0.9f));
    image.setRGB(0, 0, 64, 64, pixels, 0, 64);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    return Response.ok(png.toByteArray());
  }

  /** The areas grouped by first letter (SPhoneAreaCodeListVO: list of {fistLetter, list}). */
  Response areaCodes(Request req) {
    JsonArray groups = new JsonArray();
    JsonObject group = null;
    for (String[] a : AREA_CODES) {
      if (group == null || !group.get("fistLetter").getAsString().equals(a[0])) {
        group = new JsonObject();
        group.addProperty("fistLetter", a[0]);
        group.add("list", new JsonArray());
        groups.add(group);
      }
      group.getAsJsonArray("list").add(area(a));
    }
    JsonObject o = new JsonObject();
    o.add("list", groups);
    return Response.ok(o);
  }

  /** The areas whose name holds the key, or whose code starts with its digits (SSearchAreaCodeVO). */
  Response searchAreaCodes(Request req) {
    String key = orDefault(req.param("searchKey"), "").trim();
    String digits = key.startsWith("+") ? key.substring(1) : key;
    JsonArray found = new JsonArray();
    for (String[] a : AREA_CODES)
      if (!key.isEmpty() && (a[1].contains(key) || (!digits.isEmpty() && a[2].startsWith("+" + digits)))) found.add(area(a));
    JsonObject o = new JsonObject();
    o.add("list", found);
    return Response.ok(o);
  }

  private static JsonObject area(String[] a) {
    JsonObject o = new JsonObject();
    o.addProperty("areaName", a[1]);
    o.addProperty("areaCode", a[2]);
    return o;
  }

  /** Whole years since a birthday "yyyy-MM-dd", as the profile shows them ("25岁"), or "" without one. */
  static String age(String birthday) {
    try {
      return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears() + "岁";
    } catch (RuntimeException e) {
      return "";
    }
  }

  /** The star sign of a birthday "yyyy-MM-dd" (摩羯座 up to 1月19日, 水瓶座 from 1月20日, ...), or "" without one. */
  static String constellation(String birthday) {
    String[] signs = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
    int[] firstDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22}; // each month's day the next sign starts
    try {
      LocalDate d = LocalDate.parse(birthday);
      int m = d.getMonthValue() - 1;
      return signs[d.getDayOfMonth() < firstDays[m] ? m : (m + 1) % 12];
    } catch (RuntimeException e) {
      return "";
    }
  }

  private String newSession(User u) {
    String token = UUID.randomUUID().toString().replace("-", "");
    sessions.put(token, u);
    return token;
  }

  private boolean takeCode(String type, String areaCode, String phone, String code) {
    String key = type + "|" + areaCode + "|" + phone;
    if (code == null || !code.equals(sentCodes.get(key))) return false;
    sentCodes.remove(key);
    return true;
  }

  private static String str(JsonObject o, String name) {
    JsonElement e = o.get(name);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private static String orDefault(String s, String d) {
    return s == null || s.isEmpty() ? d : s;
  }
}
