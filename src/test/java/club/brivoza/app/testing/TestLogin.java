package club.brivoza.app.testing;

import club.brivoza.app.session.SessionCallback;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.session.model.result.UserTokenResult;
import club.brivoza.stub.server.AuthRoutes;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.google.gson.JsonObject;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Logs a user in through the app's own calls: the register code and registration of SessionManager (the code read
 * from the server, as a person reads the text message), the profile finished on the server, then SessionManager.login.
 */
public final class TestLogin {
  public static final String PASSWORD = "secret123";

  private TestLogin() {}

  /** Registers phone, finishes its profile with this gender ("MALE"/"FEMALE", kept as the app sends it: "male"/"female") and logs it in; returns the account. */
  public static AuthRoutes.User loggedIn(AuthRoutes auth, String phone, String gender) {
    Object[] result = new Object[1];
    SessionComponent.getSessionManager().sendRegisterCode("86", phone, "captcha", new ApiCallback<CommonResult>() {
      @Override
      public void onSuccess(CommonResult r) {
        result[0] = "sent";
      }

      @Override
      public void onFailed(APIStatus status) {
        result[0] = status;
      }
    });
    TestApp.waitFor("the register code", () -> result[0] != null);
    if (result[0] instanceof APIStatus) throw new AssertionError("code not sent: " + ((APIStatus) result[0]).getMessage());
    result[0] = null;
    SessionComponent.getSessionManager().register("captcha", "86", phone, PASSWORD, auth.lastCode(phone), callback(result));
    TestApp.waitFor("the registration", () -> result[0] != null);
    AuthRoutes.User user = auth.user(phone);
    if (user == null) throw new AssertionError("not registered: " + result[0]);
    user.registerStatus = "finished";
    user.profile.addProperty("nickName", "u" + phone.substring(phone.length() - 4));
    user.profile.addProperty("gender", gender.toLowerCase());
    result[0] = null;
    SessionComponent.getSessionManager().login("captcha", phone, PASSWORD, "86", callback(result));
    TestApp.waitFor("the log-in", () -> result[0] != null);
    if (!(result[0] instanceof UserTokenResult)) throw new AssertionError("log-in failed: " + result[0]);
    return user;
  }

  private static SessionCallback<UserTokenResult> callback(Object[] result) {
    return new SessionCallback<UserTokenResult>() {
      @Override
      public void onSuccess(UserTokenResult data) {
        result[0] = data;
      }

      @Override
      public void handleOtherFailure(APIStatus status) {
        result[0] = status.getMessage() == null ? "failed " + status.getCode() : status.getMessage();
      }
    };
  }

  private static final HttpClient HTTP = HttpClient.newHttpClient();

  /** A call straight to the server, as another person's own phone (not this app) makes it; token may be null. */
  public static HttpResponse<String> call(String method, String path, String token, JsonObject body) throws Exception {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(TestApp.server.baseUrl() + path)).header("Content-Type", "application/json")
        .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body.toString()));
    if (token != null) b.header("userToken", token);
    HttpResponse<String> r = HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString());
    if (r.statusCode() != 200) throw new AssertionError(path + ": " + r.statusCode() + " " + r.body());
    return r;
  }

  /** The user's session token, as her own phone logs in. */
  public static String token(AuthRoutes.User u) throws Exception {
    JsonObject login = new JsonObject();
    login.addProperty("username", u.phone);
    login.addProperty("password", u.password);
    return com.google.gson.JsonParser.parseString(call("POST", "/api/auth/user/session", null, login).body()).getAsJsonObject().get("token").getAsString();
  }

  /** Another person registers on their own phone (not this app's) and finishes the profile. */
  public static AuthRoutes.User registeredElsewhere(AuthRoutes auth, String phone, String gender, String nickName) throws Exception {
    call("GET", "/api/auth/phone/checkcode?phoneCheckCodeType=REGISTER&areaCode=86&phone=" + phone, null, null);
    JsonObject reg = new JsonObject();
    reg.addProperty("phone", phone);
    reg.addProperty("areaCode", "86");
    reg.addProperty("password", "5f4dcc3b5aa765d61d8327deb882cf99");
    reg.addProperty("checkcode", auth.lastCode(phone));
    call("POST", "/api/auth/user", null, reg);
    AuthRoutes.User u = auth.user(phone);
    u.registerStatus = "finished";
    u.profile.addProperty("nickName", nickName);
    u.profile.addProperty("gender", gender.toLowerCase());
    return u;
  }
}
