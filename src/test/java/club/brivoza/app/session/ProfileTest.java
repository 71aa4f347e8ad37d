package club.brivoza.app.session;

import static club.brivoza.app.session.StartScreens.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.ConfigController;
import club.brivoza.app.session.ui.activity.GenderActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.user.ui.activity.MyTagActivity;
import club.brivoza.app.ui.activity.LoginAndRegGuideActivity;
import club.brivoza.app.usercenter.ui.activity.EditRegUserActivity;
import club.brivoza.app.utils.PreferenceUtils;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.zhy.view.flowlayout.TagFlowLayout;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A new account chooses its gender, then completes its profile (PUT /api/user) and lands on the main screen. */
public class ProfileTest extends TestApp {
  private static final String PHONE = "13800000061";

  private AuthRoutes auth;
  private ConfigRoutes config;

  @Before
  public void setUp() throws Exception {
    // a phone starts a new process with no config in memory; here the controller outlives the earlier tests' apps
    Field inMemory = ConfigController.class.getDeclaredField("config");
    inMemory.setAccessible(true);
    inMemory.set(ConfigComponent.getConfigController(), null);
    auth = AuthRoutes.register(server);
    config = ConfigRoutes.register(server);
    UserRoutes.register(server, auth);
  }

  /** Registers through SessionManager as the register screen does (the texted code read back): logged in, profile open. */
  private void registeredJustNow() {
    Object[] done = new Object[1];
    SessionComponent.getSessionManager().sendRegisterCode("+86", PHONE, "captcha", new ApiCallback<CommonResult>() {
      @Override
      public void onSuccess(CommonResult r) {
        done[0] = "sent";
      }
    });
    waitFor("the code", () -> done[0] != null);
    SessionComponent.getSessionManager().register("device", "+86", PHONE, "secret123", auth.lastCode(PHONE),
        new ApiCallback<club.brivoza.app.session.model.result.UserTokenResult>() {
          @Override
          public void onSuccess(club.brivoza.app.session.model.result.UserTokenResult r) {
            done[0] = r;
          }

          @Override
          public void onFailed(APIStatus status) {
            done[0] = status;
          }
        });
    waitFor("the registration", () -> SessionComponent.getSessionManager().isLoggedIn() || done[0] instanceof APIStatus);
  }

  private static Dialog shownDialog() {
    Dialog[] d = new Dialog[1];
    waitFor("a dialog", () -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing());
    return d[0];
  }

  @Test
  public void choosingAGenderAndCompletingTheProfileEndsOnTheMainScreen() {
    registeredJustNow();
    // the log-in guide the registration went through noted this version (the splash shows the intro otherwise)
    PreferenceUtils.putValue("SP_APP_VERSION_NAME", LocationConfig.appVersion);

    WelcomeActivity splash = launch();
    assertEquals(LoginAndRegGuideActivity.class.getName(), next(splash).getComponent().getClassName());
    // as the register screen and the guide send an account without a gender on
    SessionComponent.getNavigator().startGender(splash, true);
    GenderActivity gender = next(splash, GenderActivity.class);
    tap(gender.findViewById(R.id.cl_gender_female_parent));
    tap(gender.findViewById(R.id.ll_gender_next));
    tap(shownDialog().findViewById(com.ch.chui.R.id.custom_dialog_btns_right_bt));

    EditRegUserActivity profile = next(gender, EditRegUserActivity.class);
    tap(profile.findViewById(R.id.tv_birthday));
    Dialog date = shownDialog();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    tap(date.findViewById(R.id.btnRight));
    assertEquals("2000年01月01日", ((TextView) profile.findViewById(R.id.tv_birthday)).getText().toString());

    Dialog before = ShadowDialog.getLatestDialog();
    tap(profile.findViewById(R.id.tv_maleEmotion));
    waitFor("the emotion list", () -> ShadowDialog.getLatestDialog() != before);
    RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_select_list_common_content);
    assertEquals("the emotional states of the config and 取消", config.config.getAsJsonArray("femaleEmotionStatus").size() + 1,
        list.getAdapter().getItemCount());
    waitFor("its rows", () -> {
      if (list.findViewHolderForAdapterPosition(0) == null) {
        // the sheet's list laid out at the screen's width, as its window lays it out on a phone
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
      }
      return list.findViewHolderForAdapterPosition(0) != null;
    });
    tap(list.findViewHolderForAdapterPosition(0).itemView);
    TextView emotion = profile.findViewById(R.id.tv_maleEmotion);
    waitFor("the choice", () -> "单身".equals(emotion.getText().toString()));

    // 我的标签: the config's recommended labels, a page at a time (换一批); the one tapped is saved with the profile
    tap(profile.findViewById(R.id.ll_my_labels));
    MyTagActivity tags = next(profile, MyTagActivity.class);
    TagFlowLayout recommended = tags.findViewById(R.id.sys_labels);
    waitFor("the recommended labels", () -> labels(recommended).contains("温柔"));
    tap(tags.findViewById(R.id.tv_my_tag_change));
    waitFor("the next ones", () -> labels(recommended).contains("独立") && !labels(recommended).contains("温柔"));
    tap(recommended.getChildAt(0));
    assertEquals(List.of("独立"), labels(tags.findViewById(R.id.sel_labels)));
    tap(tags.findViewById(R.id.btn_save));
    shadowOf(profile).receiveResult(tags.getIntent(), Activity.RESULT_OK, shadowOf(tags).getResultIntent());

    // on a slow machine the splash may have routed twice (its timer and the config's answer): only what comes next counts
    while (shadowOf(profile).getNextStartedActivity() != null) {}
    tap(profile.findViewById(R.id.btn_finish));
    assertEquals(MainTabActivity.class.getName(), next(profile).getComponent().getClassName());
    AuthRoutes.User user = auth.user(PHONE);
    assertEquals("finished", user.registerStatus);
    assertEquals("female", user.profile.get("gender").getAsString());
    assertEquals("2000-01-01", user.profile.get("birthday").getAsString());
    assertEquals("single", user.profile.get("emotionStatus").getAsString());
    assertEquals("[\"独立\"]", user.profile.get("labels").toString());
  }

  private static List<String> labels(TagFlowLayout row) {
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < row.getChildCount(); i++)
      shown.add(((TextView) row.getChildAt(i).findViewById(R.id.label_text)).getText().toString());
    return shown;
  }
}
