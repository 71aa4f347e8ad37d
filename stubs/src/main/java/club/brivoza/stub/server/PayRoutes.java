// Stand-in for the app server's VIP, candy ("myb") and wallet endpoints: the offers on sale, orders (created
// UNPAID; WeChat and Alipay pre-orders are handed out but no payment ever reaches this server, so only a test's
// own markPaid call, standing in for the payment provider's notice, pays one), candy balances spent on photos,
// chat gifts (whose candy message goes into the chat), sweetness (and its table of levels) and the candy house, the wallet (balance in cents, records, pay password, Alipay account,
// withdrawals within the balance), paying an order from the wallet, and the wealth badge's paid way (its product, price
// and candies, and whether the user has paid its order). Every answer is computed from the requests
// and the state they left, all in memory. Balances and VIP state are copied onto the user (AuthRoutes profile),
// as the real server reports them with the user.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import club.brivoza.stub.server.AuthRoutes.User;
import com.google.gson.JsonObject;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

public class PayRoutes {

  /** What a product grants when its order is paid. */
  public enum Kind { CANDY, VIP, RICH_CERT }

  /** An offer on sale for money (SProductItemVO), as the operators set it. */
  public static class Product {
    public final int productId;
    public final String title;
    public final int priceCents;
    public final String extra;
    public final Kind kind;
    /** Candies granted (CANDY, RICH_CERT) or days of VIP (VIP). */
    public final int amount;

    public Product(int productId, String title, int priceCents, String extra, Kind kind, int amount) {
      this.productId = productId;
      this.title = title;
      this.priceCents = priceCents;
      this.extra = extra;
      this.kind = kind;
      this.amount = amount;
    }

    Map<String, Object> toJson() {
      Map<String, Object> m = new LinkedHashMap<>();
      m.put("productId", productId);
      m.put("title", title);
      m.put("price", "￥" + yuan(priceCents));
      m.put("extra", extra);
      m.put("payForWhat", kind == Kind.CANDY ? 2 : 1);
      return m;
    }
  }

  /** A gift of the candy house, exchanged for candies. */
  public static class House {
    public final String id;
    public final String name;
    public final String image;
    public final int price;

    public House(String id, String name, String image, int price) {
      this.id = id;
      this.name = name;
      this.image = image;
      this.price = price;
    }
  }

  /** One order; paid only by markPaid (a test) or by the wallet. */
  public static class Order {
    public final String no;
    public final User user;
    public final Product product;
    public final int priceCents;
    public boolean paid;
    public String payWay;
    /** A red packet's order: what the sender asked (toUserId, title, price), made into the packet once paid. */
    public JsonObject redpacket;

    Order(String no, User user, Product product, int priceCents) {
      this.no = no;
      this.user = user;
      this.product = product;
      this.priceCents = priceCents;
    }
  }

  /** A user's balances as the server keeps them. */
  public static class Account {
    public long candies;
    public int sweet;
    public long vipUntil;
    public int wallet;
    public String payPassword;
    public String salt;
    public String alipayAccount;
    public String alipayName;
    final List<Map<String, Object>> candyRecords = new ArrayList<>();
    final List<Map<String, Object>> walletRecords = new ArrayList<>();
  }

  private static final long DAY = 24L * 60 * 60 * 1000;
  private static final int PAGE = 20;

  public final List<Product> products = new ArrayList<>();
  public final List<House> houses = new ArrayList<>();
  /** Candies one unit of a candy-priced product costs (photo views, chat gifts, sweetness). */
  public final Map<String, Integer> candyPrices = new LinkedHashMap<>();
  /** Sweetness an action needs. */
  public final Map<String, Integer> sweetNeeded = new LinkedHashMap<>();
  /** What the sweetness table calls each action of sweetNeeded. */
  public final Map<String, String> sweetActionNames = new LinkedHashMap<>();
  /** Where each sweetness level starts, from 0 up; the last ends at 100. */
  public final List<Integer> sweetLevelStarts = new ArrayList<>(List.of(0, 20, 50, 80));
  /** What the rules page lists as taking sweetness away. */
  public final List<String> sweetReduceRules = new ArrayList<>(List.of("发布色情低俗内容", "辱骂骚扰他人", "冒用他人照片", "发布广告或诈骗信息"));
  /** The colours of the sweetness levels, from the lowest up. */
  private static final int[] LEVEL_COLORS = {0xFF1E8A3A, 0xFF6B8700, 0xFFC25E00, 0xFFD63027};
  /** Smallest withdrawal, in cents, and the share kept as fee. */
  public int withdrawMin = 1000;
  public float brokerage = 0.1f;

