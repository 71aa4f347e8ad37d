package club.brivoza.app.look;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.utils.PreferenceUtils;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.UserRoutes;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LookStartTest extends TestApp {
  static void png(Activity a, String name) {
    waitFor("a moment", () -> true);
    savePng(a, name);
  }

  public static void dlg(Dialog d, String name) {
    View root = d.getWindow().getDecorView();
    Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    File dir = new File("target/screens");
    dir.mkdirs();
    try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  static WelcomeActivity launch() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
  }

  @Test
  public void start() {
    AuthRoutes auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    UserRoutes.register(server, auth);
    WelcomeActivity splash = launch();
    png(splash, "s01-splash");
    Intent i = next(splash);
    Activity guide = Robolectric.buildActivity(club.brivoza.app.ui.activity.LoginAndRegGuideActivity.class, i).setup().get();
    png(guide, "s02-loginguide");
    SessionComponent.getNavigator().startLogin(guide);
    Activity login = next(guide, club.brivoza.app.session.ui.activity.LoginActivity.class);
    png(login, "s03-login");
    login.findViewById(R.id.btn_register).performClick();
    Activity reg = next(login, club.brivoza.app.session.ui.activity.MobileRegisterActivity.class);
    png(reg, "s04-register");
    login.findViewById(R.id.btn_password).performClick();
    Activity find = next(login, club.brivoza.app.session.ui.activity.FindPasswordActivity.class);
    png(find, "s05-findpw");
    login.findViewById(R.id.tv_areaCode).performClick();
    Intent ac = next(login);
    Activity area = Robolectric.buildActivity(classOf(ac), ac).setup().get();
    png(area, "s06-areacode");
  }

  @SuppressWarnings("unchecked")
  static Class<? extends Activity> classOf(Intent i) {
    try {
      return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void guide() {
    ConfigRoutes.register(server);
    PreferenceUtils.putValue("SP_APP_VERSION_NAME", "0.0.1");
    WelcomeActivity splash = launch();
    Intent i = next(splash);
    Activity g = Robolectric.buildActivity(classOf(i), i).setup().get();
    png(g, "s00-guide");
  }

  @Test
  public void gender() {
    AuthRoutes auth = AuthRoutes.register(server);
    ConfigRoutes config = ConfigRoutes.register(server);
    UserRoutes.register(server, auth);
    com.google.gson.JsonArray emotions = new com.google.gson.JsonArray();
    com.google.gson.JsonObject single = new com.google.gson.JsonObject();
    single.addProperty("key", "单身");
    single.addProperty("value", "single");
    emotions.add(single);
    config.config.add("femaleEmotionStatus", emotions);
    Object[] done = new Object[1];
    SessionComponent.getSessionManager().sendRegisterCode("+86", "13800000098", "captcha", new com.ch.base.net.ApiCallback<com.ch.base.net.result.CommonResult>() {
      @Override
      public void onSuccess(com.ch.base.net.result.CommonResult r) {
        done[0] = "sent";
      }
    });
    waitFor("the code", () -> done[0] != null);
    SessionComponent.getSessionManager().register("device", "+86", "13800000098", "secret123", auth.lastCode("13800000098"),
        new com.ch.base.net.ApiCallback<club.brivoza.app.session.model.result.UserTokenResult>() {});
    waitFor("reg", () -> SessionComponent.getSessionManager().isLoggedIn());
    PreferenceUtils.putValue("SP_APP_VERSION_NAME", club.brivoza.app.common.LocationConfig.appVersion);
    WelcomeActivity splash = launch();
    next(splash);
    SessionComponent.getNavigator().startGender(splash, true);
    Activity gender = next(splash, club.brivoza.app.session.ui.activity.GenderActivity.class);
    png(gender, "s07-gender");
    gender.findViewById(R.id.cl_gender_female_parent).performClick();
    gender.findViewById(R.id.ll_gender_next).performClick();
    Dialog d = ShadowDialog.getLatestDialog();
    png(gender, "s07a");
    dlg(d, "s07b-gender-confirm");
    d.findViewById(com.ch.chui.R.id.custom_dialog_btns_right_bt).performClick();
    Activity profile = next(gender, club.brivoza.app.usercenter.ui.activity.EditRegUserActivity.class);
    png(profile, "s08-profile");
    profile.findViewById(R.id.tv_birthday).performClick();
    waitFor("x", () -> true);
    Dialog date = ShadowDialog.getLatestDialog();
    png(profile, "s08a");
    dlg(date, "s09-date");
    date.findViewById(R.id.btnRight).performClick();
    Dialog before = ShadowDialog.getLatestDialog();
    profile.findViewById(R.id.tv_maleEmotion).performClick();
    waitFor("the emotion list", () -> ShadowDialog.getLatestDialog() != before);
    png(profile, "s08b");
    dlg(ShadowDialog.getLatestDialog(), "s10-emotion");
  }
}
