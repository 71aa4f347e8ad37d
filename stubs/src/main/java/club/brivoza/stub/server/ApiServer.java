// Stand-in for the app's own HTTP API server (which can't be had here). It runs on 127.0.0.1 on a free port,
// answers JSON and keeps all its state in memory; each part of the app registers the endpoints that its jobs
// call (see Routes), computing every answer from the requests it was given. Tests and the start command start
// it and point the app at it with the system property named by HOST_PROPERTY.
package club.brivoza.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
  /** The one setting that points every host the app names at this server (unset: the app's own hosts). */
  public static final String HOST_PROPERTY = "brivoza.api.host";

  public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

  /** One request as the handlers see it. */
  public static class Request {
    public final String method;
    public final String path;
    public final Map<String, String> pathParams;
    public final Map<String, String> query;
    public final Map<String, List<String>> headers;
    public final byte[] body;
    public final String contentType;

    Request(String method, String path, Map<String, String> pathParams, Map<String, String> query,
        Map<String, List<String>> headers, byte[] body) {
      this.method = method;
      this.path = path;
      this.pathParams = pathParams;
      this.query = query;
      this.headers = headers;
      this.body = body;
      List<String> ct = headers.get("Content-type");
      this.contentType = ct == null || ct.isEmpty() ? "" : ct.get(0);
    }

    public String text() {
      return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as JSON, or the form fields and query as a JSON object, whichever the request carries. */
    public JsonObject json() {
      JsonObject o = new JsonObject();
      query.forEach(o::addProperty);
      String t = text().trim();
      if (t.startsWith("{")) {
        JsonElement e = JsonParser.parseString(t);
        e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), en.getValue()));
      } else if (!t.isEmpty() && contentType.startsWith("application/x-www-form-urlencoded")) {
        parseForm(t).forEach(o::addProperty);
      } else if (contentType.startsWith("multipart/form-data")) {
        parts().forEach((name, part) -> {
          if (part.fileName == null) o.addProperty(name, new String(part.data, StandardCharsets.UTF_8));
        });
      }
      return o;
    }

    /** The file parts of a multipart body, by field name. */
    public Map<String, Part> files() {
      Map<String, Part> files = new LinkedHashMap<>();
      parts().forEach((name, part) -> {
        if (part.fileName != null) files.put(name, part);
      });
      return files;
    }

    /** The token the app sends with every call (header userToken, from BaseTokenParam). */
    public String token() {
      return header("userToken");
    }

    private Map<String, Part> parts() {
      Map<String, Part> parts = new LinkedHashMap<>();
      Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
      if (!b.find()) return parts;
      String all = new String(body, StandardCharsets.ISO_8859_1);
      for (String chunk : all.split(Pattern.quote("--" + b.group(1)))) {
        int head = chunk.indexOf("\r\n\r\n");
        if (head < 0) continue;
        String headers = chunk.substring(0, head);
        Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
        if (!name.find()) continue;
        Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
        String data = chunk.substring(head + 4);
        if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
        parts.put(name.group(1), new Part(file.find() ? file.group(1) : null, data.getBytes(StandardCharsets.ISO_8859_1)));
      }
      return parts;
    }

    /** A value by name: from the path, then the query or body. */
    public String param(String name) {
      if (pathParams.containsKey(name)) return pathParams.get(name);
      JsonElement e = json().get(name);
      return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public String header(String name) {
      for (Map.Entry<String, List<String>> e : headers.entrySet())
        if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
      return null;
    }
  }

  /** One part of a multipart body: its file name (null for a plain field) and its bytes. */
  public static class Part {
    public final String fileName;
    public final byte[] data;

    Part(String fileName, byte[] data) {
      this.fileName = fileName;
      this.data = data;
    }
  }

  /** An answer: a status and a body (an object turned into JSON, a string, bytes, or null for an empty body). */
  public static class Response {
    public final int status;
    public final Object body;

    public Response(int status, Object body) {
      this.status = status;
      this.body = body;
    }

    public static Response ok(Object body) {
      return new Response(200, body);
    }

    /** The envelope of the older calls (BaseResult): {code: 200, data, msg}. */
    public static Response result(Object data) {
      Map<String, Object> m = new LinkedHashMap<>();
      m.put("code", 200);
      m.put("data", data);
      m.put("msg", "");
      return new Response(200, m);
    }

    /** A refusal inside the envelope: HTTP 200 with a code other than 200 and its message. */
    public static Response resultError(int code, String msg) {
      Map<String, Object> m = new LinkedHashMap<>();
      m.put("code", code);
      m.put("data", null);
      m.put("msg", msg);
      return new Response(200, m);
    }

    /** The API's error form: a non-2xx status with {code, desc}. */
    public static Response error(int status, String code, String desc) {
      Map<String, String> m = new LinkedHashMap<>();
      m.put("code", code);
      m.put("desc", desc);
      return new Response(status, m);
    }
  }

  public interface Handler {
    Response handle(Request request) throws Exception;
  }

  private static class Route {
    final String method;
    final Pattern pattern;
    final List<String> names;
    final Handler handler;

    Route(String method, Pattern pattern, List<String> names, Handler handler) {
      this.method = method;
      this.pattern = pattern;
      this.names = names;
      this.handler = handler;
    }
  }

  private final List<Route> routes = new ArrayList<>();
  /** The config registered on this server (ConfigRoutes; null: none), whose words the profiles are answered in. */
  volatile ConfigRoutes config;
  /** The IM relay registered on this server (ImRoutes; null: none), which the app server keeps in step with itself. */
  volatile ImRoutes im;
  private final List<String> log = new ArrayList<>();
  private HttpServer http;

  /** Registers a handler for a verb and a path with {placeholders}, e.g. ("GET", "/api/user/{id}"). */
  public synchronized ApiServer on(String method, String path, Handler handler) {
    List<String> names = new ArrayList<>();
    Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
    StringBuilder re = new StringBuilder();
    int last = 0;
    while (m.find()) {
      re.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
      names.add(m.group(1));
      last = m.end();
    }
    re.append(Pattern.quote(path.substring(last)));
    routes.add(new Route(method, Pattern.compile(re.toString()), names, handler));
    return this;
  }

  public synchronized ApiServer start() throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", this::serve);
    http.setExecutor(Executors.newCachedThreadPool());
    http.start();
    return this;
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort();
  }

  /** Forgets every route and request, as a newly started server: one server can serve test after test. */
  public synchronized void reset() {
    routes.clear();
    log.clear();
    config = null;
    im = null;
  }

  public void stop() {
    if (http != null) http.stop(0);
  }

  /** "VERB /path" of every request served, in order. */
  public synchronized List<String> requests() {
    return new ArrayList<>(log);
  }

  private void serve(HttpExchange ex) throws IOException {
    Response r;
    try {
      String method = ex.getRequestMethod();
      String path = ex.getRequestURI().getPath();
      synchronized (this) {
        log.add(method + " " + path);
      }
      Route hit = null;
      Matcher m = null;
      synchronized (this) {
        for (Route route : routes) {
          Matcher mm = route.pattern.matcher(path);
          // a literal path wins over a {placeholder} one, as on the real server (/api/user/interest/search)
          // a HEAD is answered by the GET's route (its status and headers, no body), as a file server does
          boolean verb = route.method.equalsIgnoreCase(method) || method.equals("HEAD") && route.method.equals("GET");
          if (verb && mm.matches() && (hit == null || route.names.size() < hit.names.size())) {
            hit = route;
            m = mm;
          }
        }
      }
      if (hit == null) {
        r = Response.error(404, "not.found", "no such API: " + method + " " + path);
      } else {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < hit.names.size(); i++) params.put(hit.names.get(i), decode(m.group(i + 1)));
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        r = hit.handler.handle(new Request(method, path, params, query, ex.getRequestHeaders(), readAll(ex.getRequestBody())));
      }
    } catch (Exception e) {
      r = Response.error(500, "server.error", String.valueOf(e));
    }
    byte[] out = r.body == null ? new byte[0] : r.body instanceof byte[] ? (byte[]) r.body // a stored file
        : (r.body instanceof String ? (String) r.body : GSON.toJson(r.body)).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    // one connection per call: this server drops a connection idle for 30 s, and the app's client, which does not
    // retry, would send its next GET on that dead connection and fail
    ex.getResponseHeaders().set("Connection", "close");
    int status = r.status;
    // a stored file answers a ranged GET (bytes=from-[to]) with that part of it, as a file server does
    if (r.body instanceof byte[] && status == 200) {
      ex.getResponseHeaders().set("Accept-Ranges", "bytes");
      Matcher range = Pattern.compile("bytes=(\\d{1,9})-(\\d{0,9})").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
      int from = range.matches() ? Integer.parseInt(range.group(1)) : -1;
      int to = from < 0 ? -1 : range.group(2).isEmpty() ? out.length - 1 : Math.min(Integer.parseInt(range.group(2)), out.length - 1);
      if (from >= 0 && from <= to) {
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + out.length);
        out = Arrays.copyOfRange(out, from, to + 1);
        status = 206;
      }
    }
    boolean head = ex.getRequestMethod().equals("HEAD");
    if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(out.length));
    ex.sendResponseHeaders(status, head || out.length == 0 ? -1 : out.length);
    try (OutputStream os = ex.getResponseBody()) {
      if (!head) os.write(out);
    }
  }

  static Map<String, String> parseForm(String s) {
    Map<String, String> m = new LinkedHashMap<>();
    if (s == null || s.isEmpty()) return m;
    for (String kv : s.split("&")) {
      int eq = kv.indexOf('=');
      if (eq < 0) m.put(decode(kv), "");
      else m.put(decode(kv.substring(0, eq)), decode(kv.substring(eq + 1)));
    }
    return m;
  }

  private static String decode(String s) {
    return URLDecoder.decode(s, StandardCharsets.UTF_8);
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    in.transferTo(b);
    return b.toByteArray();
  }
}
