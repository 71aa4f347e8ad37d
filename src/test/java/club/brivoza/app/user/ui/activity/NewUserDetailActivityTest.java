package club.brivoza.app.user.ui.activity;

import static club.brivoza.app.user.ui.activity.UserScreens.openProfile;
import static club.brivoza.app.user.ui.activity.UserScreens.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.ImRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.airbnb.lottie.LottieAnimationView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J11: a logged-in user views another user's profile, likes her, asks to see a hidden profile, blocks and reports. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewUserDetailActivityTest extends TestApp {
  private UserRoutes users;
  private AuthRoutes.User her;
  private AuthRoutes.User me;

  @Before
  public void twoUsers() {
    AuthRoutes auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    users = UserRoutes.register(server, auth);
    ImRoutes.register(server);
    her = TestLogin.loggedIn(auth, "13800000021", "FEMALE");
    me = TestLogin.loggedIn(auth, "13800000022", "MALE");
  }

  private static NewUserDetailActivity loaded(NewUserDetailActivity page) {
    View content = page.findViewById(R.id.scroll_view);
    until("the profile", () -> content.getVisibility() == View.VISIBLE);
    return page;
  }

  private static void until(String what, BooleanSupplier done) {
    UserScreens.until(server, what, done);
  }

  @Test
  public void theProfileShowsHerNameAndPhotosAndTheHeartLikesHer() throws Exception {
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "her.png");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    users.addPhoto(her, photo.getPath(), 0);
    NewUserDetailActivity page = loaded(openProfile(her));
    assertEquals("u0021", ((TextView) page.findViewById(R.id.user_nickname)).getText().toString());
    RecyclerView album = page.findViewById(R.id.rv_user_album);
    assertEquals(View.VISIBLE, album.getVisibility());
    assertEquals(View.GONE, page.findViewById(R.id.ly_noimg).getVisibility());
    waitFor("her photo in the album", () -> album.getChildCount() == 1
        && ((ImageView) album.getChildAt(0).findViewById(R.id.iv_album_image)).getDrawable() instanceof BitmapDrawable);

    savePng(page, "profile");
    // the title bar that fades in over the top ends above the bottom bar's buttons
    assertTrue(page.findViewById(R.id.ll_bar).getBottom() <= page.findViewById(R.id.card_user_logout).getTop());
    tap(page.findViewById(R.id.btn_new_ins));
    until("the like on the server", () -> users.isInterested(me, her));
  }

  @Test
  public void aHiddenProfileShowsOnlyTheApplyCardAndTheButtonSendsTheRequest() {
    her.profile.addProperty("viewPrivacy", true);
    NewUserDetailActivity page = loaded(openProfile(her));
    assertEquals(View.GONE, page.findViewById(R.id.card_user_album).getVisibility());
    assertEquals("她设置了限制，查看资料需要请求她的同意",
        ((TextView) page.findViewById(R.id.user_detail_apply_tips)).getText().toString());

    savePng(page, "profile-hidden");
    tap(page.findViewById(R.id.user_detail_apply_btn));
    until("the request on the server", () -> Integer.valueOf(0).equals(users.applyState(me, her)));
    // the button's animation plays to its end, where the bar stays: on this visit and on the next
    playedToItsEnd(page.findViewById(R.id.user_detail_apply_btn), page.findViewById(R.id.user_detail_apply_lottie));
    savePng(page, "profile-applied");
    NewUserDetailActivity again = loaded(openProfile(her));
    playedToItsEnd(again.findViewById(R.id.user_detail_apply_btn), again.findViewById(R.id.user_detail_apply_lottie));
  }

  /** The button's animation has played and the bar shows its last frame: the placeholder's grey shape over the bar. */
  private static void playedToItsEnd(View bar, LottieAnimationView animation) {
    until("the animation's end", () -> animation.getComposition() != null && !animation.isAnimating()
        && middle(bar) == Color.parseColor("#b0b0c8"));
  }

  /** The colour a person sees in the middle of v. */
  private static int middle(View v) {
    if (v.getWidth() == 0 || v.getHeight() == 0) return Color.TRANSPARENT;
    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
  }

  @Test
  public void herEmptyAlbumsButtonBegsForHerPhotosAndEndsOnItsAnimation() {
    NewUserDetailActivity page = loaded(openProfile(her));
    assertEquals(View.VISIBLE, page.findViewById(R.id.ly_noimg).getVisibility());
    tap(page.findViewById(R.id.album_btn_beg_layout));
    tapInDialog("知道了");
    until("the request on the server", () -> server.requests().contains("POST /api/user/beg-truth/" + her.id));
    playedToItsEnd(page.findViewById(R.id.album_btn_beg_layout), page.findViewById(R.id.album_btn_beg_lottie));
    assertEquals(View.GONE, page.findViewById(R.id.album_btn_beg_icon).getVisibility());
    savePng(page, "profile-begged");
    NewUserDetailActivity again = loaded(openProfile(her));
    playedToItsEnd(again.findViewById(R.id.album_btn_beg_layout), again.findViewById(R.id.album_btn_beg_lottie));
  }

  @Test
  public void theMenuBlocksHerAfterTheConfirmation() {
    NewUserDetailActivity page = loaded(openProfile(her));
    tap(page.findViewById(R.id.ll_user_complaint));
    tapInDialog("加入黑名单");
    tapInDialog("确定");
    until("the block on the server", () -> users.isBlocked(me, her));
  }

  @Test
  public void theMenuReportsHerOnTheComplaintScreen() {
    NewUserDetailActivity page = loaded(openProfile(her));
    tap(page.findViewById(R.id.ll_user_complaint));
    tapInDialog("举报");
    ComplaintsActivity complaint = next(page, ComplaintsActivity.class);
    RadioGroup reasons = complaint.findViewById(R.id.rg_complaints);
    until("the reasons", () -> reasons.getChildCount() > 0);
    tap(reasons.getChildAt(0));
    ((EditText) complaint.findViewById(R.id.et_complaints_description)).setText("骚扰");
    tap(complaint.findViewById(R.id.titlebar_right_tv));
    until("the complaint on the server", () -> users.complaints().size() == 1);
  }

  @Test
  public void aFrozenUserShowsTheFrozenPageAndADeletedOneTheLoggedOutPage() {
    her.userStatus = "forzen";
    NewUserDetailActivity page = openProfile(her);
    TextView tips = page.findViewById(R.id.tv_logout_info_tips);
    until("the frozen page", () -> "此用户已被冻结".contentEquals(tips.getText()));
    assertEquals(View.VISIBLE, page.findViewById(R.id.ll_logout_user).getVisibility());
    savePng(page, "profile-frozen");

    her.userStatus = "normal";
    her.logout = true;
    NewUserDetailActivity again = openProfile(her);
    View logout = again.findViewById(R.id.ll_logout_user);
    until("the logged-out page", () -> logout.getVisibility() == View.VISIBLE);
    assertTrue(again.findViewById(R.id.scroll_view).getVisibility() != View.VISIBLE);
  }
}
