// Stand-in for the app server's start-up configuration: the global config (SConfigVO) and its digest, the
// Android review switches, the IM bad-word list, the badge applications' tips, 公开认证's vote (openCertConfig), the recommended profile labels a page
// at a time (/api/config/labels, from the config's system labels) and the latest app release (/api/app/update/info).
// A profile's option fields (emotional status, height, weight) are answered as the words of these option lists.
// A test changes them the way the operators would.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigRoutes {

  /** The global config as the operators set it. */
  public final JsonObject config = new JsonObject();
  /** Switches of the Android store review. */
  public boolean inReview;
  public boolean filterFire;
  public final JsonArray badImWords = new JsonArray();
  /** The risk words (/api/config/risk-word): a chat text holding one is reported to UserRoutes' /api/user/risk/im. */
  public final JsonArray riskWords = strings("转账", "加微信", "银行卡");
  /** What each badge's application asks for (GetTipsConfigResult), as the operators write it. */
  public final JsonObject tips = new JsonObject();
  /**
   * The message tips of the Android screens by key (/api/adapt/android/msgtips: a phone brand's background-running
   * tips, "im_p2p" the private chat's tip bar), each a list of {tips, warn, url}; none until the operators write some.
   */
  public final JsonObject msgTips = new JsonObject();
  /** The latest release (AppUpdateVO fields) and its client version; none until the operators publish one. */
  public JsonObject latestRelease;
  public int latestCversion;
  /** Clients below this version must update. */
  public int minCversion;
  /** Whether the device check asks for the picture captcha before log-in and registration. */
  public boolean captchaRequired = true;

  /**
   * The customer service's IM accounts, one for the men and one for the women (the me tab's 联系客服 opens a chat
   * with the one for the user's gender), and the names the chat shows; ChatRoutes makes them IM users.
   */
  public static final String MALE_CLIENT = "1000", FEMALE_CLIENT = "1001", CLIENT_NAME = "糖果客服";

  static final int IM_CANDY_PRODUCT_ID = 7;
  /** Recommended labels on one page of /api/config/labels (one 换一批). */
  static final int LABEL_PAGE = 8;

  /** How long a 公开认证's vote runs (CertRoutes opens it), and the votes it needs to count. */
  static final int CERT_VOTE_HOURS = 24;

  public static ConfigRoutes register(ApiServer server) {
    ConfigRoutes c = new ConfigRoutes();
    c.config.addProperty("recommendSwitch", "on");
    JsonObject openCert = new JsonObject();
    openCert.addProperty("voteValidLimit", 30);
    openCert.addProperty("voteDuration", CERT_VOTE_HOURS + "小时");
    openCert.addProperty("pendingTips", "你的颜值公开认证正在投票中，点票后将通知你结果");
    c.config.add("openCertConfig", openCert);
    c.config.addProperty("photoMaxCount", 9);
    // a hand raised with this many hits or more shows its count in red (the hit mark on a wish row)
    JsonObject wishConfig = new JsonObject();
    wishConfig.addProperty("followHitEasterEgg", 10);
    c.config.add("wishConfig", wishConfig);
    // the area tabs of a topic's screen (each value an area selector of the moment list)
    c.config.add("momentAreaFilters", options("全部", "all", "热门", "hot"));
    // the emotional states a profile picks from
    JsonArray emotions = options("单身", "single", "恋爱中", "in_love", "已婚", "married", "离异", "divorced", "保密", "secret");
    c.config.add("maleEmotionStatus", emotions);
    c.config.add("femaleEmotionStatus", emotions.deepCopy());
    // the profile editor's height and weight wheels (a profile keeps the value and is answered the key) and a woman's
    // bust sizes and cups
    JsonArray height = options("不显示", "0");
    for (int cm = 150; cm <= 200; cm++) height.addAll(options(cm + "cm", String.valueOf(cm)));
    c.config.add("height", height);
    JsonArray weight = options("不显示", "0");
    for (int kg = 40; kg <= 100; kg++) weight.addAll(options(kg + "kg", String.valueOf(kg)));
    c.config.add("weight", weight);
    JsonArray bustSize = new JsonArray();
    for (int size = 70; size <= 95; size += 5) bustSize.add(size);
    c.config.add("bustSize", bustSize);
    c.config.add("bustType", strings("A", "B", "C", "D", "E", "F"));
    // the tabs of my moments list (each value a selector of /api/moment/self/list): all, those without an alias, those under one
    c.config.add("momentAliasFilters", options("全部", "all", "公开", "open", "马甲", "alias"));
    // the sweetness a moment's alias asks (PayRoutes sells sweetness up to its own level: 20)
    c.config.add("sweetActions", options("use_alias", "20"));
    // the relationships a profile may seek (its editor's 情感关系): the word shown, the value saved
    c.config.add("mindRelation", options("恋爱", "love", "交友", "friend", "结婚", "marriage"));
    // what a chat's candy button sends: one "sugar-coated bullet" for 5 candies (PayRoutes prices it)
    JsonObject candy = new JsonObject();
    candy.addProperty("productId", IM_CANDY_PRODUCT_ID);
    candy.addProperty("productCount", 1);
    candy.addProperty("costCandys", 5);
    c.config.add("imCandyProduct", candy);
    // who may chat with a user and who may call (连麦) her, the 私聊与连麦 screen's choices (SettingRoutes keeps each
    // user's value)
    c.config.add("chatPrivacySetting", options("所有人", "all", "我感兴趣的用户", "interest", "相互感兴趣的用户", "each_other"));
    c.config.add("avChatPrivacySetting", options("所有人", "all", "我感兴趣的用户", "interest", "关闭连麦", "close"));
    // the reasons a user is reported for (the complaint screen's choices)
    c.config.add("userComplains", options("骚扰", "harass", "色情低俗", "porn", "诈骗", "fraud", "广告", "ad", "其他", "other"));
    // and a team is (a team's 举报)
    c.config.add("teamComplains", options("色情低俗", "porn", "诈骗", "fraud", "广告", "ad", "其他", "other"));
    // and a moment (its menu's 举报) and a comment (its 投诉)
    c.config.add("momentComplains", options("色情低俗", "porn", "诈骗", "fraud", "广告", "ad", "盗用他人照片", "stolen_photo", "其他", "other"));
    c.config.add("commentComplains", options("骚扰", "harass", "色情低俗", "porn", "广告", "ad", "人身攻击", "abuse", "其他", "other"));
    // the system labels a profile picks from: those a man or a woman describes himself or herself with
    c.config.add("maleSysLabel", strings("阳光", "幽默", "稳重", "健身", "爱旅行", "吃货", "摄影", "篮球", "程序员",
        "温柔体贴", "事业型", "爱音乐", "电影迷", "厨艺好", "有车", "宅男"));
    c.config.add("femaleSysLabel", strings("温柔", "可爱", "知性", "长发", "爱旅行", "吃货", "瑜伽", "文艺", "独立",
        "爱笑", "猫奴", "追剧", "烘焙", "御姐", "运动", "爱读书"));
    c.tips.addProperty("famousSchool", "请选择你的学校，并上传学生证、毕业证或学信网截图");
    c.tips.addProperty("faceValueOpen", "发布一张本人照片，由大家投票评定颜值");
    c.tips.addProperty("faceValueOfficial", "请上传一张本人近期的清晰正脸照片，由官方评定颜值");
    c.tips.addProperty("richProve", "请上传房产证、行驶证或存款证明等资产证明");
    c.tips.addProperty("powerV", "请上传你在其他平台的认证主页截图");
    // the customer service's accounts and names, by the user's gender
    c.config.addProperty("maleClient", MALE_CLIENT);
    c.config.addProperty("maleClientName", CLIENT_NAME);
    c.config.addProperty("femaleClient", FEMALE_CLIENT);
    c.config.addProperty("femaleClientName", CLIENT_NAME);
    server.config = c;
    server.on("GET", "/api/config", c::getConfig);
    server.on("GET", "/api/config/md5", c::getMd5);
    server.on("GET", "/api/config/android-check-audit", c::checkAudit);
    server.on("GET", "/api/config/badim-word", req -> Response.ok(c.badImWords));
    server.on("GET", "/api/config/risk-word", req -> c.riskWords());
    server.on("GET", "/api/config/tips", req -> Response.ok(c.tips));
    server.on("GET", "/api/adapt/android/msgtips", c::msgTips);
    server.on("GET", "/api/config/labels", c::labels);
    server.on("GET", "/api/app/update/info", c::updateInfo);
    server.on("GET", "/api/config/check-device", c::checkDevice);
    return c;
  }

  /** Config options (SConfigTemplateVO) from key, value pairs: the key is shown, the value saved. */
  private static JsonArray options(String... keyValues) {
    JsonArray a = new JsonArray();
    for (int i = 0; i < keyValues.length; i += 2) {
      JsonObject o = new JsonObject();
      o.addProperty("key", keyValues[i]);
      o.addProperty("value", keyValues[i + 1]);
      a.add(o);
    }
    return a;
  }

  /** Puts in place of o's field, an option's value, the word (key) that the config's option list shows for it. */
  void toWord(JsonObject o, String field, String list) {
    JsonElement value = o.get(field);
    JsonArray options = config.getAsJsonArray(list);
    if (value == null || value.isJsonNull() || options == null) return;
    for (JsonElement e : options) {
      if (!e.getAsJsonObject().get("value").getAsString().equals(value.getAsString())) continue;
      o.add(field, e.getAsJsonObject().get("key"));
      return;
    }
  }

  private static JsonArray strings(String... values) {
    JsonArray a = new JsonArray();
    for (String v : values) a.add(v);
    return a;
  }

  /**
   * One page (hotRecommend, from 0, the last page followed by the first) of the system labels for a profile of gender
   * configKey: its own (antiPollution "mine") or those of the one it wants ("want"), the other gender's.
   */
  synchronized Response labels(Request req) {
    boolean female = "female".equalsIgnoreCase(req.param("configKey"));
    boolean own = !"want".equals(req.param("antiPollution"));
    JsonArray all = config.getAsJsonArray(female == own ? "femaleSysLabel" : "maleSysLabel");
    JsonArray page = new JsonArray();
    if (all == null || all.size() == 0) return Response.ok(page);
    int pages = (all.size() + LABEL_PAGE - 1) / LABEL_PAGE;
    int start;
    try {
      start = Math.floorMod(Integer.parseInt(req.param("hotRecommend")), pages) * LABEL_PAGE;
    } catch (RuntimeException e) {
      start = 0;
    }
    for (int i = start; i < Math.min(all.size(), start + LABEL_PAGE); i++) page.add(all.get(i));
    return Response.ok(page);
  }

  synchronized Response riskWords() {
    return Response.ok(riskWords.deepCopy());
  }

  /** The tips under the request's key (brand). */
  synchronized Response msgTips(Request req) {
    JsonObject o = new JsonObject();
    String key = req.param("brand");
    o.add("tipList", key != null && msgTips.has(key) ? msgTips.get(key).deepCopy() : new JsonArray());
    return Response.ok(o);
  }

  synchronized Response getConfig(Request req) throws Exception {
    JsonObject o = config.deepCopy();
    o.addProperty("md5", md5());
    o.addProperty("time", System.currentTimeMillis());
    o.addProperty("inReview", inReview);
    o.addProperty("filterFire", filterFire);
    // the app's web pages (share, love test) are served beside its API, unless the config names their host
    if (!o.has("shareUrl")) o.addProperty("shareUrl", "http://" + req.header("Host") + "/");
    return Response.ok(o);
  }

  synchronized Response getMd5(Request req) throws Exception {
    Map<String, String> r = new LinkedHashMap<>();
    r.put("md5", md5());
    return Response.ok(r);
  }

  synchronized Response checkAudit(Request req) {
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("inReview", inReview);
    r.put("filterFire", filterFire);
    return Response.ok(r);
  }

  /** AppUpdateInfo for the client version the request carries (header cversion). */
  synchronized Response updateInfo(Request req) {
    int cversion;
    try {
      cversion = Integer.parseInt(req.header("cversion"));
    } catch (RuntimeException e) {
      return Response.error(400, "cversion.error", "版本号错误");
    }
    JsonObject r = new JsonObject();
    boolean hasUpdate = latestRelease != null && cversion < latestCversion;
    r.addProperty("hasUpdate", hasUpdate);
    if (hasUpdate) {
      JsonObject vo = latestRelease.deepCopy();
      vo.addProperty("forceUpdate", cversion < minCversion);
      r.add("appUpdateVO", vo);
    }
    return Response.ok(r);
  }

  synchronized Response checkDevice(Request req) {
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("checkResult", captchaRequired);
    return Response.ok(r);
  }

  private String md5() throws Exception {
    byte[] d = MessageDigest.getInstance("MD5").digest(ApiServer.GSON.toJson(config).getBytes(StandardCharsets.UTF_8));
    return String.format("%032x", new BigInteger(1, d));
  }
}