  private final AuthRoutes auth;
  private final Map<Long, Account> accounts = new LinkedHashMap<>();
  private final Map<String, Order> orders = new LinkedHashMap<>();
  private final Map<String, String> receipts = new LinkedHashMap<>();
  private long nextRecordId = 1;

  PayRoutes(AuthRoutes auth) {
    this.auth = auth;
  }

  public static PayRoutes register(ApiServer server, AuthRoutes auth) {
    PayRoutes p = new PayRoutes(auth);
    p.products.add(new Product(101, "60糖果", 600, "", Kind.CANDY, 60));
    p.products.add(new Product(102, "300糖果", 3000, "赠送30糖果", Kind.CANDY, 330));
    p.products.add(new Product(201, "VIP 1个月", 3000, "", Kind.VIP, 30));
    p.products.add(new Product(202, "VIP 3个月", 8000, "", Kind.VIP, 90));
    p.products.add(new Product(301, "财富认证", 19800, "赠送100糖果", Kind.RICH_CERT, 100));
    p.candyPrices.put("photo", 10);
    // the chat's gift, by the product id the config names as its imCandyProduct
    p.candyPrices.put(String.valueOf(ConfigRoutes.IM_CANDY_PRODUCT_ID), 5);
    p.candyPrices.put("sweet", 2);
    p.sweetNeeded.put("moment_create", 0);
    p.sweetNeeded.put("moment_comment", 0);
    p.sweetNeeded.put("use_alias", 20);
    p.sweetActionNames.put("moment_create", "发显摆");
    p.sweetActionNames.put("moment_comment", "评论显摆");
    p.sweetActionNames.put("use_alias", "使用化名");
    p.houses.add(new House("1", "棒棒糖礼盒", "", 50));
    p.houses.add(new House("2", "巧克力礼盒", "", 120));
    server.on("GET", "/api/myb/payinfo", req -> p.payInfo(req, Kind.CANDY));
    server.on("GET", "/api/vip/payinfo", req -> p.payInfo(req, Kind.VIP));
    server.on("POST", "/api/pay/order", p::createOrder);
    server.on("GET", "/api/cert/rich-pay", p::richCertCost);
    server.on("GET", "/api/pay/wx/preorder", p::wxPreOrder);
    server.on("GET", "/api/pay/zfb/preorder/{no}", p::zfbPreOrder);
    server.on("POST", "/api/pay/wallet", p::payWallet);
    server.on("GET", "/api/myb", p::mybInfo);
    server.on("GET", "/api/myb/record", p::mybRecords);
    server.on("POST", "/api/myb/cost", p::costMyb);
    server.on("POST", "/api/myb/cost/send-inchat", p::costMyb);
    server.on("POST", "/api/myb/photocost", p::photoCost);
    server.on("DELETE", "/api/receipt", p::deleteReceipt);
    server.on("POST", "/api/sweet/buySweetPre", p::buySweetPre);
    server.on("GET", "/api/user/sweet/mine", p::mySweet);
    server.on("GET", "/api/user/sweet/config", p::sweetConfig);
    server.on("GET", "/api/mybhouse/list", p::houseList);
    server.on("POST", "/api/mybhouse/order/place", p::placeHouseOrder);
    server.on("GET", "/api/wallet/detail", p::walletDetail);
    server.on("GET", "/api/wallet/records", p::walletRecords);
    server.on("GET", "/api/wallet/withdraw/tips", p::withdrawTips);
    server.on("POST", "/api/wallet/withdraw/apply", p::withdrawApply);
    server.on("GET", "/api/wallet/password/check", p::checkPassword);
    server.on("PUT", "/api/wallet/password/setting", p::setPassword);
    server.on("PUT", "/api/wallet/password/update", p::updatePassword);
    server.on("GET", "/api/wallet/password/forget/checkcode", p::forgetCheckcode);
    server.on("PUT", "/api/wallet/password/forget", p::forgetPassword);
    server.on("PUT", "/api/wallet/alipay/setting", p::alipaySetting);
    return p;
  }

