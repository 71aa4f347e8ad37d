package club.brivoza.app.usercenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import club.brivoza.app.R;
import club.brivoza.app.club.ui.AvatarPreviewActivity;
import club.brivoza.app.club.ui.fragment.MyFragment;
import club.brivoza.app.moment.ui.activity.post.MomentPostCertActivity;
import club.brivoza.app.pay.ui.activity.PayTypeActivity;
import club.brivoza.app.photo.ui.PhotoProcessActivity2;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.ui.activity.CertPayActivity;
import club.brivoza.app.usercenter.ui.activity.CertCenterActivity;
import club.brivoza.app.usercenter.ui.activity.CertRealActivity;
import club.brivoza.app.usercenter.ui.activity.CertSugarUploadActivity;
import club.brivoza.app.usercenter.ui.activity.CertSugarUploadResultActivity;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.CertRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.MomentRoutes;
import club.brivoza.stub.server.OssRoutes;
import club.brivoza.stub.server.PayRoutes;
import club.brivoza.stub.server.UserCenterRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.yalantis.ucrop.UCropActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The certification centre, opened from the me tab, shows each badge's state as the server holds it. */
public class CertCenterTest extends TestApp {
  private AuthRoutes auth;
  private AuthRoutes.User user;
  private CertRoutes cert;
  private ConfigRoutes config;

  @Before
  public void logIn() {
    auth = AuthRoutes.register(server);
    config = ConfigRoutes.register(server);
    UserRoutes.register(server, auth);
    UserCenterRoutes.register(server, auth);
    cert = CertRoutes.register(server, auth);
    user = TestLogin.loggedIn(auth, "13800000025", "FEMALE");
    cert.report(user);
  }

  private RecyclerView badges;
  private MyFragment me;

