// Stand-in for the app server's upload parameters (/api/oss/upload-params) and for the Aliyun OSS bucket they point
// at: the server hands out a signed form (key, policy, signature) whose upload domain is this server's own host,
// takes the form upload the app makes there (policy and signature checked, the file kept under its key), and serves
// the stored file back at the final URL it announced; a blurred copy of a stored picture is kept and served beside
// it. All state is in memory.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Request;
import club.brivoza.stub.server.ApiServer.Response;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class OssRoutes {
  private static final String ACCESS_KEY_ID = "stub-oss";
  private final AuthRoutes auth;
  private final byte[] secret = new byte[20];
  /** Stored files by key ("type/name"). */
  private final Map<String, byte[]> files = new LinkedHashMap<>();

  OssRoutes(AuthRoutes auth) {
    this.auth = auth;
    new SecureRandom().nextBytes(secret);
  }

  public static OssRoutes register(ApiServer server, AuthRoutes auth) {
    OssRoutes r = new OssRoutes(auth);
    auth.oss = r;
    server.on("GET", "/api/oss/upload-params", r::uploadParams);
    server.on("POST", "/stub-oss", r::upload);
    server.on("GET", "/stub-oss/{dir}/{name}", r::download);
    return r;
  }

  /**
   * A blurred copy of a stored picture (its final URL): a sixteenth of its size, each pixel the average of those it
   * covers, kept as a PNG beside it; the copy's final URL.
   */
  synchronized String blurred(String url) throws IOException {
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(file(url)));
    BufferedImage small = new BufferedImage(Math.max(1, image.getWidth() / 16), Math.max(1, image.getHeight() / 16), BufferedImage.TYPE_INT_RGB);
    small.getGraphics().drawImage(image.getScaledInstance(small.getWidth(), small.getHeight(), Image.SCALE_AREA_AVERAGING), 0, 0, null);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(small, "png", png);
    files.put(url.substring(url.indexOf("/stub-oss/") + "/stub-oss/".length()) + "_blur", png.toByteArray());
    return url + "_blur";
  }

  // ---- for the tests ----

  /** The keys of the files uploaded, in order. */
  public synchronized List<String> keys() {
    return new ArrayList<>(files.keySet());
  }

  /** The stored file behind a final URL (or key), or null. */
  public synchronized byte[] file(String urlOrKey) {
    int at = urlOrKey.indexOf("/stub-oss/");
    return files.get(at < 0 ? urlOrKey : urlOrKey.substring(at + "/stub-oss/".length()));
  }

  // ---- handlers ----

  /** A signed form for one upload of the given type (the folder): the key it must take and where it goes. */
  synchronized Response uploadParams(Request req) {
    if (auth.userOf(req) == null) return AuthRoutes.unauthorized();
    String type = req.param("type");
    String dir = type == null || type.isEmpty() ? "file" : type;
    String key = dir + "/" + UUID.randomUUID().toString().replace("-", "");
    String policy = Base64.getEncoder().encodeToString(("{\"expiration\":\"" + java.time.Instant.now().plusSeconds(3600)
        + "\",\"conditions\":[[\"eq\",\"$key\",\"" + key + "\"]]}").getBytes(StandardCharsets.UTF_8));
    String domain = "http://" + req.header("Host") + "/stub-oss";
    List<Map<String, String>> params = new ArrayList<>();
    params.add(param("key", key));
    params.add(param("policy", policy));
    params.add(param("OSSAccessKeyId", ACCESS_KEY_ID));
    params.add(param("success_action_status", "200"));
    params.add(param("Signature", sign(policy)));
    Map<String, Object> o = new LinkedHashMap<>();
    o.put("uploadDomain", domain);
    o.put("fileParamsName", "file");
    o.put("params", params);
    o.put("finalUrl", domain + "/" + key);
    return Response.ok(o);
  }

  /** The form upload: the policy must be the one signed for this key; the file is kept under the key. */
  synchronized Response upload(Request req) {
    String key = req.param("key");
    String policy = req.param("policy");
    ApiServer.Part file = req.files().get("file");
    if (key == null || policy == null || !sign(policy).equals(req.param("Signature"))
        || !new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8).contains("\"" + key + "\""))
      return Response.error(403, "SignatureDoesNotMatch", "The request signature we calculated does not match");
    if (file == null) return Response.error(400, "InvalidArgument", "no file");
    files.put(key, file.data);
    return Response.ok(null);
  }

  synchronized Response download(Request req) {
    byte[] data = files.get(req.param("dir") + "/" + req.param("name"));
    return data == null ? Response.error(404, "NoSuchKey", "The specified key does not exist.") : Response.ok(data);
  }

  private String sign(String policy) {
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(secret, "HmacSHA1"));
      return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static Map<String, String> param(String key, String value) {
    Map<String, String> m = new LinkedHashMap<>();
    m.put("key", key);
    m.put("value", value);
    return m;
  }
}