  // ---- for the tests (what happens outside the app) ----

  /** The payment provider's notice that this order was paid: the product's candies or VIP days are granted. */
  public synchronized void markPaid(String orderNo) {
    Order o = orders.get(orderNo);
    if (o == null || o.paid) return;
    pay(o, "test");
  }

  public synchronized Order order(String orderNo) {
    return orders.get(orderNo);
  }

  /** The orders of a user, oldest first. */
  public synchronized List<Order> orders(User user) {
    List<Order> l = new ArrayList<>();
    for (Order o : orders.values()) if (o.user == user) l.add(o);
    return l;
  }

  public synchronized Account account(User user) {
    return accountOf(user);
  }

  /** Money reaching the wallet from outside the app (gifts received and the like), in cents. */
  public synchronized void creditWallet(User user, int cents, String msg) {
    Account a = accountOf(user);
    a.wallet += cents;
    walletRecord(a, msg, cents);
    sync(user, a);
  }

  // ---- handlers ----

  synchronized Response payInfo(Request req, Kind kind) {
    if (auth.userOf(req) == null) return AuthRoutes.unauthorized();
    List<Object> l = new ArrayList<>();
    for (Product p : products) if (p.kind == kind) l.add(p.toJson());
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("payInfos", l);
    // both are read as the plain body (the VIP centre through NetApiUtil.commonGet, which takes no envelope)
    return Response.ok(r);
  }

  synchronized Response createOrder(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    JsonObject b = req.json();
    Product product = null;
    int price;
    if ("red_packet".equals(str(b, "priceType")) && b.has("redpacket") && b.get("redpacket").isJsonObject()) {
      price = b.getAsJsonObject("redpacket").get("price").getAsInt();
      if (price <= 0) return Response.error(400, "param.error", "红包金额错误");
    } else {
      String id = str(b, "productId");
      for (Product p : products) if (String.valueOf(p.productId).equals(id)) product = p;
      if (product == null) return Response.error(400, "product.no.exists", "商品不存在");
      price = product.priceCents;
    }
    Order o = new Order(UUID.randomUUID().toString().replace("-", "").substring(0, 20), u, product, price);
    if (product == null) o.redpacket = b.getAsJsonObject("redpacket");
    orders.put(o.no, o);
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("no", o.no);
    return Response.ok(r);
  }

  /** The wealth badge's paid way: its product, price in yuan, the candies it grants, and whether the user paid it. */
  synchronized Response richCertCost(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    Product product = null;
    for (Product p : products) if (p.kind == Kind.RICH_CERT) product = p;
    if (product == null) return Response.error(400, "product.no.exists", "商品不存在");
    boolean paid = false;
    for (Order o : orders.values()) paid |= o.user == u && o.paid && o.product == product;
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("productId", product.productId);
    r.put("myb", product.priceCents / 100);
    r.put("sugarCount", product.amount);
    r.put("payCertStatus", paid);
    return Response.ok(r);
  }

  /** The prepay order WeChat's SDK is handed; the payment itself never reaches this server. */
  synchronized Response wxPreOrder(Request req) throws Exception {
    Order o = unpaidOrder(req, req.param("no"));
    if (o == null) return orderError(req, req.param("no"));
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("appid", "WECHAT_APP_ID");
    r.put("partnerid", "brivoza");
    r.put("prepayid", "wx" + o.no);
    r.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
    r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    r.put("sign", md5(r.toString()).toUpperCase());
    return Response.ok(r);
  }

  /** The order string Alipay's SDK is handed; the payment itself never reaches this server. */
  synchronized Response zfbPreOrder(Request req) throws Exception {
    Order o = unpaidOrder(req, req.param("no"));
    if (o == null) return orderError(req, req.param("no"));
    String content = "app_id=ALIPAY_APP_ID&method=alipay.trade.app.pay&out_trade_no=" + o.no
        + "&total_amount=" + yuan(o.priceCents);
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("sign", md5(content));
    r.put("signContent", content + "&sign=" + r.get("sign"));
    return Response.ok(r);
  }