  /** The centre, from the me tab (the app started unless it runs). */
  private CertCenterActivity openCentre() {
    if (me == null) {
      me = MeTab.open();
      TextView name = me.getView().findViewById(R.id.tv_my_userName_fromHeader);
      waitFor("the user's name", () -> "u0025".equals(name.getText().toString()));
    }
    MeTab.tap(me.getView().findViewById(R.id.ll_my_cret_center));
    CertCenterActivity centre = next(me.getActivity(), CertCenterActivity.class);
    badges = centre.findViewById(R.id.rv_cert_badge);
    waitFor("the badges", () -> badges.getAdapter().getItemCount() == CertRoutes.BADGES.length
        && badges.getChildCount() == CertRoutes.BADGES.length);
    return centre;
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theCentreShowsTheBadgeUnderReviewAndTheOnesPassed() {
    cert.setResult(user, "faceValue", "pending");
    cert.setResult(user, "realUser", "pass");
    savePng(openCentre(), "cert-centre");
    View faceValue = badges.getChildAt(2);
    assertNotNull(MeTab.shown(faceValue, "颜值认证"));
    // the label sits inside its pill, clear of the rounded ends, in a colour that reads on it
    TextView pending = MeTab.shown(faceValue, "审核中");
    assertTrue(pending.getPaddingLeft() >= pending.getHeight() / 2);
    float text = Color.luminance(pending.getCurrentTextColor());
    float pill = Color.luminance(((GradientDrawable) pending.getBackground()).getColor().getDefaultColor());
    assertTrue((Math.max(text, pill) + 0.05) / (Math.min(text, pill) + 0.05) >= 4.5);
    View realUser = badges.getChildAt(0);
    assertNotNull(MeTab.shown(realUser, "真人识别"));
    assertNull(MeTab.shown(realUser, "审核中"));
    // its small mark sits on the badge's lower corner
    View badge = realUser.findViewById(R.id.iv_cert_badge), mark = realUser.findViewById(R.id.iv_realpersonbadge);
    assertTrue(mark.getLeft() > badge.getLeft() && mark.getLeft() < badge.getRight() && mark.getTop() > badge.getTop() && mark.getTop() < badge.getBottom());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aBadgeAppliedForWithAPhotoGoesUnderReview() throws Exception {
    OssRoutes oss = OssRoutes.register(server, auth);
    cert.setResult(user, "realUser", "pass");
    File photo = MeTab.photoInTheMediaStore("powerv.png");
    CertCenterActivity centre = openCentre();
    tap(badges.getChildAt(5).findViewById(R.id.iv_cert_badge));
    tap(MeTab.inDialog(R.id.dialog_btn_sure));
    CertSugarUploadActivity upload = next(centre, CertSugarUploadActivity.class);
    // under its title, what the badge asks for, as the server's tips say it
    waitFor("the title", () -> MeTab.shown(upload.getWindow().getDecorView(), "大V认证") != null);
    assertNotNull(MeTab.shown(upload.getWindow().getDecorView(), config.tips.get("powerV").getAsString()));
    // the empty cell draws a + over its square
    ImageView add = ((ViewGroup) upload.findViewById(R.id.upload_flow_layout)).getChildAt(0).findViewById(R.id.image);
    Bitmap drawn = drawn(add);
    assertNotEquals(drawn.getPixel(add.getWidth() / 4, add.getHeight() / 4), drawn.getPixel(add.getWidth() / 2, add.getHeight() / 2));
    savePng(upload, "cert-upload");
    tap(add);
    MeTab.pickOnTheAlbumScreen(upload);
    View submit = upload.findViewById(R.id.titlebar_right_tv);
    waitFor("the photo uploaded", submit::isEnabled);
    tap(submit);
    CertSugarUploadResultActivity result = next(upload, CertSugarUploadResultActivity.class);
    assertEquals("pending", cert.result(user, "powerV"));
    assertEquals(1, cert.application(user, "powerV").getAsJsonArray("medias").size());
    // the picture the person ticked on the album's screen
    String url = cert.application(user, "powerV").getAsJsonArray("medias").get(0).getAsJsonObject().get("url").getAsString();
    assertArrayEquals(Files.readAllBytes(photo.toPath()), oss.file(url));
    // the result screen has no 返回 (its back does nothing): 完成 closes it
    assertNull(MeTab.shown(result.getWindow().getDecorView(), "返回"));
    tap(result.findViewById(R.id.btn_cert_result));
    assertTrue(result.isFinishing());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theWealthBadgesPaidWayShowsItsPriceAndLeavesItsOrderUnpaid() {
    PayRoutes pay = PayRoutes.register(server, auth);
    cert.setResult(user, "realUser", "pass");
    CertCenterActivity centre = openCentre();
    tap(badges.getChildAt(3).findViewById(R.id.iv_cert_badge));
    tap(MeTab.inDialog(R.id.layout_cert_wealth));
    CertPayActivity payScreen = next(centre, CertPayActivity.class);
    TextView price = payScreen.findViewById(R.id.tv_pay_num);
    waitFor("the price", () -> "198".equals(price.getText().toString()));
    savePng(payScreen, "cert-pay");
    tap(payScreen.findViewById(R.id.lay_pay));
    PayTypeActivity payType = next(payScreen, PayTypeActivity.class);
    // the pay screen asks the price the badge costs
    assertEquals("￥198.00", ((TextView) payType.findViewById(R.id.pay_price)).getText().toString());
    savePng(payType, "cert-pay-type");
    PayRoutes.Order order = pay.orders(user).get(0);
    assertEquals(301, order.product.productId);
    assertFalse(order.paid);
  }

  /** 颜值 -> 公开认证: the photo picked goes up, 发布 posts it as her moment and puts the badge under review. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aPublicFaceValueCertificationPostsItsMoment() throws Exception {
    OssRoutes oss = OssRoutes.register(server, auth);
    MomentRoutes moments = MomentRoutes.register(server, auth);
    cert.setResult(user, "realUser", "pass");
    cert.setResult(user, "faceReal", "pass");
    File photo = MeTab.photoOnThePhone("face.png");
    CertCenterActivity centre = openCentre();
    tap(badges.getChildAt(2).findViewById(R.id.iv_cert_badge));
    MeTab.tapInPopup("公开认证");
    MomentPostCertActivity post = next(centre, MomentPostCertActivity.class);
    RecyclerView cells = post.findViewById(R.id.rv_moment_post_pics);
    waitFor("the add cell", () -> cells.getChildCount() == 1);
    tap(cells.getChildAt(0));
    MeTab.tapInDialog("选择照片");
    MeTab.pickInAlbum(post, photo);
    waitFor("the photo in its cell", () -> cells.getChildCount() == 2 && ((ImageView) cells.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
    ((EditText) post.findViewById(R.id.moment_desc)).setText("给我投一票");
    assertTrue(post.findViewById(R.id.progress_bar_healthy).getHeight() > 0); // the vote bar drawn
    savePng(post, "cert-public-post");
    tap(post.findViewById(R.id.titlebar_right_tv));
    MeTab.tapInDialog("确认发布"); // one photo: posted all the same
    waitFor("the post screen to close", post::isFinishing);
    assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    MomentRoutes.Moment m = moments.moments().get(0);
    assertEquals("certVote", m.body.get("type").getAsString());
    assertEquals("给我投一票", m.body.get("desc").getAsString());
    assertArrayEquals(Files.readAllBytes(photo.toPath()), oss.file(m.body.getAsJsonArray("pics").get(0).getAsJsonObject().get("url").getAsString()));
    assertEquals("pending", cert.result(user, "faceValue"));
  }

  /** 头像认证 past the real person: a photo as the new avatar, cropped and 上传 (the avatar menu opens on the me tab). */
  private PhotoProcessActivity2 uploadAnAvatar(File picture) {
    CertCenterActivity centre = openCentre();
    tap(badges.getChildAt(1).findViewById(R.id.iv_cert_badge));
    // the main screen, the one of its task, takes the intent to open its avatar menu, and the centre above it closes
    Intent toMain = next(centre);
    Instrumentation in = InstrumentationRegistry.getInstrumentation();
    in.callActivityOnPause(centre);
    in.callActivityOnStop(centre);
    in.callActivityOnDestroy(centre);
    in.callActivityOnNewIntent(me.getActivity(), toMain);
    AvatarPreviewActivity preview = next(me.getActivity(), AvatarPreviewActivity.class);
    tap(preview.findViewById(R.id.preview_btn_album));
    MeTab.pickInAlbum(me.getActivity(), picture);
    PhotoProcessActivity2 process = next(me.getActivity(), PhotoProcessActivity2.class);
    Intent toCrop = next(process);
    UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, toCrop).setup().get();
    waitFor("the picture in the crop", () -> crop.findViewById(R.id.menu_crop) != null);
    crop.findViewById(R.id.menu_crop).performClick();
    waitFor("the crop", crop::isFinishing);
    shadowOf(process).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    tap(process.findViewById(R.id.btn_capture_upload));
    return process;
  }

  /** 头像认证's badge drawn lit, not grey. */
  private boolean avatarBadgeLit() {
    Drawable shown = ((ImageView) badges.getChildAt(1).findViewById(R.id.iv_cert_badge)).getDrawable();
    return shown.getConstantState() == badges.getContext().getDrawable(R.drawable.ic_headcertification_light_55pt).getConstantState();
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void anAvatarOfHerRealPersonFacePassesTheAvatarBadge() throws Exception {
    OssRoutes.register(server, auth);
    cert.setResult(user, "realUser", "pass");
    File face = MeTab.photoOnThePhone("face.png");
    auth.faces.captured(user, Files.readAllBytes(face.toPath())); // by her real-person check, outside the app
    PhotoProcessActivity2 process = uploadAnAvatar(face);
    waitFor("对比通过", () -> "对比通过，成功更换头像".equals(ShadowToast.getTextOfLatestToast()) && process.isFinishing());
    assertEquals("pass", cert.result(user, "faceReal"));
    MeTab.backToMain();
    savePng(openCentre(), "cert-avatar-passed");
    assertTrue(avatarBadgeLit());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void anAvatarOfAnotherFaceWaitsForAPersonsReview() throws Exception {
    OssRoutes.register(server, auth);
    cert.setResult(user, "realUser", "pass");
    File face = MeTab.photoOnThePhone("face.png"), someone = MeTab.photoOnThePhone("someone.png", Color.rgb(30, 40, 60));
    auth.faces.captured(user, Files.readAllBytes(face.toPath()));
    PhotoProcessActivity2 process = uploadAnAvatar(someone);
    MeTab.tapInDialog("人工审核头像");
    waitFor("the avatar screen to close", process::isFinishing);
    MeTab.backToMain();
    openCentre();
    assertNotNull(MeTab.shown(badges.getChildAt(1), "审核中"));
    assertFalse(avatarBadgeLit());
    // a second tap: under review, not another upload
    tap(badges.getChildAt(1).findViewById(R.id.iv_cert_badge));
    View pending = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    waitFor("the dialog laid out", () -> pending.getWidth() > 0);
    assertNotNull(MeTab.shown(pending, "你的头像与面容对比不一致，正在人工审核中。审核通过后即可获得头像认证（12小时内完成）"));
    savePng(pending, "cert-avatar-review");
    cert.setResult(user, "faceReal", "pass"); // the reviewer passes it
    MeTab.backToMain();
    openCentre();
    assertTrue(avatarBadgeLit());
  }

  @Test
  public void realPersonCertificationAsksForAFaceTicketAndEndsUnverified() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    CertCenterActivity centre = openCentre();
    tap(badges.getChildAt(0).findViewById(R.id.iv_cert_badge));
    Dialog guide = ShadowDialog.getLatestDialog();
    assertNotNull(MeTab.shown(guide.getWindow().getDecorView(), "请先完成真人识别哦"));
    tap(MeTab.inDialog(R.id.custom_dialog_btns_right_bt));
    CertRealActivity real = next(centre, CertRealActivity.class);
    waitFor("the verification to end", real::isFinishing);
    assertEquals(Collections.singletonList("realCert"), cert.faceTickets(user));
    assertEquals("none", cert.result(user, "realUser"));
  }

  @Test
  public void aBadgeBeforeRealPersonCertificationLeadsThereFromItsDialog() {
    CertCenterActivity centre = openCentre();
    tap(badges.getChildAt(4).findViewById(R.id.iv_cert_badge));
    Dialog required = ShadowDialog.getLatestDialog();
    assertNotNull(MeTab.shown(required.getWindow().getDecorView(), "请先完成真人识别哦"));
    View answer = required.findViewById(R.id.dialog_btn_sure);
    waitFor("the dialog laid out", () -> answer.getWidth() > 0);
    tap(answer);
    assertEquals(CertRealActivity.class.getName(), next(centre).getComponent().getClassName());
  }
}
