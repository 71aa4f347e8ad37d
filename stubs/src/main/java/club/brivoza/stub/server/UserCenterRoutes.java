// Stand-in for the app server's "my page" endpoints: the user's own album (photos added, ordered, deleted, burnt
// after reading or masked, and restored; the 本人 tag, its face compared by FaceService), the system avatars, and the
// avatar set from its uploaded URLs. The album is kept on the account, as the server answers it with the user
// (/api/user/self).
// All state is in memory, on top of AuthRoutes' accounts.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

public class UserCenterRoutes {
  private final AuthRoutes auth;
  private long nextId = 1;

  UserCenterRoutes(AuthRoutes auth) {
    this.auth = auth;
  }

  public static UserCenterRoutes register(ApiServer server, AuthRoutes auth) {
    UserCenterRoutes r = new UserCenterRoutes(auth);
    server.on("GET", "/api/image/system-images", r::systemImages);
    server.on("POST", "/api/image/new", r::addImages);
    server.on("PUT", "/api/image/order", r::orderImages);
    // the app's own album deletes through this path (UserManager.deleteImage), the older one through /api/image/{id}
    server.on("DELETE", "/api/im/picture/{id}", r::deleteImage);
    server.on("DELETE", "/api/image/{id}", r::deleteImage);
    server.on("PUT", "/api/image/restore/{type}/{id}", r::restoreImage);
    server.on("PUT", "/api/user/icon", r::updateIcon);
    // the 本人 tag: an album photo, or uploaded pictures (a wish's doodle, a moment's picture before it is posted)
    server.on("PUT", "/api/image/photo-compare", r::comparePhoto);
    server.on("POST", "/api/image/batch-tag-self", r::tagSelf);
    // asked before the avatar menu opens: any signed-in user may change the avatar
    server.on("GET", "/api/user/icon-update-check", req -> auth.userOf(req) == null ? AuthRoutes.unauthorized() : Response.ok(null));
    return r;
  }

  // ---- for the tests (uploads made before the test) ----

  /** A photo already in the user's album, burnt after reading or not (fire); answers its id. */
  public synchronized String addPhoto(AuthRoutes.User user, String url, boolean fire) {
    JsonObject p = photo(url, null);
    p.addProperty("fire", fire);
    p.addProperty("fireCount", 0);
    pics(user).add(p);
    return p.get("id").getAsString();
  }

  /** The ids of the user's album, in its order. */
  public synchronized List<String> album(AuthRoutes.User user) {
    List<String> ids = new ArrayList<>();
    for (JsonElement e : pics(user)) ids.add(e.getAsJsonObject().get("id").getAsString());
    return ids;
  }

  // ---- handlers ----