  /** Pays an order from the wallet; the sign is md5(orderNo + password hash + user id). */
  synchronized Response payWallet(Request req) throws Exception {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    Order o = unpaidOrder(req, req.param("id"));
    if (o == null) return orderError(req, req.param("id"));
    Account a = accountOf(u);
    if (a.payPassword == null) return Response.error(400, "user.wallet.password.unset", "请先设置支付密码");
    if (!md5(o.no + a.payPassword + u.id).equalsIgnoreCase(String.valueOf(req.param("password"))))
      return Response.error(400, "user.wallet.password.error", "支付密码错误");
    if (a.wallet < o.priceCents) return Response.error(400, "account.money.not.enough", "钱包余额不足");
    a.wallet -= o.priceCents;
    walletRecord(a, "支付订单" + (o.product == null ? "" : "：" + o.product.title), -o.priceCents);
    pay(o, "wallet");
    return Response.ok(walletJson(a));
  }

  synchronized Response mybInfo(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("candies", accountOf(u).candies);
    return Response.ok(r);
  }

  synchronized Response mybRecords(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    Account a = accountOf(u);
    int offset = intParam(req, "offset", 0);
    List<Map<String, Object>> newestFirst = new ArrayList<>(a.candyRecords);
    java.util.Collections.reverse(newestFirst);
    int end = Math.min(newestFirst.size(), Math.max(offset, 0) + PAGE);
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("myb", a.candies);
    r.put("total", newestFirst.size());
    r.put("records", offset < 0 || offset >= end ? new ArrayList<>() : newestFirst.subList(offset, end));
    r.put("offset", end >= newestFirst.size() ? -1 : end);
    return Response.ok(r);
  }

  /** Spends candies on a candy-priced product: sweetness points or a chat gift. */
  synchronized Response costMyb(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    String productId = req.param("productId");
    Integer unit = candyPrices.get(productId);
    if (unit == null) return Response.error(400, "product.no.exists", "商品不存在");
    int count = intParam(req, "productCount", 1);
    if (count <= 0) return Response.error(400, "param.error", "数量错误");
    Account a = accountOf(u);
    String what = req.path.endsWith("send-inchat") ? "送出礼物" : "sweet".equals(productId) ? "提升甜蜜值" : "消费";
    Response refused = spend(u, a, (long) unit * count, what);
    if (refused != null) return refused;
    if ("sweet".equals(productId)) a.sweet += count;
    sync(u, a);
    ImRoutes im = auth.server.im;
    if (req.path.endsWith("send-inchat") && im != null) {
      // the gift's message (custom type 14) from the giver into the chat: an alias chat's team, or to her
      JsonObject data = new JsonObject(), candy = new JsonObject();
      data.addProperty("itemId", productId);
      data.addProperty("targetId", req.param("targetUserId"));
      data.addProperty("candyCount", count);
      data.addProperty("from", String.valueOf(u.id));
      candy.addProperty("type", 14);
      candy.add("data", data);
      String session = req.param("sessionId");
      boolean team = session != null && im.team(session) != null;
      im.sendAsServer(String.valueOf(u.id), team ? session : req.param("targetUserId"), team, candy.toString());
    }
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("content", what + "成功，消耗" + unit * count + "糖果");
    return Response.ok(r);
  }

  /** Spends candies to see a photo; the receipt lets the viewer open it. */
  synchronized Response photoCost(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    String productId = req.param("productId");
    Integer price = candyPrices.get(productId == null ? "photo" : productId);
    if (price == null) price = candyPrices.get("photo");
    Account a = accountOf(u);
    Response refused = spend(u, a, price, "查看照片");
    if (refused != null) return refused;
    String receipt = UUID.randomUUID().toString().replace("-", "");
    receipts.put(receipt, req.param("imageId"));
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("receipt", receipt);
    r.put("receiptType", "photo");
    r.put("photoUrl", null);
    return Response.ok(r);
  }

  synchronized Response deleteReceipt(Request req) {
    if (auth.userOf(req) == null) return AuthRoutes.unauthorized();
    receipts.remove(req.param("receipt"));
    return Response.ok(null);
  }

