// Stand-in for the face service that the app server asks whether a picture shows the face its user's real-person
// verification captured (the 本人 tag). A plain stand-in: it holds the face picture each verification captured (the
// verification runs outside the app, so a test hands it over through captured) and compares a picture with it by
// looks alone: both shrunk to 8x8 greys, alike when their greys differ by less than 16 of 255 on average. With no face
// on record, or a picture it can't read, nothing matches.
package club.brivoza.stub.server;

import club.brivoza.stub.server.ApiServer.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class FaceService {
  private final AuthRoutes auth;
  private final Map<Long, int[]> faces = new LinkedHashMap<>();
  /** The certifications, whose avatar badge (头像认证) a new avatar's face decides (set by CertRoutes.register). */
  CertRoutes certs;

  FaceService(AuthRoutes auth) {
    this.auth = auth;
  }

  /** The face the user's real-person verification captured (a picture's bytes). */
  public synchronized void captured(AuthRoutes.User user, byte[] picture) {
    faces.put(user.id, greys(picture));
  }

  /** Whether the picture at this URL (an upload the server keeps) shows the user's captured face. */
  synchronized boolean sameFace(AuthRoutes.User user, String url) {
    int[] face = faces.get(user.id), seen = greys(url == null || auth.oss == null ? null : auth.oss.file(url));
    if (face == null || seen == null) return false;
    int diff = 0;
    for (int i = 0; i < face.length; i++) diff += Math.abs(face[i] - seen[i]);
    return diff < 16 * face.length;
  }

  /** The server's gate before it asks: its refusal while the user has not passed the real-person check, else null. */
  static Response uncertified(AuthRoutes.User user) {
    JsonElement owned = user.profile.get("ownedPermissions");
    boolean real = owned != null && owned.isJsonArray() && owned.getAsJsonArray().contains(new JsonPrimitive("realCert"));
    return real ? null : Response.error(400, "cert.real.none", "请先完成真人识别");
  }

  /** Why the picture at this URL can't take the user's 本人 tag, as the server answers it, or null when it can. */
  Response refusal(AuthRoutes.User user, String url) {
    Response gate = uncertified(user);
    if (gate != null || sameFace(user, url)) return gate;
    return Response.error(400, "image.not.real", "照片与你的真人识别对比不一致");
  }

  private static int[] greys(byte[] picture) {
    try {
      BufferedImage image = picture == null ? null : ImageIO.read(new ByteArrayInputStream(picture));
      if (image == null) return null;
      BufferedImage small = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
      small.getGraphics().drawImage(image.getScaledInstance(8, 8, Image.SCALE_AREA_AVERAGING), 0, 0, null);
      return small.getRaster().getPixels(0, 0, 8, 8, (int[]) null);
    } catch (IOException e) {
      return null;
    }
  }
}