  /** Adds the uploaded items (url, and videoUrl for a video) to the album; answers the photos added. */
  synchronized Response addImages(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonElement items = req.json().get("items");
    if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0)
      return Response.error(400, "image.empty", "请选择照片");
    JsonArray added = new JsonArray();
    for (JsonElement e : items.getAsJsonArray()) {
      JsonObject item = e.getAsJsonObject();
      JsonObject p = photo(str(item, "url"), str(item, "videoUrl"));
      // burn after reading: others see it once, for a moment; nobody has yet
      p.addProperty("fire", item.has("fire") && item.get("fire").getAsBoolean());
      p.addProperty("fireCount", 0);
      // 现拍: taken with the app's camera just now
      p.addProperty("currentTag", item.has("currentTag") && item.get("currentTag").getAsBoolean());
      if (str(item, "furUrl") != null) {
        p.addProperty("furUrl", str(item, "furUrl"));
        p.addProperty("initUrl", str(item, "url"));
      }
      pics(me).add(p);
      added.add(p.deepCopy());
    }
    return Response.ok(added);
  }

  /** Puts the album in the order of the ids given; ids not in the album are refused. */
  synchronized Response orderImages(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonElement ids = req.json().get("ids");
    if (ids == null || !ids.isJsonArray()) return Response.error(400, "param.error", "ids must be a list");
    JsonArray pics = pics(me);
    JsonArray ordered = new JsonArray();
    for (JsonElement id : ids.getAsJsonArray()) {
      JsonObject p = byId(pics, id.getAsString());
      if (p == null) return Response.error(404, "image.not.exist", "照片不存在");
      ordered.add(p);
    }
    for (JsonElement p : pics) if (!ordered.contains(p)) ordered.add(p);
    me.profile.add("pics", ordered);
    return Response.ok(null);
  }

  synchronized Response deleteImage(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject p = byId(pics(me), req.param("id"));
    // a photo of my alias album (WishRoutes) goes through the same path
    if (p == null && auth.wishes != null && auth.wishes.deleteAlbum(me.id, req.param("id"))) return Response.ok(null);
    if (p == null) return Response.error(404, "image.not.exist", "照片不存在");
    pics(me).remove(p);
    return Response.ok(null);
  }

  /** Takes back, for good, a photo's burning after reading (type fire) or its mask over the original (type shade). */
  synchronized Response restoreImage(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject p = byId(pics(me), req.param("id"));
    if (p == null) return Response.error(404, "image.not.exist", "照片不存在");
    if ("fire".equals(req.param("type"))) {
      p.addProperty("fire", false);
      p.addProperty("isCanclFire", true);
    } else if ("shade".equals(req.param("type"))) {
      p.addProperty("furUrl", p.has("initUrl") ? p.get("initUrl").getAsString() : p.get("url").getAsString());
      p.remove("initUrl");
    } else {
      return Response.error(400, "param.error", "type must be fire or shade");
    }
    return Response.ok(null);
  }

  /** The 本人 tag on an album photo: kept on it (selfTag) when the face service finds her face in it. */
  synchronized Response comparePhoto(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonObject p = byId(pics(me), req.param("id"));
    if (p == null) return Response.error(404, "image.not.exist", "照片不存在");
    Response refused = auth.faces.refusal(me, str(p, "url"));
    if (refused != null) return refused;
    p.addProperty("selfTag", true);
    return Response.ok(null);
  }

  /** Uploaded pictures (tags: md5, url) checked for her face: answers the URLs of those that show it. */
  synchronized Response tagSelf(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    JsonElement tags = req.json().get("tags");
    Response gate = FaceService.uncertified(me);
    if (gate != null) return gate;
    JsonArray tagged = new JsonArray();
    for (JsonElement e : tags != null && tags.isJsonArray() ? tags.getAsJsonArray() : new JsonArray())
      if (auth.faces.sameFace(me, str(e.getAsJsonObject(), "url"))) tagged.add(str(e.getAsJsonObject(), "url"));
    return Response.ok(tagged);
  }

  /**
   * Sets the avatar (its uploaded URLs: icon, the original, a GIF and its video) and answers its 头像认证 (CertRoutes):
   * her real-person face in the icon passes it (review false), another face waits for a person's review (review true).
   */
  synchronized Response updateIcon(Request req) {
    AuthRoutes.User me = auth.userOf(req);
    if (me == null) return AuthRoutes.unauthorized();
    String icon = req.param("icon");
    if (icon == null || icon.isEmpty()) return Response.error(400, "param.error", "请选择头像");
    for (String f : new String[] {"icon", "original", "iconGif", "iconVideo"}) me.profile.addProperty(f, req.param(f));
    me.profile.addProperty("useSystemIcon", false);
    return Response.ok(auth.faces.certs.avatar(me, icon));
  }

  /** The system avatars a user may take instead of a photo, in one group. */
  synchronized Response systemImages(Request req) {
    if (auth.userOf(req) == null) return AuthRoutes.unauthorized();
    JsonArray icons = new JsonArray();
    for (int i = 1; i <= AuthRoutes.SYSTEM_ICONS; i++) icons.add(AuthRoutes.systemIcon(auth.server, i));
    JsonObject group = new JsonObject();
    group.addProperty("name", "默认头像");
    group.add("icons", icons);
    JsonArray groups = new JsonArray();
    groups.add(group);
    JsonObject o = new JsonObject();
    o.add("icons", icons);
    o.add("groups", groups);
    o.addProperty("offset", -1);
    return Response.ok(o);
  }

  // ---- helpers ----

  /** The album as the account holds it (answered with the user). */
  private static JsonArray pics(AuthRoutes.User u) {
    if (!u.profile.has("pics") || !u.profile.get("pics").isJsonArray()) u.profile.add("pics", new JsonArray());
    return u.profile.getAsJsonArray("pics");
  }

  private JsonObject photo(String url, String videoUrl) {
    JsonObject p = new JsonObject();
    p.addProperty("id", "pic" + nextId++);
    p.addProperty("url", url);
    p.addProperty("thumUrl", url);
    if (videoUrl != null) p.addProperty("videoUrl", videoUrl);
    p.addProperty("checkStatus", "pass");
    return p;
  }

  private static JsonObject byId(JsonArray items, String id) {
    if (id == null) return null;
    for (JsonElement e : items) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
    return null;
  }

  private static String str(JsonObject o, String name) {
    JsonElement e = o.get(name);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }
}