  synchronized Response buySweetPre(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    Integer needed = sweetNeeded.get(req.param("sweetAction"));
    if (needed == null) return Response.error(400, "param.error", "未知操作");
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("productId", "sweet");
    r.put("needProductCount", Math.max(0, needed - accountOf(u).sweet));
    r.put("productPrice", candyPrices.get("sweet"));
    return Response.ok(r);
  }

  /** The user's sweetness (SMySweetVO): what the candies spent on it raised it to. */
  synchronized Response mySweet(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("mySweet", accountOf(u).sweet);
    return Response.ok(r);
  }

  /**
   * The sweetness table (SSweetConfigVO): the user's sweetness and level, and a level from each of sweetLevelStarts up to
   * the next, allowing the actions it reaches; the last ends at 100 (the scale's end). Its rules: sweetness is gained by
   * spending candies on it (costMyb) and the behaviours of sweetReduceRules take it away.
   */
  synchronized Response sweetConfig(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    TreeSet<Integer> starts = new TreeSet<>(sweetLevelStarts);
    int sweet = accountOf(u).sweet;
    List<Map<String, Object>> levels = new ArrayList<>(), actions = new ArrayList<>();
    Map<String, Object> r = new LinkedHashMap<>();
    for (int start : starts) {
      Integer next = starts.higher(start);
      Map<String, Object> level = new LinkedHashMap<>();
      level.put("name", levels.size() + "级");
      level.put("start", start);
      level.put("end", next == null ? Math.max(100, start) : next - 1);
      level.put("color", LEVEL_COLORS[levels.size() % LEVEL_COLORS.length]);
      List<String> allowed = new ArrayList<>();
      sweetNeeded.forEach((action, need) -> { if (need <= start) allowed.add(action); });
      level.put("allowedActions", allowed);
      if (sweet >= start) r.put("level", level.get("name"));
      levels.add(level);
    }
    for (String action : sweetNeeded.keySet()) {
      Map<String, Object> a = new LinkedHashMap<>();
      a.put("id", action);
      a.put("name", sweetActionNames.get(action));
      actions.add(a);
    }
    r.put("sweet", sweet);
    r.put("levels", levels);
    r.put("actions", actions);
    Map<String, Object> plus = new LinkedHashMap<>(), reduce = new LinkedHashMap<>();
    plus.put("actionTitle", "获得方式");
    plus.put("scoreTitle", "甜蜜值");
    plus.put("actions", List.of(Map.of("action", "花" + candyPrices.get("sweet") + "糖果", "score", "+1")));
    plus.put("prompt", "甜蜜值达到一个等级，即可使用该等级的功能");
    reduce.put("title", "以下行为一经核实，将扣除甜蜜值");
    reduce.put("prompt", "甜蜜值扣除后，可再用糖果兑换");
    reduce.put("actions", sweetReduceRules);
    r.put("plusRule", plus);
    r.put("reduceRule", reduce);
    return Response.ok(r);
  }

  synchronized Response houseList(Request req) {
    if (auth.userOf(req) == null) return AuthRoutes.unauthorized();
    int offset = intParam(req, "offset", 0);
    int end = Math.min(houses.size(), Math.max(offset, 0) + PAGE);
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("data", offset < 0 || offset >= end ? new ArrayList<>() : new ArrayList<>(houses.subList(offset, end)));
    r.put("offset", end >= houses.size() ? -1 : end);
    return Response.ok(r);
  }

  synchronized Response placeHouseOrder(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    House house = null;
    for (House h : houses) if (h.id.equals(req.param("giftId"))) house = h;
    if (house == null) return Response.error(400, "product.no.exists", "商品不存在");
    for (String f : new String[] {"attn", "shippingAddr", "phone"})
      if (req.param(f) == null || req.param(f).trim().isEmpty()) return Response.error(400, "param.error", "请填写收货信息");
    Account a = accountOf(u);
    Response refused = spend(u, a, house.price, "兑换" + house.name);
    if (refused != null) return refused;
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("myb", String.valueOf(a.candies));
    return Response.ok(r);
  }

  synchronized Response walletDetail(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    return Response.ok(walletJson(accountOf(u)));
  }

