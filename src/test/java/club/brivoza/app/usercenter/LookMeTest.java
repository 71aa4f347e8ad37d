package club.brivoza.app.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import club.brivoza.app.R;
import club.brivoza.app.club.ui.fragment.MyFragment;
import club.brivoza.app.look.LookStartTest;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.usercenter.ui.activity.MySweetActivity;
import club.brivoza.stub.server.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LookMeTest extends TestApp {
  @SuppressWarnings("unchecked")
  static Activity open(Activity from, String name) {
    Intent i = next(from);
    try {
      Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
      waitFor("load", () -> true);
      for (int k = 0; k < 20; k++) waitFor("x", () -> true);
      savePng(a, name);
      return a;
    } catch (Throwable e) {
      System.err.println("LOOK " + name + ": " + e);
      e.printStackTrace();
      return null;
    }
  }

  static void dlg(String name) {
    Dialog d = ShadowDialog.getLatestDialog();
    if (d != null) LookStartTest.dlg(d, name);
  }

  static void click(Activity a, int id) {
    View v = a.findViewById(id);
    if (v == null) System.err.println("LOOK no view " + a.getResources().getResourceEntryName(id));
    else v.performClick();
  }

  @Test
  public void me() {
    AuthRoutes auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    UserRoutes.register(server, auth);
    UserCenterRoutes.register(server, auth);
    CertRoutes cert = CertRoutes.register(server, auth);
    SettingRoutes.register(server, auth);
    PayRoutes pay = PayRoutes.register(server, auth);
    AuthRoutes.User user = TestLogin.loggedIn(auth, "13800000077", System.getProperty("look.gender", "FEMALE"));
    cert.report(user);
    pay.creditWallet(user, 1234, "礼物收入");
    MyFragment me = MeTab.open();
    waitFor("name", () -> "u0077".equals(((android.widget.TextView) me.getView().findViewById(R.id.tv_my_userName_fromHeader)).getText().toString()));
    Activity main = me.getActivity();
    savePng(main, "m01-me");
    me.getView().findViewById(R.id.nsv_my_content).scrollTo(0, 400);
    waitFor("x", () -> true);
    savePng(main, "m01b-me-scrolled");
    me.getView().findViewById(R.id.nsv_my_content).scrollTo(0, 2000);
    waitFor("x", () -> true);
    savePng(main, "m01c-me-bottom");
    String only = System.getProperty("look.only", "");
    int[] ids = {R.id.ll_my_setting, R.id.ll_my_cret_center, R.id.ll_my_wallet, R.id.ll_my_myb, R.id.ll_my_sweet,
        R.id.ll_my_interested, R.id.ll_my_handsup, R.id.fl_my_wish, R.id.ll_editInfo_fromHeader, R.id.fl_my_moment,
        R.id.ll_setting_chat_setting, R.id.ll_my_backlist, R.id.iv_my_user_icon};
    for (int id : ids) {
      String n = main.getResources().getResourceEntryName(id);
      if (!only.isEmpty() && !only.contains(n)) continue;
      try {
        me.getView().findViewById(id).performClick();
        Activity a = open(main, "m-" + n);
        if (a != null && n.equals("ll_my_setting")) settings(a);
      } catch (Throwable e) {
        System.err.println("LOOK " + n + ": " + e);
        e.printStackTrace();
      }
    }
  }

  @Test
  public void male() {
    AuthRoutes auth = AuthRoutes.register(server);
    ConfigRoutes config = ConfigRoutes.register(server);
    com.google.gson.JsonArray regions = new com.google.gson.JsonArray();
    for (String p : new String[] {"北京", "广东", "浙江"}) {
      com.google.gson.JsonObject r = new com.google.gson.JsonObject();
      r.addProperty("id", p.hashCode() % 100);
      r.addProperty("name", p);
      com.google.gson.JsonArray sub = new com.google.gson.JsonArray();
      for (String c : new String[] {p + "一", p + "二"}) {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("id", c.hashCode() % 1000);
        o.addProperty("name", c);
        sub.add(o);
      }
      r.add("sub", sub);
      regions.add(r);
    }
    config.config.add("domain", regions);
    com.google.gson.JsonArray emotions = new com.google.gson.JsonArray();
    com.google.gson.JsonObject single = new com.google.gson.JsonObject();
    single.addProperty("key", "单身");
    single.addProperty("value", "single");
    emotions.add(single);
    config.config.add("maleEmotionStatus", emotions);
    config.config.add("femaleEmotionStatus", emotions);
    UserRoutes.register(server, auth);
    UserCenterRoutes.register(server, auth);
    TestLogin.loggedIn(auth, "13800000078", "MALE");
    MyFragment me = MeTab.open();
    waitFor("name", () -> "u0078".equals(((android.widget.TextView) me.getView().findViewById(R.id.tv_my_userName_fromHeader)).getText().toString()));
    Activity main = me.getActivity();
    main.startActivity(new Intent(main, club.brivoza.app.user.ui.activity.MaleUserActivity.class));
    Activity male = open(main, "u-male-user");
    male.findViewById(R.id.tv_city).performClick();
    for (int k = 0; k < 10; k++) waitFor("x", () -> true);
    ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_parent)).getChildAt(1);
    { android.widget.ListView l = (android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_parent); l.performItemClick(l.getChildAt(1), 1, 1); }
    for (int k = 0; k < 10; k++) waitFor("x", () -> true);
    savePng(male, "u-male-user-b");
    dlg("u-region");
    me.getView().findViewById(R.id.tv_my_userName_fromHeader).performClick();
    Activity edit = open(main, "u-edit-user");
    edit.findViewById(R.id.cr_user_info_header).performClick();
    open(edit, "u-edit-base");
    me.getView().findViewById(R.id.iv_my_user_icon).performClick();
    open(main, "u-avatar-preview");
    main.startActivity(new Intent(main, MySweetActivity.class));
    open(main, "u-my-sweet");
  }

  void settings(Activity s) {
    int[] ids = {R.id.frame_setting_account_and_binding, R.id.frame_setting_notify, R.id.frame_setting_privacy_setting,
        R.id.frame_setting_chat_setting, R.id.frame_setting_black, R.id.frame_setting_faceback, R.id.frame_setting_secret, R.id.frame_setting_about, R.id.frame_setting_standard};
    for (int id : ids) {
      String n = s.getResources().getResourceEntryName(id);
      try {
        s.findViewById(id).performClick();
        Activity a = open(s, "ms-" + n);
        if (a != null && id == R.id.frame_setting_account_and_binding) {
          a.findViewById(R.id.bind_reg_change_phone).performClick();
          open(a, "ms-change-phone");
        }
        if (a != null && id == R.id.frame_setting_notify) {
          a.findViewById(R.id.btn_msg_setting_guide).performClick();
          open(a, "ms-bg-tips");
        }
      } catch (Throwable e) {
        System.err.println("LOOK " + n + ": " + e);
      }
    }
  }
}
