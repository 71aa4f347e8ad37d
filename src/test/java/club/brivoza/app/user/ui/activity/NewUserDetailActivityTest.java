package club.brivoza.app.user.ui.activity;

import static club.brivoza.app.user.ui.activity.UserScreens.openProfile;
import static club.brivoza.app.user.ui.activity.UserScreens.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.common.ui.activity.UserPhotoGalleryActivity;
import club.brivoza.app.moment.MomentPostTest;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.ui.activity.MomentDetailActivity;
import club.brivoza.app.moment.ui.activity.UserMomentListActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ChatRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.ImRoutes;
import club.brivoza.stub.server.MomentRoutes;
import club.brivoza.stub.server.OssRoutes;
import club.brivoza.stub.server.UserCenterRoutes;
import club.brivoza.stub.server.UserRoutes;
import club.brivoza.stub.server.WishRoutes;
import com.airbnb.lottie.LottieAnimationView;
import club.brivoza.app.nim.NimComponents;
import com.ch.base.net.APIStatus;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A logged-in user views another user's profile, likes her, asks to see a hidden profile, blocks and reports. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewUserDetailActivityTest extends TestApp {
  private UserRoutes users;
  private MomentRoutes moments;
  private UserCenterRoutes albums;
  private AuthRoutes.User her;
  private AuthRoutes.User me;
  private ImRoutes im;
  private AuthRoutes auth;

  @Before
  public void twoUsers() {
    auth = AuthRoutes.register(server);
    OssRoutes.register(server, auth);
    ConfigRoutes.register(server);
    users = UserRoutes.register(server, auth);
    im = ImRoutes.register(server);
    ChatRoutes.register(server, auth, im, users);
    moments = MomentRoutes.register(server, auth);
    albums = UserCenterRoutes.register(server, auth);
    her = TestLogin.loggedIn(auth, "13800000021", "FEMALE");
    me = TestLogin.loggedIn(auth, "13800000022", "MALE");
  }

  @After
  public void imLogOut() {
    // the IM session lives in the SDK stand-in, which outlives the test's app
    NIMClient.getService(AuthService.class).logout();
  }

  private static NewUserDetailActivity loaded(NewUserDetailActivity page) {
    View content = page.findViewById(R.id.scroll_view);
    until("the profile", () -> content.getVisibility() == View.VISIBLE);
    return page;
  }

  private static void until(String what, BooleanSupplier done) {
    UserScreens.until(server, what, done);
  }

  /** A picture on her phone. */
  private static String picture(String name) throws Exception {
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.rgb(120, 160, 220));
    try (FileOutputStream out = new FileOutputStream(photo)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return photo.getPath();
  }

  @Test
  public void theProfileShowsHerNameAndPhotosAndTheHeartLikesHer() throws Exception {
    users.addPhoto(her, picture("her.png"), 0);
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
    // at the limit the heart offers the interests I have been least in touch with
    users.interestLimit = 0;
    tap(page.findViewById(R.id.btn_new_ins));
    tapInDialog("查看最久没联系的感兴趣对象");
    next(page, ForgottenPersonActivity.class);
    users.interestLimit = 1;
    tap(page.findViewById(R.id.btn_new_ins));
    until("the like on the server", () -> users.isInterested(me, her));
  }

  /** What her own phone does: logs in (the session's token) and posts a moment with one picture. */
  private String postsFromHerPhone(String desc) throws Exception {
    String token = TestLogin.token(her);
    JsonObject moment = new JsonObject(), pic = new JsonObject();
    moment.addProperty("desc", desc);
    moment.addProperty("momentType", "pics");
    pic.addProperty("url", picture(desc + ".png"));
    moment.add("pics", new JsonArray());
    moment.getAsJsonArray("pics").add(pic);
    TestLogin.call("POST", "/api/moment", token, moment);
    return token;
  }

  @Test
  public void herMomentsRowShowsTheirPicturesAndOpensHerListNewestFirst() throws Exception {
    postsFromHerPhone("去年的海边");
    String token = postsFromHerPhone("今天的晚霞");
    NewUserDetailActivity page = loaded(openProfile(her));
    ImageView latest = page.findViewById(R.id.ivThumb1);
    until("her moments' pictures in the row", () -> latest.getDrawable() instanceof BitmapDrawable
        && page.findViewById(R.id.layThumb2).getVisibility() == View.VISIBLE);
    UserScreens.scrollAndTap(page.findViewById(R.id.ll_my_moment));
    savePng(page, "profile-moments");
    UserMomentListActivity list = next(page, UserMomentListActivity.class);
    RecyclerView rows = list.findViewById(R.id.rv_moment_all_list);
    until("her moments, the newest first", () -> rows.getChildCount() == 2
        && UserScreens.find(rows.getChildAt(0), "今天的晚霞") != null && UserScreens.find(rows.getChildAt(1), "去年的海边") != null);
    savePng(list, "her-moments");
    tap(rows.getChildAt(0));
    MomentDetailActivity detail = next(list, MomentDetailActivity.class);
    until("the moment's detail", () -> UserScreens.find(detail.getWindow().getDecorView(), "今天的晚霞") != null);
    // she deleted the older one meanwhile: its row opens to 该显摆不存在
    TestLogin.call("DELETE", "/api/moment/" + moments.moments().get(0).id, token, null);
    tap(rows.getChildAt(1));
    MomentDetailActivity gone = next(list, MomentDetailActivity.class);
    until("该显摆不存在", () -> UserScreens.find(gone.getWindow().getDecorView(), "该显摆不存在") != null);
    View tip = UserScreens.find(gone.getWindow().getDecorView(), "该显摆不存在"), row = (View) tip.getParent();
    assertEquals(row.getWidth() / 2, (tip.getLeft() + tip.getRight()) / 2, 1); // centred, not flush on the left
    savePng(gone, "moment-deleted");
  }

  /** Her 显摆 with none posted: her list says so, not my own empty list's 你还没有发过显摆 and 发显摆. */
  @Test
  public void herEmptyMomentListSaysSheHasPostedNone() {
    NewUserDetailActivity page = loaded(openProfile(her));
    UserScreens.scrollAndTap(page.findViewById(R.id.ll_my_moment));
    UserMomentListActivity list = next(page, UserMomentListActivity.class);
    View screen = list.getWindow().getDecorView();
    until("her empty list's words", () -> UserScreens.find(screen, "这位女士很低调，还没显摆过什么") != null);
    assertEquals(null, UserScreens.find(screen, "你还没有发过显摆"));
    savePng(list, "her-moments-empty");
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
    // the whole bar shows, above 感兴趣 and 私聊
    View bar = page.findViewById(R.id.user_detail_apply_btn);
    Rect shown = new Rect();
    assertTrue(bar.getGlobalVisibleRect(shown) && shown.height() == bar.getHeight());
    NewUserDetailActivity again = loaded(openProfile(her));
    playedToItsEnd(again.findViewById(R.id.user_detail_apply_btn), again.findViewById(R.id.user_detail_apply_lottie));
  }

  /** The button's animation has played and the bar shows its last frame: the placeholder's grey shape with its word. */
  private static void playedToItsEnd(View bar, LottieAnimationView animation) {
    until("the animation's end", () -> {
      int[] row = middleRow(bar);
      return animation.getComposition() != null && !animation.isAnimating() && row.length > 2
          && row[2] == Color.parseColor("#b0b0c8") && Arrays.stream(row).anyMatch(c -> Color.red(c) < 0x80);
    });
  }

  /** The colours a person sees across the middle of v. */
  private static int[] middleRow(View v) {
    if (v.getWidth() == 0 || v.getHeight() == 0) return new int[0];
    Bitmap b = drawn(v);
    int[] row = new int[v.getWidth()];
    b.getPixels(row, 0, v.getWidth(), 0, v.getHeight() / 2, v.getWidth(), 1);
    return row;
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

  /** Her profile's first album photo, tapped: her gallery. */
  private static UserPhotoGalleryActivity herGallery(NewUserDetailActivity page) {
    RecyclerView album = page.findViewById(R.id.rv_user_album);
    until("her photo in the album", () -> album.getChildCount() == 1);
    UserScreens.scrollAndTap(album.getChildAt(0));
    return next(page, UserPhotoGalleryActivity.class);
  }

  /** Her burn photo (阅后即焚): blurred until I hold it, then shown once and burnt for me, whose 再看一下 asks her. */
  @Test
  public void herBurnPhotoShowsOnceWhileHeldThenIsBurntForMeAndICanAskToSeeItAgain() throws Exception {
    String url = uploaded(EnumUploadAliyunType.PHOTO, new File(picture("burn.png")));
    String id = albums.addPhoto(her, url, true);
    NewUserDetailActivity profile = loaded(openProfile(her));
    UserPhotoGalleryActivity gallery = herGallery(profile);
    ImageView photo = gallery.findViewById(R.id.iv_image);
    until("the blurred photo", () -> photo.isShown() && photo.getDrawable() != null);
    savePng(gallery, "her-burn-photo");
    photo.performLongClick();
    until("burnt for me on the server", () -> users.burntFor(id).contains(me.id));
    View held = gallery.findViewById(R.id.ll_org_image);
    until("the photo shown", () -> held.getVisibility() == View.VISIBLE
        && drawn(held).getPixel(held.getWidth() / 2, held.getHeight() / 2) == Color.rgb(120, 160, 220));
    savePng(gallery, "her-burn-photo-held");
    until("the photo to burn", () -> held.getVisibility() == View.GONE);
    // back on her profile the photo shows 已焚毁, no longer offered as 阅后即焚
    gallery.onBackPressed();
    View album = profile.findViewById(R.id.rv_user_album);
    until("已焚毁 on her profile", () -> UserScreens.find(album, "已焚毁") != null && UserScreens.find(album, "阅后即焚") == null);
    savePng(profile, "her-profile-burnt");

    UserPhotoGalleryActivity burnt = herGallery(loaded(openProfile(her)));
    TextView again = burnt.findViewById(R.id.gallery_view_again);
    until("再看一下", again::isShown);
    savePng(burnt, "her-burn-photo-burnt");
    tap(again);
    until("已请求", () -> "已请求".contentEquals(again.getText()));
    assertTrue(users.askedAgain(id, me));
  }

  /** Held before my reloaded profile (with my viewing time) comes back, her burn photo still shows, then burns. */
  @Test
  public void herBurnPhotoHeldBeforeMyProfileReloadsStillBurns() throws Exception {
    String id = albums.addPhoto(her, uploaded(EnumUploadAliyunType.PHOTO, new File(picture("burn.png"))), true);
    NewUserDetailActivity profile = loaded(openProfile(her));
    synchronized (moments) { // my profile's moment counts, and so the gallery's reload of it, wait
      UserPhotoGalleryActivity gallery = herGallery(profile);
      ImageView photo = gallery.findViewById(R.id.iv_image);
      until("the blurred photo", () -> photo.isShown() && photo.getDrawable() != null);
      photo.performLongClick();
      until("burnt for me on the server", () -> users.burntFor(id).contains(me.id));
      View held = gallery.findViewById(R.id.ll_org_image);
      until("the photo shown", () -> held.getVisibility() == View.VISIBLE);
      until("the photo to burn", () -> held.getVisibility() == View.GONE);
    }
  }

  /** Blocked, her profile no longer shows the wish she shows there (立即显示在我的主页). */
  @Test
  public void theMenuBlocksHerAfterTheConfirmation() throws Exception {
    WishRoutes.register(server, auth);
    JsonObject wish = new JsonObject();
    wish.addProperty("wish", "周末去看海");
    wish.addProperty("wishInDetail", true);
    TestLogin.call("POST", "/api/wish/remake", TestLogin.token(her), wish);
    NewUserDetailActivity page = loaded(openProfile(her));
    assertTrue(page.findViewById(R.id.lay_wish).isShown());
    tap(page.findViewById(R.id.ll_user_complaint));
    tapInDialog("加入黑名单");
    tapInDialog("确定");
    until("the block on the server", () -> users.isBlocked(me, her));
    NewUserDetailActivity again = loaded(openProfile(her));
    assertEquals(View.GONE, again.findViewById(R.id.lay_wish).getVisibility());
  }

  @Test
  public void theMenuReportsHerOnTheComplaintScreen() throws Exception {
    NewUserDetailActivity page = loaded(openProfile(her));
    tap(page.findViewById(R.id.ll_user_complaint));
    tapInDialog("举报");
    ComplaintsActivity complaint = next(page, ComplaintsActivity.class);
    RadioGroup reasons = complaint.findViewById(R.id.rg_complaints);
    until("the reasons", () -> reasons.getChildCount() > 0);
    tap(reasons.getChildAt(0));
    ((EditText) complaint.findViewById(R.id.et_complaints_description)).setText("骚扰");
    // 图片证据: the add tile opens the album; the picture picked goes up and shows as a tile beside it, with its 删除
    ViewGroup proofs = complaint.findViewById(R.id.fl_complaints_image);
    UserScreens.scrollAndTap(proofs.getChildAt(0).findViewById(R.id.image));
    MomentPostTest.pickInAlbum(complaint, picture("proof.png"), null);
    until("the picture's tile", () -> proofs.getChildCount() == 2
        && ((ImageView) proofs.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
    View tile = proofs.getChildAt(0);
    assertEquals(proofs.getChildAt(1).getHeight(), tile.getHeight());
    assertEquals(tile.getWidth(), tile.getHeight());
    assertShows(tile.findViewById(R.id.image_delete));
    savePng(complaint, "complaint-proof");
    tap(complaint.findViewById(R.id.titlebar_right_tv));
    until("the complaint on the server", () -> users.complaints().size() == 1);
    assertEquals(1, users.complaints().get(0).getAsJsonArray("images").size());
    // the confirmation: its title, its message and the one button that closes the screen
    until("the confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title_tv) != null);
    Dialog done = ShadowDialog.getLatestDialog();
    assertEquals("感谢你的举报，我们会认真核实情况，维护SUGAR的社交环境。",
        ((TextView) done.findViewById(R.id.dialog_simple_text_tv)).getText().toString());
    assertEquals("举报已提交", ((TextView) done.findViewById(R.id.custom_dialog_title_tv)).getText().toString());
    tapInDialog("知道了");
    assertTrue(complaint.isFinishing());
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

  /** She and I are interested in each other: 私聊 opens our chat with its tip, and she is sent 相互感兴趣. */
  @Test
  public void aChatWithHerWhenWeLikeEachOtherCarriesTheMutualInterestTips() throws Exception {
    TestLogin.call("POST", "/api/user/interest/" + her.id, TestLogin.token(me), new JsonObject());
    TestLogin.call("POST", "/api/user/interest/" + me.id, TestLogin.token(her), new JsonObject());
    until("the IM log-in", () -> String.valueOf(me.id).equals(NimUIKit.getAccount()));
    NewUserDetailActivity page = loaded(openProfile(her));
    tap(page.findViewById(R.id.btn_new_chat));
    P2PMessageActivity chat = next(page, P2PMessageActivity.class);
    until("the tip sent to her", () -> im.messages().stream().anyMatch(m -> String.valueOf(her.id).equals(m.get("to").getAsString())
        && m.has("content") && "相互感兴趣".equals(m.get("content").getAsString())));
    until("my chat's tip", () -> UserScreens.find(chat.getWindow().getDecorView(), "由于 对方已向你点赞，相互感兴趣") != null);
    savePng(chat, "chat-mutual-interest");
  }

  /** A chat refused for labels: 完善我的标签, a label picked and saved, and the server keeps it as mine. */
  @Test
  public void aChatRefusedForLabelsSavesTheLabelsIPick() {
    NewUserDetailActivity page = loaded(openProfile(her));
    // the answer the server gives her 私聊 when my labels match too few of those she wants
    NimComponents.getNimController().showChatPermissionDialog(page,
        new APIStatus(400, "").message("对方要求个人标签与她的择偶标签匹配率最少60%", "user.chat.no.permission.match.degree"), true, false);
    tapInDialog("完善我的标签");
    MyTagActivity tags = next(page, MyTagActivity.class);
    TagFlowLayout offered = tags.findViewById(R.id.sys_labels);
    until("the labels offered", () -> UserScreens.find(offered, "健身") != null);
    View label = UserScreens.find(offered, "健身");
    while (label.getParent() != offered) label = (View) label.getParent();
    tap(label);
    tap(tags.findViewById(R.id.btn_save));
    until("my labels saved", () -> me.profile.has("labels") && me.profile.get("labels").toString().contains("健身"));
    until("the screen closed", tags::isFinishing);
  }
}