  /** Records newest first, older than the cursor time (0: from the newest); time is the next cursor or null. */
  synchronized Response walletRecords(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    Account a = accountOf(u);
    long before = Long.parseLong(orDefault(req.param("time"), "0"));
    List<Map<String, Object>> page = new ArrayList<>();
    boolean more = false;
    for (int i = a.walletRecords.size() - 1; i >= 0; i--) {
      Map<String, Object> rec = a.walletRecords.get(i);
      if (before > 0 && (Long) rec.get("time") >= before) continue;
      if (page.size() == PAGE) {
        more = true;
        break;
      }
      page.add(rec);
    }
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("recordList", page);
    r.put("time", more ? page.get(page.size() - 1).get("time") : null);
    return Response.ok(r);
  }

  synchronized Response withdrawTips(Request req) {
    if (auth.userOf(req) == null) return AuthRoutes.unauthorized();
    int money = intParam(req, "money", 0);
    if (money <= 0) return Response.error(400, "param.error", "请输入有效的提现金额");
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("realMoney", Math.floor(money * (1 - brokerage)));
    return Response.ok(r);
  }

  /** A withdrawal to the bound Alipay account, in cents, within the balance and above the minimum. */
  synchronized Response withdrawApply(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    Account a = accountOf(u);
    if (a.payPassword == null) return Response.error(400, "user.wallet.password.unset", "请先设置支付密码");
    if (!a.payPassword.equals(req.param("password")))
      return Response.error(400, "user.wallet.password.error", "支付密码错误");
    if (a.alipayAccount == null) return Response.error(400, "user.wallet.alipay.unset", "请先绑定支付宝账号");
    int money = (int) Math.round(Double.parseDouble(orDefault(req.param("money"), "0")));
    if (money < withdrawMin) return Response.error(400, "user.wallet.withdraw.min", "最少提现" + yuan(withdrawMin) + "元");
    if (money > a.wallet) return Response.error(400, "account.money.not.enough", "余额不足");
    a.wallet -= money;
    walletRecord(a, "提现到支付宝" + a.alipayAccount, -money);
    sync(u, a);
    return Response.ok(walletJson(a));
  }

  synchronized Response checkPassword(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    Account a = accountOf(u);
    if (a.payPassword == null || !a.payPassword.equals(req.param("password")))
      return Response.error(400, "user.wallet.password.error", "支付密码错误");
    return Response.ok(null);
  }

  synchronized Response setPassword(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    Account a = accountOf(u);
    if (a.payPassword != null) return Response.error(400, "user.wallet.password.exists", "已设置过支付密码");
    return savePassword(u, a, req);
  }

  synchronized Response updatePassword(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    Account a = accountOf(u);
    if (a.payPassword == null || !a.payPassword.equals(req.param("oldPassword")))
      return Response.error(400, "user.wallet.password.error", "原支付密码错误");
    return savePassword(u, a, req);
  }

  synchronized Response forgetCheckcode(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    if (!codeMatches(u, req.param("checkcode"))) return Response.error(400, "checkcode.error", "验证码错误");
    return Response.ok(null);
  }

  synchronized Response forgetPassword(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    if (!codeMatches(u, req.param("checkcode"))) return Response.error(400, "checkcode.error", "验证码错误");
    return savePassword(u, accountOf(u), req);
  }

  synchronized Response alipaySetting(Request req) {
    User u = auth.userOf(req);
    if (u == null) return AuthRoutes.unauthorized();
    String account = req.param("alipayAccount");
    String name = req.param("alipayName");
    if (account == null || account.trim().isEmpty() || name == null || name.trim().isEmpty())
      return Response.error(400, "param.error", "请填写支付宝账号和姓名");
    Account a = accountOf(u);
    a.alipayAccount = account.trim();
    a.alipayName = name.trim();
    sync(u, a);
    return Response.ok(null);
  }

  // ---- state ----

  private Account accountOf(User u) {
    return accounts.computeIfAbsent(u.id, id -> new Account());
  }

  private void pay(Order o, String payWay) {
    o.paid = true;
    o.payWay = payWay;
    User u = o.user;
    if (o.product == null) return;
    Account a = accountOf(u);
    if (o.product.kind != Kind.VIP) {
      candyRecord(a, "充值" + o.product.title, o.product.amount);
      a.candies += o.product.amount;
    } else {
      a.vipUntil = Math.max(a.vipUntil, System.currentTimeMillis()) + o.product.amount * DAY;
    }
    sync(u, a);
  }

