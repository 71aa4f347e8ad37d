package club.brivoza.app.user.ui.activity;

import static club.brivoza.app.user.ui.activity.UserScreens.openProfile;
import static club.brivoza.app.user.ui.activity.UserScreens.tapOn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import club.brivoza.app.R;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.ui.fragment.RemarkLabelFragment;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.google.gson.JsonObject;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;

/** A remark name, a description and a label for a user from her profile, and a label renamed from the label list. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemarkActivitiesTest extends TestApp {
  private UserRoutes users;
  private AuthRoutes.User her;
  private AuthRoutes.User me;

  @Before
  public void twoUsers() {
    AuthRoutes auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    users = UserRoutes.register(server, auth);
    her = TestLogin.loggedIn(auth, "13800000041", "FEMALE");
    me = TestLogin.loggedIn(auth, "13800000042", "MALE");
  }

  private static void until(String what, BooleanSupplier done) {
    UserScreens.until(server, what, done);
  }

  @Test
  public void herProfileSetsARemarkNameAndADescription() {
    NewUserDetailActivity profile = openProfile(her);
    View content = profile.findViewById(R.id.scroll_view);
    until("the profile", () -> content.getVisibility() == View.VISIBLE);
    UserScreens.scrollAndTap(profile.findViewById(R.id.rl_edit_remarks_name));
    EditRemarksNameActivity edit = next(profile, EditRemarksNameActivity.class);
    EditText name = edit.findViewById(R.id.et_edit_remarks_name);
    until("her name in the field", () -> "u0041".contentEquals(name.getText()));
    name.setText("小王");
    ((EditText) edit.findViewById(R.id.et_edit_remarks_name_description)).setText("大学同学");
    savePng(edit, "remark-name");

    // a new label on her, from the labels row
    tap(edit.findViewById(R.id.rl_edit_remarks_name_tag));
    SetRemarkLabelActivity labels = next(edit, SetRemarkLabelActivity.class);
    EditText newLabel = labels.findViewById(R.id.et_label);
    newLabel.setText("同学");
    newLabel.onEditorAction(EditorInfo.IME_ACTION_DONE);
    // the new label stands among hers, laid out before the field
    View[] chip = new View[1];
    until("the new label among hers", () -> (chip[0] = UserScreens.find(labels.getWindow().getDecorView(), "同学")) != null && chip[0].getWidth() > 0);
    savePng(labels, "remark-labels");
    tap(labels.findViewById(R.id.titlebar_right_tv));
    until("the label", labels::isFinishing);
    assertEquals("[同学]", users.labelNames(me).toString());

    tap(edit.findViewById(R.id.titlebar_right_tv));
    until("the remark", edit::isFinishing);
    JsonObject memo = users.memo(me, her);
    assertEquals("小王", memo.get("memoName").getAsString());
    assertEquals("大学同学", memo.get("desc").getAsString());
  }

  @Test
  public void aLabelFromTheListIsRenamed() {
    users.setLabels(me, her, "同事");
    UserScreens.openTheApp();
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RemarkLabelFragment()).commitNow();
    until("the label list", () -> UserScreens.find(host.getWindow().getDecorView(), "同事(1)") != null);
    tapOn(host, "同事(1)");
    RemarkLabelManageActivity manage = next(host, RemarkLabelManageActivity.class);
    EditText labelName = manage.findViewById(R.id.et_remark_label_manage_header_label_name);
    assertEquals("同事", labelName.getText().toString());

    labelName.setText("老同事");
    savePng(manage, "remark-label-manage");
    tap(manage.findViewById(R.id.titlebar_left_tv));
    until("the rename", manage::isFinishing);
    assertEquals("[老同事]", users.labelNames(me).toString());
  }
}
