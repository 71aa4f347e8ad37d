// Stand-in for the app server's schools: a school's level (type 0 大学, 1 高中, 2 初中, 3 小学) holds the schools its
// users created (POST /api/school/create) and those their profiles name (school2, saved through /api/user); the search
// (GET /api/school/search) finds them by a part of the name. A school a user made has no province. State in memory.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchoolRoutes {
  /** The profile's slot (school2) of each level. */
  private static final String[] SLOTS = {"campus", "senior", "junior", "primary"};
  private static final int PAGE = 20;
  private final AuthRoutes auth;
  /** The schools users created: {school, type}. */
  private final List<JsonObject> created = new ArrayList<>();

  SchoolRoutes(AuthRoutes auth) {
    this.auth = auth;
  }

  public static SchoolRoutes register(ApiServer server, AuthRoutes auth) {
    SchoolRoutes r = new SchoolRoutes(auth);
    server.on("GET", "/api/school/search", r::search);
    server.on("POST", "/api/school/create", r::create);
    return r;
  }

  /** The schools of a level whose name holds words, a page from offset (SSchoolSearchVO: items, nextOffset). */
  synchronized Response search(Request req) {
    if (auth.userOf(req) == null) return AuthRoutes.unauthorized();
    String words = req.param("words") == null ? "" : req.param("words").trim().toLowerCase();
    int offset = Math.max(0, intParam(req, "offset"));
    List<JsonObject> found = new ArrayList<>();
    for (JsonObject s : schools(intParam(req, "type")).values())
      if (!words.isEmpty() && s.get("school").getAsString().toLowerCase().contains(words)) found.add(s);
    JsonArray items = new JsonArray();
    for (int i = offset; i < Math.min(found.size(), offset + PAGE); i++) items.add(found.get(i));
    JsonObject o = new JsonObject();
    o.add("items", items);
    o.addProperty("nextOffset", offset + PAGE < found.size() ? offset + PAGE : -1);
    return Response.ok(o);
  }

  /** A school the user names (SSchoolCreateVO: school, provinceId); one of the level by that name already is answered. */
  synchronized Response create(Request req) {
    if (auth.userOf(req) == null) return AuthRoutes.unauthorized();
    String name = req.param("school") == null ? "" : req.param("school").trim();
    int type = intParam(req, "type");
    if (name.isEmpty()) return Response.error(400, "school.empty", "请输入学校名");
    if (type < 0 || type >= SLOTS.length) return Response.error(400, "param.error", "数据异常，请重试");
    JsonObject school = schools(type).get(name);
    if (school == null) {
      school = new JsonObject();
      school.addProperty("school", name);
      school.addProperty("type", type);
      created.add(school);
    }
    return Response.ok(school);
  }

  /** The schools of a level by name: those created, then those the profiles hold (with their province). */
  private Map<String, JsonObject> schools(int type) {
    Map<String, JsonObject> all = new LinkedHashMap<>();
    for (JsonObject s : created) if (s.get("type").getAsInt() == type) all.put(s.get("school").getAsString(), s);
    if (type < 0 || type >= SLOTS.length) return all;
    for (AuthRoutes.User u : auth.users()) {
      JsonElement school2 = u.profile.get("school2");
      JsonElement slot = school2 != null && school2.isJsonObject() ? school2.getAsJsonObject().get(SLOTS[type]) : null;
      JsonElement name = slot != null && slot.isJsonObject() ? slot.getAsJsonObject().get("name") : null;
      if (name == null || name.isJsonNull() || name.getAsString().isEmpty() || "secret".equals(name.getAsString())) continue;
      JsonObject s = new JsonObject();
      s.add("school", name);
      s.add("provinceId", slot.getAsJsonObject().get("province"));
      s.addProperty("type", type);
      all.putIfAbsent(name.getAsString(), s);
    }
    return all;
  }

  private static int intParam(Request req, String name) {
    try {
      return Integer.parseInt(req.param(name));
    } catch (RuntimeException e) {
      return -1;
    }
  }
}