  /** Takes candies, or refuses with the code the app switches on. */
  private Response spend(User u, Account a, long candies, String what) {
    if (a.candies < candies) return Response.error(400, "account.money.not.enough", "糖果余额不足");
    candyRecord(a, what, -candies);
    a.candies -= candies;
    sync(u, a);
    return null;
  }

  private Response savePassword(User u, Account a, Request req) {
    String password = req.param("password");
    if (password == null || password.isEmpty()) return Response.error(400, "param.error", "密码不能为空");
    a.payPassword = password;
    a.salt = req.param("salt");
    sync(u, a);
    return Response.ok(null);
  }

  private boolean codeMatches(User u, String code) {
    return code != null && code.equals(auth.lastCode(u.phone));
  }

  private Order unpaidOrder(Request req, String no) {
    User u = auth.userOf(req);
    Order o = no == null ? null : orders.get(no);
    return u != null && o != null && o.user == u && !o.paid ? o : null;
  }

  private Response orderError(Request req, String no) {
    if (auth.userOf(req) == null) return AuthRoutes.unauthorized();
    Order o = no == null ? null : orders.get(no);
    if (o != null && o.paid) return Response.error(400, "order.paid", "订单已支付");
    return Response.error(400, "order.no.exists", "订单不存在");
  }

  private void candyRecord(Account a, String content, long increment) {
    Map<String, Object> r = new LinkedHashMap<>();
    long now = System.currentTimeMillis();
    r.put("id", nextRecordId++);
    r.put("content", content);
    r.put("increment", increment);
    r.put("mybBeforeInc", a.candies);
    r.put("time", String.valueOf(now));
    r.put("timeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)));
    a.candyRecords.add(r);
  }

  private void walletRecord(Account a, String msg, int money) {
    long now = System.currentTimeMillis();
    if (!a.walletRecords.isEmpty()) now = Math.max(now, (Long) a.walletRecords.get(a.walletRecords.size() - 1).get("time") + 1);
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("itemtype", 1);
    r.put("msg", msg);
    r.put("time", now);
    r.put("money", money);
    a.walletRecords.add(r);
  }

  private Map<String, Object> walletJson(Account a) {
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("wallet", a.wallet);
    r.put("hasPassword", a.payPassword != null);
    r.put("salt", a.salt);
    r.put("limitMin", withdrawMin);
    r.put("brokerage", brokerage);
    if (a.alipayAccount != null) {
      Map<String, Object> alipay = new LinkedHashMap<>();
      alipay.put("account", a.alipayAccount);
      alipay.put("name", a.alipayName);
      r.put("walletAlipay", alipay);
    } else {
      r.put("walletAlipay", null);
    }
    return r;
  }

  /** Copies the balances and VIP state onto the user, as the server reports them with it. */
  private void sync(User u, Account a) {
    boolean vip = a.vipUntil > System.currentTimeMillis();
    u.profile.addProperty("myb", String.valueOf(a.candies));
    u.profile.addProperty("sweet", a.sweet);
    u.profile.addProperty("vipflag", vip);
    u.profile.addProperty("vipExpiryInfo", vip
        ? "VIP有效期至" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(a.vipUntil)) : "");
    u.profile.add("walletDetail", ApiServer.GSON.toJsonTree(walletJson(a)));
  }

  // ---- helpers ----

  static String yuan(int cents) {
    return cents % 100 == 0 ? String.valueOf(cents / 100) : String.format("%d.%02d", cents / 100, cents % 100);
  }

  private static String md5(String s) throws Exception {
    byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
    return String.format("%032x", new BigInteger(1, d));
  }

  private static int intParam(Request req, String name, int def) {
    String v = req.param(name);
    if (v == null || v.isEmpty()) return def;
    return (int) Double.parseDouble(v);
  }

  private static String str(JsonObject o, String name) {
    return o.get(name) == null || o.get(name).isJsonNull() ? null : o.get(name).getAsString();
  }

  private static String orDefault(String s, String d) {
    return s == null || s.isEmpty() ? d : s;
  }
}
