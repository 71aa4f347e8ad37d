// Stand-in for the app server's red packets in chat: a packet a user has paid for, to another user, waits to be
// opened; the sender's paid red packet order becomes its packet under the order's number (GET /api/pay/vd/redpacket,
// after the payment; an unpaid order is refused), to the user of a private chat or, in an alias chat (vest_sgl, its
// sessionId), to the chat's other member, each side named there by the alias she wears in it (VestRoutes); its card
// as each side sees it (GET /api/redpacket: state available/finished, opened, the money, sender and receiver, who
// received it) and its opening by the receiver (POST /api/redpacket/open), which puts the money in the receiver's
// wallet (PayRoutes) and finishes the packet.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;

public class RedPacketRoutes {
  /** One red packet: money in cents. */
  public static class Packet {
    public final String id;
    public final AuthRoutes.User sender;
    public final AuthRoutes.User to;
    public final long money;
    public final String title;
    /** The alias chat it was sent in (null: a private chat). */
    String sessionId;
    public boolean opened;
    public long openedAt;

    Packet(String id, AuthRoutes.User sender, AuthRoutes.User to, long money, String title) {
      this.id = id;
      this.sender = sender;
      this.to = to;
      this.money = money;
      this.title = title;
    }
  }

  private final AuthRoutes auth;
  private final PayRoutes pay;
  private final Map<String, Packet> packets = new LinkedHashMap<>();
  private long nextId = 1;

  RedPacketRoutes(AuthRoutes auth, PayRoutes pay) {
    this.auth = auth;
    this.pay = pay;
  }

  public static RedPacketRoutes register(ApiServer server, AuthRoutes auth, PayRoutes pay) {
    RedPacketRoutes r = new RedPacketRoutes(auth, pay);
    server.on("GET", "/api/redpacket", r::info);
    server.on("POST", "/api/redpacket/open", r::open);
    server.on("GET", "/api/pay/vd/redpacket", r::payVerify);
    return r;
  }

  /** A packet the sender has paid for, to the receiver; returns it. */
  public synchronized Packet paid(AuthRoutes.User sender, AuthRoutes.User to, long moneyCents, String title) {
    Packet p = new Packet("rp" + nextId++, sender, to, moneyCents, title);
    packets.put(p.id, p);
    return p;
  }

  private JsonObject user(AuthRoutes.User u, Packet p) {
    JsonObject o = new JsonObject();
    o.addProperty("userId", String.valueOf(u.id));
    if (u.profile.has("nickName")) o.add("nickName", u.profile.get("nickName"));
    if (u.profile.has("gender")) o.add("gender", u.profile.get("gender"));
    JsonObject alias = p.sessionId == null || auth.vests == null ? null : auth.vests.aliasOf(p.sessionId, u.id);
    if (alias != null) {
      o.add("alias", alias.get("name"));
      o.add("aliasIcon", alias.get("icon"));
    }
    return o;
  }

  private JsonObject card(Packet p, AuthRoutes.User me) {
    JsonObject o = new JsonObject();
    o.addProperty("id", p.id);
    o.addProperty("type", p.sessionId == null ? "sgl" : "vest_sgl");
    o.addProperty("state", p.opened ? "finished" : "available");
    o.addProperty("title", p.title);
    o.addProperty("opened", p.opened);
    o.addProperty("money", p.money);
    o.addProperty("leftMoney", String.valueOf(p.opened ? 0 : p.money));
    o.addProperty("owner", p.sender.id == me.id);
    o.add("sender", user(p.sender, p));
    o.add("toUser", user(p.to, p));
    JsonArray recv = new JsonArray();
    if (p.opened) {
      JsonObject r = user(p.to, p);
      r.addProperty("recvMoney", String.valueOf(p.money));
      r.addProperty("recvTime", String.valueOf(p.openedAt));
      recv.add(r);
    }
    o.add("recvUsers", recv);
    return o;
  }

  /** The packet, for its sender or its receiver only. */
  private Packet visible(Request req, AuthRoutes.User me) {
    Packet p = packets.get(req.param("id"));
    return p != null && (p.sender.id == me.id || p.to.id == me.id) ? p : null;
  }

  synchronized Response info(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    Packet p = visible(req, me);
    return p == null ? Response.error(404, "redpacket.not.exist", "红包不存在") : Response.ok(card(p, me));
  }

  /** The sender's red packet order, once paid, becomes its packet (to a user of a private chat or the other member of
   * an alias chat), named by the order. */
  synchronized Response payVerify(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    PayRoutes.Order o = req.param("orderNo") == null ? null : pay.order(req.param("orderNo"));
    if (o == null || o.user != me || o.redpacket == null) return Response.error(400, "order.no.exists", "订单不存在");
    if (!o.paid) return Response.error(400, "order.unpaid", "订单未支付");
    JsonElement toUserId = o.redpacket.get("toUserId");
    AuthRoutes.User to = toUserId == null || toUserId.isJsonNull() ? null : auth.userById(toUserId.getAsLong());
    JsonElement session = o.redpacket.get("sessionId");
    if (to == null && session != null && !session.isJsonNull() && auth.vests != null) to = auth.vests.other(session.getAsString(), me);
    if (to == null) return Response.error(400, "redpacket.receiver.not.exist", "红包接收人不存在");
    if (!packets.containsKey(o.no)) {
      packets.put(o.no, new Packet(o.no, me, to, o.priceCents, o.redpacket.get("title").getAsString()));
      if (toUserId == null || toUserId.isJsonNull()) packets.get(o.no).sessionId = session.getAsString();
    }
    return Response.ok(card(packets.get(o.no), me));
  }

  synchronized Response open(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    Packet p = visible(req, me);
    if (p == null) return Response.error(404, "redpacket.not.exist", "红包不存在");
    if (p.to.id != me.id) return Response.error(400, "redpacket.not.yours", "这个红包不是给你的");
    if (p.opened) return Response.error(400, "redpacket.finished", "红包已领完");
    p.opened = true;
    p.openedAt = System.currentTimeMillis();
    pay.creditWallet(me, (int) p.money, "领取红包");
    return Response.ok(card(p, me));
  }
}
