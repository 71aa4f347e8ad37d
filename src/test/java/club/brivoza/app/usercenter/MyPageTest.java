package club.brivoza.app.usercenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import club.brivoza.app.R;
import club.brivoza.app.club.ui.AvatarPreviewActivity;
import club.brivoza.app.club.ui.fragment.MyFragment;
import club.brivoza.app.config.model.entity.SConfigTemplateVO;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.ui.activity.MyMomentListActivity;
import club.brivoza.app.moment.ui.activity.post.MomentPostPhotoActivity;
import club.brivoza.app.pay.ui.activity.PayTypeActivity;
import club.brivoza.app.pay.ui.activity.SugarCenterActivity;
import club.brivoza.app.photo.ui.MyPhotoGalleryActivity;
import club.brivoza.app.photo.ui.PhotoProcessActivity2;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.ui.activity.BegTruthListActivity;
import club.brivoza.app.user.ui.activity.InterestMainActivity;
import club.brivoza.app.usercenter.model.entity.UserSchool;
import club.brivoza.app.usercenter.ui.activity.CertRealSuccessActivity;
import club.brivoza.app.usercenter.ui.activity.EditUserActivity;
import club.brivoza.app.usercenter.ui.activity.EditUserBaseInfoActivity;
import club.brivoza.app.usercenter.ui.activity.ReadFireImageListActivity;
import club.brivoza.app.usercenter.ui.activity.SGCaptureActivity;
import club.brivoza.app.usercenter.ui.activity.SGCaptureEditActivity;
import club.brivoza.app.usercenter.ui.activity.SchoolCreateActivity;
import club.brivoza.app.usercenter.ui.activity.SchoolEditActivity;
import club.brivoza.app.usercenter.ui.activity.SchoolSelectActivity;
import club.brivoza.app.usercenter.ui.activity.UserAvatarSettingActivity;
import club.brivoza.app.usercenter.ui.view.AutoLocateHorizontalView;
import club.brivoza.app.wxapi.WXPayEntryActivity;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.CertRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.InterestRoutes;
import club.brivoza.stub.server.MomentRoutes;
import club.brivoza.stub.server.OssRoutes;
import club.brivoza.stub.server.PayRoutes;
import club.brivoza.stub.server.SchoolRoutes;
import club.brivoza.stub.server.UserCenterRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.ch.base.BaseConfig;
import com.ch.webview.WebActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.yalantis.ucrop.UCropActivity;
import com.zyyoona7.wheel.WheelView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The me tab shows the user from /api/user/self; profile, avatar and album edits reach the server. */
public class MyPageTest extends TestApp {
  private AuthRoutes auth;
  private AuthRoutes.User user;
  private UserCenterRoutes album;
  private CertRoutes cert;
  private PayRoutes pay;
  private UserRoutes users;

  @Before
  public void logIn() {
    auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    users = UserRoutes.register(server, auth);
    album = UserCenterRoutes.register(server, auth);
    cert = CertRoutes.register(server, auth);
    pay = PayRoutes.register(server, auth);
    user = TestLogin.loggedIn(auth, "13800000024", "FEMALE");
    cert.report(user);
    pay.creditWallet(user, 1234, "礼物收入");
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theMeTabShowsTheUserFromTheServer() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    cert.setResult(user, "realUser", "pass");
    MyFragment me = MeTab.open();
    TextView name = me.getView().findViewById(R.id.tv_my_userName_fromHeader);
    waitFor("the user's name", () -> "u0024".equals(name.getText().toString()));
    // past the real-person check, the 认证 row says so and shows the badge, its small mark on the badge's corner
    RecyclerView badges = me.getView().findViewById(R.id.rv_cert_badge);
    waitFor("my badge", () -> badges.getChildCount() == 1);
    savePng(me.getActivity(), "me-tab-certified");
    assertShows(me.getView().findViewById(R.id.tv_cert_title));
    int[] badge = new int[2], mark = new int[2];
    View badgeView = badges.getChildAt(0).findViewById(R.id.iv_cert_badge), markView = badges.getChildAt(0).findViewById(R.id.iv_realpersonbadge);
    badgeView.getLocationOnScreen(badge);
    markView.getLocationOnScreen(mark);
    assertTrue(Rect.intersects(new Rect(badge[0], badge[1], badge[0] + badgeView.getWidth(), badge[1] + badgeView.getHeight()),
        new Rect(mark[0], mark[1], mark[0] + markView.getWidth(), mark[1] + markView.getHeight())));
    assertTrue(mark[0] > badge[0] && mark[1] > badge[1]);
    TextView balance = me.getView().findViewById(R.id.tv_my_balance);
    assertEquals("12.34元", balance.getText().toString());
    assertTrue(server.requests().contains("GET /api/user/self"));
    assertEquals("ID:" + user.sugarId, ((TextView) me.getView().findViewById(R.id.tv_my_id)).getText().toString());
    // the love-test entry opens the test (no test taken yet)
    MeTab.tap(me.getView().findViewById(R.id.tv_my_viewOfLove));
    assertEquals(server.baseUrl() + "/share/native-app/love/index", next(me.getActivity()).getStringExtra(WebActivity.EXTRA_URL));
  }

  /** The love test's page, opened from the me tab, gets my session token when it asks; another site's page does not. */
  @Test
  public void onlyTheAppsOwnPageGetsTheSessionToken() {
    MyFragment me = MeTab.open();
    TextView name = me.getView().findViewById(R.id.tv_my_userName_fromHeader);
    waitFor("the user's name", () -> "u0024".equals(name.getText().toString()));
    MeTab.tap(me.getView().findViewById(R.id.tv_my_viewOfLove));
    assertFalse(BaseConfig.USER_TOKEN.isEmpty());
    assertEquals("javascript:gettoken('token " + BaseConfig.USER_TOKEN + "','" + BaseConfig.cversion + "')",
        askedForTheToken(next(me.getActivity(), WebActivity.class)));
    // a link in a chat opens another site's page in the same web screen
    assertNull(askedForTheToken(Robolectric.buildActivity(WebActivity.class, new Intent(me.getActivity(), WebActivity.class)
        .putExtra(WebActivity.EXTRA_URL, "https://example.com/sea")).setup().get()));
  }

  /** What the page's script is given back when it follows the app's token link (null: nothing). */
  private static String askedForTheToken(WebActivity page) {
    android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView)
        ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getView();
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "myapp://m.myapp.example/callback/gettoken");
    return shadowOf(web).getLastEvaluatedJavascript();
  }

  /** 60 candies ordered on the pay sheet with WeChat, the order paid and WeChat's answer back: the me tab shows them. */
  @Test
  public void aPaidCandyOrderShowsOnTheMeTab() {
    MyFragment me = MeTab.open();
    TextView candies = me.getView().findViewById(R.id.tv_my_myb);
    waitFor("my candies", () -> "0颗".contentEquals(candies.getText()));
    SugarCenterActivity center = Robolectric.buildActivity(SugarCenterActivity.class).setup().get();
    RecyclerView offers = center.findViewById(R.id.recycler_view_sugar_center);
    waitFor("the offers", () -> offers.findViewHolderForAdapterPosition(0) != null);
    tap(offers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vip_open));
    PayTypeActivity payType = next(center, PayTypeActivity.class);
    tap(payType.findViewById(R.id.btn_wx));
    tap(payType.findViewById(R.id.btn_go_pay));
    waitFor("the WeChat pre-order", () -> server.requests().contains("GET /api/pay/wx/preorder"));
    pay.markPaid(pay.orders(user).get(0).no);
    PayResp paid = new PayResp();
    paid.errCode = 0;
    Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
    waitFor("the candies on the me tab", () -> "60颗".contentEquals(candies.getText()));
  }

  @Test
  public void theSugarIdIsChangedFromItsRowByTheDialogsRulesOnceIn30Days() {
    String before = user.sugarId;
    MyFragment me = MeTab.open();
    TextView id = me.getView().findViewById(R.id.tv_my_id);
    waitFor("my ID", () -> id.getText().toString().endsWith(before));
    MeTab.tap(me.getView().findViewById(R.id.ll_my_sugar_id));
    MeTab.tapInDialog("修改SUGAR ID");
    EditText input = (EditText) MeTab.inDialog(R.id.eetv_input_line_one);
    assertEquals(before, input.getText().toString());
    input.setText("wan-feng");
    tap(MeTab.inDialog(R.id.dialog_btn_sure));
    waitFor("the refusal", () -> "请输入6～16个字，只允许包含字母、数字、下划线".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(before, user.sugarId);

    MeTab.tap(me.getView().findViewById(R.id.ll_my_sugar_id));
    MeTab.tapInDialog("修改SUGAR ID");
    ((EditText) MeTab.inDialog(R.id.eetv_input_line_one)).setText("wan_feng_24");
    tap(MeTab.inDialog(R.id.dialog_btn_sure));
    waitFor("the new ID", () -> "已修改你的ID".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("wan_feng_24", user.sugarId);
    assertTrue(id.getText().toString().endsWith("wan_feng_24"));
    // copied as it now is; a second change waits its 30 days
    MeTab.tap(me.getView().findViewById(R.id.ll_my_sugar_id));
    MeTab.tapInDialog("复制SUGAR ID");
    waitFor("the copy", () -> "已复制你的ID".equals(ShadowToast.getTextOfLatestToast()));
    ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("wan_feng_24", clip.getPrimaryClip().getItemAt(0).getText().toString());
    MeTab.tap(me.getView().findViewById(R.id.ll_my_sugar_id));
    MeTab.tapInDialog("修改SUGAR ID");
    waitFor("the wait", () -> "你最近已修改过ID，30天后再来吧。".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aSchoolFoundOrCreatedIsPickedSavedAndShown() throws Exception {
    SchoolRoutes.register(server, auth);
    user.profile.addProperty("emotionStatus", "single"); // the one field a save needs
    // his profile names his university
    TestLogin.registeredElsewhere(auth, "13800000025", "MALE", "阿杰").profile
        .add("school2", JsonParser.parseString("{\"campus\":{\"name\":\"南京大学\",\"province\":\"32\",\"type\":0}}"));
    MyFragment me = MeTab.open();
    EditUserActivity edit = editProfile(me);
    MeTab.tap(edit.findViewById(R.id.ll_campus));
    SchoolEditActivity campus = next(edit, SchoolEditActivity.class);
    // 学校: found by a part of its name and picked
    SchoolSelectActivity select = pickSchool(campus, "南京");
    RecyclerView found = select.findViewById(R.id.rv_school_select_list);
    waitFor("the school found", () -> MeTab.row(found, "南京大学") != null);
    savePng(select, "school-search");
    tap(MeTab.row(found, "南京大学"));
    shadowOf(campus).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    TextView school = campus.findViewById(R.id.tv_school_name);
    assertEquals("南京大学", school.getText().toString());
    // not hers after all: 找不到我的学校，去创建, the name she typed, 确定
    select = pickSchool(campus, "南京艺术学院");
    tap(select.findViewById(R.id.tv_school_select_create));
    SchoolCreateActivity create = next(select, SchoolCreateActivity.class);
    savePng(create, "school-create");
    tap(create.findViewById(R.id.tv_bottom_input_dialog_sure));
    waitFor("the school made", create::isFinishing);
    shadowOf(select).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
    shadowOf(campus).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    assertEquals("南京艺术学院", school.getText().toString());
    campus.onBackPressed();
    shadowOf(edit).receiveResult(campus.getIntent(), shadowOf(campus).getResultCode(), shadowOf(campus).getResultIntent());
    assertEquals("南京艺术学院", ((TextView) edit.findViewById(R.id.tv_campus)).getText().toString());
    waitFor("its row laid out", () -> !edit.findViewById(R.id.tv_campus).isLayoutRequested());
    savePng(edit, "edit-profile-school");
    tap(edit.findViewById(R.id.btn_submit));
    waitFor("the save", edit::isFinishing);
    assertEquals("南京艺术学院", user.profile.getAsJsonObject("school2").getAsJsonObject("campus").get("name").getAsString());
    // 编辑资料 again shows it, once the me tab has fetched the saved user (the editor shows the one it holds)
    waitFor("the me tab's refetch", () -> {
      UserSchool saved = UserModule.sharedController().getUser().school2;
      return saved != null && saved.getCampus() != null && "南京艺术学院".equals(saved.getCampus().getName());
    });
    EditUserActivity again = editProfile(me);
    waitFor("the saved school", () -> "南京艺术学院".equals(((TextView) again.findViewById(R.id.tv_campus)).getText().toString()));
  }

  /** On the school editor, 学校 opens the search; the person types key. */
  private static SchoolSelectActivity pickSchool(SchoolEditActivity school, String key) {
    tap(school.findViewById(R.id.ll_school_name));
    SchoolSelectActivity select = next(school, SchoolSelectActivity.class);
    ((EditText) select.findViewById(R.id.et_school_select_search)).setText(key);
    return select;
  }

  /** 我的动态, from the me tab's moments row. */
  private static MyMomentListActivity openMyMoments() {
    MyFragment me = MeTab.open();
    TextView name = me.getView().findViewById(R.id.tv_my_userName_fromHeader);
    waitFor("the user's name", () -> "u0024".equals(name.getText().toString()));
    MeTab.tap(me.getView().findViewById(R.id.fl_my_moment));
    return next(me.getActivity(), MyMomentListActivity.class);
  }

  @Test
  public void theMomentsRowOpensMyMomentsWithOneIPosted() {
    MomentRoutes.register(server, auth).post(user, "周末去海边看日出");
    MyMomentListActivity mine = openMyMoments();
    View screen = mine.getWindow().getDecorView();
    waitFor("my moment", () -> MeTab.shown(screen, "周末去海边看日出") != null);
    // that one is all: the list ends (its 加载中… goes) and asks for no more pages
    waitFor("the list's end", () -> MeTab.shown(screen, "加载中…") == null);
    long asked = server.requests().stream().filter("GET /api/moment/self/list"::equals).count();
    long until = System.currentTimeMillis() + 1000;
    waitFor("a second", () -> System.currentTimeMillis() > until);
    assertEquals(asked, server.requests().stream().filter("GET /api/moment/self/list"::equals).count());

    // 发布显摆: a moment posted from here joins the list
    MeTab.tap(MeTab.shown(screen, "发布显摆"));
    MeTab.tapInDialog("知道了"); // not certified: one moment a day
    MeTab.tapInDialog("图片");
    MomentPostPhotoActivity post = next(mine, MomentPostPhotoActivity.class);
    shadowOf(post).receiveResult(next(post), Activity.RESULT_CANCELED, null); // no photo: the picture editor closed
    ((EditText) post.findViewById(R.id.moment_desc)).setText("新的一天");
    MeTab.tap(MeTab.shown(post.getWindow().getDecorView(), "发布"));
    waitFor("the post screen to close", post::isFinishing);
    waitFor("my new moment", () -> MeTab.shown(screen, "新的一天") != null);
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aNewUserOpensMyMomentsAndSeesItsEmptyView() {
    MomentRoutes.register(server, auth);
    MyMomentListActivity mine = openMyMoments();
    View screen = mine.getWindow().getDecorView();
    waitFor("my moments' empty view", () -> MeTab.shown(screen, "你还没有发过显摆") != null);
    assertShows(MeTab.shown(screen, "发显摆"));
    // the tabs, a screen's width between them, lie within the strip rather than running off its edge
    ViewGroup tabs = (ViewGroup) ((ViewGroup) mine.findViewById(R.id.pt_moment_main_tab)).getChildAt(0);
    assertTrue(tabs.getChildAt(tabs.getChildCount() - 1).getRight() <= mine.findViewById(R.id.pt_moment_main_tab).getWidth());
    savePng(mine, "my-moments-empty");
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theUsersAskingForMyRealPhotosAreListed() throws Exception {
    AuthRoutes.User him = TestLogin.registeredElsewhere(auth, "13800000025", "MALE", "阿杰");
    // on his phone he asks to see her real photos (求真相 on her profile, whose album is empty)
    String token = TestLogin.token(him);
    TestLogin.call("POST", "/api/user/beg-truth/" + user.id, token, null);
    MyFragment me = MeTab.open();
    TextView asked = me.getView().findViewById(R.id.album_myself_beg_text);
    waitFor("1人求真相", () -> asked.isShown() && "1人求真相".contentEquals(asked.getText()));
    MeTab.tap(me.getView().findViewById(R.id.rl_album_myself_beg_text));
    BegTruthListActivity list = next(me.getActivity(), BegTruthListActivity.class);
    RecyclerView rows = list.findViewById(R.id.rv_list);
    waitFor("him in the list", () -> MeTab.row(rows, "阿杰") != null);
    savePng(list, "beg-truth-list");
    tap(MeTab.row(rows, "阿杰"));
    assertEquals(String.valueOf(him.id), next(list).getStringExtra("INTENT_ID"));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aNicknameAWeightAndABustEditedInTheProfileAreSavedAndShown() {
    // the profile as the registration and an earlier edit left it: the options' values (codes)
    user.profile.addProperty("birthday", "2000-05-20");
    user.profile.addProperty("emotionStatus", "single");
    user.profile.addProperty("weight", "50");
    MyFragment me = MeTab.open();
    TextView name = me.getView().findViewById(R.id.tv_my_userName_fromHeader);
    waitFor("the user's name", () -> "u0024".equals(name.getText().toString()));
    assertTrue(((TextView) me.getView().findViewById(R.id.tv_my_introduction)).getText().toString().endsWith("| 单身"));
    tap(name);
    EditUserActivity edit = next(me.getActivity(), EditUserActivity.class);
    TextView nickName = edit.findViewById(R.id.tv_nickname);
    waitFor("the profile", () -> "u0024".equals(nickName.getText().toString()));
    assertEquals("单身", ((TextView) edit.findViewById(R.id.tv_emotion)).getText().toString());
    TextView weight = edit.findViewById(R.id.tv_weight);
    assertEquals("50kg", weight.getText().toString());
    // the weight wheel opens at hers; one turn down and 确定
    tap(weight);
    waitFor("the weight wheel", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    WheelView<SConfigTemplateVO> wheel = ShadowDialog.getLatestDialog().findViewById(R.id.wv);
    assertEquals("50kg", wheel.getSelectedItemData().key);
    wheel.setSelectedItemPosition(wheel.getSelectedItemPosition() + 1);
    tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnRight));
    assertEquals("51kg", weight.getText().toString());
    // her bust: the wheels open at 不显示 (none yet); turned to 85 and B, 确定
    TextView bust = edit.findViewById(R.id.tv_bust);
    tap(bust);
    waitFor("the bust wheels", () -> ShadowDialog.getLatestDialog().findViewById(R.id.opv) != null
        && ((WheelView<?>) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.opv)).getChildAt(0)).getSelectedItemPosition() == 1);
    ViewGroup bustWheels = ShadowDialog.getLatestDialog().findViewById(R.id.opv);
    ((WheelView<?>) bustWheels.getChildAt(0)).setSelectedItemPosition(5); // "", 不显示, 70, 75, 80, 85
    ((WheelView<?>) bustWheels.getChildAt(1)).setSelectedItemPosition(1); // A, B
    tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnRight));
    assertEquals("85B", bust.getText().toString());
    savePng(edit, "edit-profile");
    tap(edit.findViewById(R.id.cr_user_info_header));
    Intent baseInfo = next(edit);
    EditUserBaseInfoActivity base = Robolectric.buildActivity(EditUserBaseInfoActivity.class, baseInfo).setup().get();
    ((EditText) base.findViewById(R.id.tv_nickname)).setText("晚风");
    base.onBackPressed();
    shadowOf(edit).receiveResult(baseInfo, shadowOf(base).getResultCode(), shadowOf(base).getResultIntent());
    assertEquals("晚风", nickName.getText().toString());
    tap(edit.findViewById(R.id.btn_submit));
    waitFor("the save", edit::isFinishing);
    assertEquals("晚风", user.profile.get("nickName").getAsString());
    assertEquals("51", user.profile.get("weight").getAsString());
    waitFor("my page's new name", () -> "晚风".equals(name.getText().toString()));
    // 编辑资料 again: her bust as saved
    tap(name);
    EditUserActivity again = next(me.getActivity(), EditUserActivity.class);
    waitFor("the saved bust", () -> "85B".equals(((TextView) again.findViewById(R.id.tv_bust)).getText().toString()));
    savePng(again, "edit-profile-again");
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aPhotoAddedToTheAlbumIsUploadedShownAndDeleted() throws Exception {
    OssRoutes oss = OssRoutes.register(server, auth);
    File picked = MeTab.photoOnThePhone("album.png");
    MyFragment me = MeTab.open();
    TextView name = me.getView().findViewById(R.id.tv_my_userName_fromHeader);
    waitFor("the user's name", () -> "u0024".equals(name.getText().toString()));
    MeTab.tap(me.getView().findViewById(R.id.tv_my_photos_null_upload));
    MeTab.tapInDialog("照片");
    MeTab.pickInAlbum(me.getActivity(), picked);
    PhotoProcessActivity2 process = next(me.getActivity(), PhotoProcessActivity2.class);
    tap(process.findViewById(R.id.btn_capture_upload));
    waitFor("the upload", process::isFinishing);
    assertEquals(1, album.album(user).size());
    String url = user.profile.getAsJsonArray("pics").get(0).getAsJsonObject().get("url").getAsString();
    assertArrayEquals(Files.readAllBytes(picked.toPath()), oss.file(url));

    MeTab.backToMain();
    RecyclerView photos = me.getView().findViewById(R.id.rv_my_photos);
    waitFor("the photo on my page", () -> photos.isShown() && photos.findViewHolderForAdapterPosition(0) != null
        && ((ImageView) photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_album_image)).getDrawable() instanceof BitmapDrawable);
    // the cell beside it adds another
    MeTab.tap(photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_album_add));
    tap(MeTab.inDialog(R.id.iv_post_moment_close));
    MeTab.tap(photos.findViewHolderForAdapterPosition(0).itemView);
    MyPhotoGalleryActivity gallery = next(me.getActivity(), MyPhotoGalleryActivity.class);
    savePng(gallery, "my-gallery");
    // on the black ground: the menu button draws its white dots, 真人识别 is a button as 赞 beside it; not a burn photo, no 阅后即焚
    View more = gallery.findViewById(R.id.btn_photo_more);
    Bitmap drawn = drawn(more);
    assertTrue(Color.luminance(drawn.getPixel(more.getWidth() / 2, more.getHeight() / 2)) > 0.8);
    assertEquals(gallery.findViewById(R.id.btn_photo_like).getHeight(), gallery.findViewById(R.id.btn_self_tag).getHeight());
    assertFalse(gallery.findViewById(R.id.btn_reset_fire).isShown());
    tap(more);
    MeTab.tapInPopup("删除");
    MeTab.tapInDialog("确定删除");
    waitFor("the deletion", () -> album.album(user).isEmpty());
    waitFor("the empty album on my page", () -> me.getView().findViewById(R.id.ll_my_photos_null).getVisibility() == View.VISIBLE);

    // 实拍 with 阅后即焚: the app's camera hands back the photo it took (a device's camera, not run here); uploaded,
    // its tile shows the photo under the burn veil and says 现拍
    MeTab.tap(me.getView().findViewById(R.id.tv_my_photos_null_upload));
    MeTab.tapInDialog("实拍");
    MeTab.tapInDialog("马上开始");
    MomentPic taken = new MomentPic();
    taken.currentTag = true;
    taken.appImgPath = picked.getPath();
    Intent camera = next(me.getActivity());
    assertEquals(SGCaptureActivity.class.getName(), camera.getComponent().getClassName());
    Robolectric.buildActivity(SGCaptureActivity.class, camera).get().setSGResult(taken);
    PhotoProcessActivity2 taking = next(me.getActivity(), PhotoProcessActivity2.class);
    tap(taking.findViewById(R.id.btn_fired));
    tap(taking.findViewById(R.id.btn_capture_upload));
    waitFor("the upload", () -> album.album(user).size() == 1);
    assertTrue(user.profile.getAsJsonArray("pics").get(0).getAsJsonObject().get("fire").getAsBoolean());
    MeTab.backToMain();
    waitFor("the photo taken on my page", () -> photos.isShown() && photos.findViewHolderForAdapterPosition(0) != null
        && ((ImageView) photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_album_image)).getDrawable() instanceof BitmapDrawable);
    View tile = photos.findViewHolderForAdapterPosition(0).itemView;
    assertShows(tile.findViewById(R.id.iv_album_image));
    assertShows(tile.findViewById(R.id.is_fire)); // 阅后即焚
    TextView live = tile.findViewById(R.id.tv_album_current_tag);
    assertShows(live);
    assertEquals("现拍", live.getText().toString());
    savePng(me.getActivity(), "my-album-live-photo");
    // opened, my gallery marks it 现拍 as the tile does
    MeTab.tap(tile);
    MyPhotoGalleryActivity viewer = next(me.getActivity(), MyPhotoGalleryActivity.class);
    TextView mark = viewer.findViewById(R.id.tv_current_tag);
    waitFor("the photo's mark", mark::isShown);
    assertEquals("现拍", mark.getText().toString());
    savePng(viewer, "my-gallery-live-photo");
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void anAvatarPickedOnMyPageIsUploadedAndSetForReview() throws Exception {
    OssRoutes oss = OssRoutes.register(server, auth);
    cert.setResult(user, "realUser", "pass");
    File picked = MeTab.photoOnThePhone("avatar.png");
    MyFragment me = MeTab.open();
    TextView name = me.getView().findViewById(R.id.tv_my_userName_fromHeader);
    waitFor("the user's name", () -> "u0024".equals(name.getText().toString()));
    tap(me.getView().findViewById(R.id.iv_my_user_icon));
    AvatarPreviewActivity preview = next(me.getActivity(), AvatarPreviewActivity.class);
    tap(preview.findViewById(R.id.preview_btn_album));
    MeTab.pickInAlbum(me.getActivity(), picked);
    PhotoProcessActivity2 process = next(me.getActivity(), PhotoProcessActivity2.class);
    // the square crop, uCrop's own screen (declared, so a phone finds it): its tick crops and hands the picture back
    Intent toCrop = next(process);
    assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(toCrop, 0));
    UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, toCrop).setup().get();
    waitFor("the picture in the crop", () -> crop.findViewById(R.id.menu_crop) != null);
    savePng(crop, "avatar-crop");
    View tick = crop.findViewById(R.id.menu_crop); // the toolbar's ✓, an icon without a word
    assertTrue(tick.isShown() && ((TextView) tick).getCompoundDrawables()[0] != null);
    tick.performClick();
    waitFor("the crop", crop::isFinishing);
    shadowOf(process).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    View editor = process.findViewById(R.id.imgView);
    Bitmap shown = Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888);
    waitFor("the cropped picture in the editor", () -> {
      editor.draw(new Canvas(shown));
      return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.rgb(200, 120, 80);
    });
    savePng(process, "avatar-cropped");
    tap(process.findViewById(R.id.btn_capture_upload));
    // no face on record to compare with: the avatar goes to a person's review
    MeTab.tapInDialog("人工审核头像");
    waitFor("the avatar screen to close", process::isFinishing);
    String icon = user.profile.get("icon").getAsString();
    assertArrayEquals(Files.readAllBytes(picked.toPath()), oss.file(icon));
  }

  /** 编辑资料 -> the avatar -> 头像设置, and back out of it with none chosen: the profile stays open, the avatar as it was. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void backingOutOfAvatarSettingsLeavesTheAvatarAsItWas() {
    String icon = user.profile.get("icon").getAsString();
    MyFragment me = MeTab.open();
    EditUserActivity edit = editProfile(me);
    tap(edit.findViewById(R.id.iv_avatar));
    AvatarPreviewActivity preview = next(edit, AvatarPreviewActivity.class);
    savePng(preview, "avatar-preview");
    tap(preview.findViewById(R.id.preview_btn_cartoon));
    UserAvatarSettingActivity settings = next(edit, UserAvatarSettingActivity.class);
    RecyclerView icons = settings.findViewById(R.id.rv_content);
    waitFor("the system avatars", () -> icons.getChildCount() > 0);
    savePng(settings, "avatar-settings");
    tap(settings.findViewById(R.id.iv_header_black));
    assertTrue(settings.isFinishing());
    assertFalse(edit.isFinishing());
    assertEquals(icon, user.profile.get("icon").getAsString());
  }

  /** The avatar preview turned with the phone is made again, and 卡通头像 on it still opens 头像设置. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theAvatarPreviewTurnedWithThePhoneStillOpensAvatarSettings() {
    EditUserActivity edit = editProfile(MeTab.open());
    tap(edit.findViewById(R.id.iv_avatar));
    Configuration turned = new Configuration(edit.getResources().getConfiguration());
    turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
    AvatarPreviewActivity preview = Robolectric.buildActivity(AvatarPreviewActivity.class, next(edit)).setup()
        .configurationChange(turned).visible().get();
    tap(preview.findViewById(R.id.preview_btn_cartoon));
    next(edit, UserAvatarSettingActivity.class);
  }

  /** 我的's name tapped: 编辑资料, its profile loaded. */
  private static EditUserActivity editProfile(MyFragment me) {
    TextView name = me.getView().findViewById(R.id.tv_my_userName_fromHeader);
    waitFor("the user's name", () -> "u0024".equals(name.getText().toString()));
    tap(name);
    EditUserActivity edit = next(me.getActivity(), EditUserActivity.class);
    waitFor("the profile", () -> "u0024".equals(((TextView) edit.findViewById(R.id.tv_nickname)).getText().toString()));
    return edit;
  }

  /** My album's photo of this id, as the server holds it. */
  private JsonObject photo(String id) {
    for (JsonElement p : user.profile.getAsJsonArray("pics")) if (id.equals(p.getAsJsonObject().get("id").getAsString())) return p.getAsJsonObject();
    return null;
  }

  /** The me tab's first album photo, tapped: my gallery. */
  private static MyPhotoGalleryActivity myGallery() {
    MyFragment me = MeTab.open();
    RecyclerView photos = me.getView().findViewById(R.id.rv_my_photos);
    waitFor("my photo on my page", () -> photos.isShown() && photos.findViewHolderForAdapterPosition(0) != null);
    MeTab.tap(photos.findViewHolderForAdapterPosition(0).itemView);
    return next(me.getActivity(), MyPhotoGalleryActivity.class);
  }

  /** 真人识别 -> 马上开始 on my album's photos: one of someone else is refused, one of me takes the 本人 tag. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aPhotoOfMeTakesTheSelfTagAndOneOfSomeoneElseIsRefused() throws Exception {
    OssRoutes.register(server, auth);
    cert.setResult(user, "realUser", "pass");
    File face = MeTab.photoOnThePhone("face.png");
    // the face her real-person check captured (that check runs outside the app)
    auth.faces.captured(user, Files.readAllBytes(face.toPath()));
    File someone = MeTab.photoOnThePhone("someone.png", Color.rgb(30, 40, 60));
    String notMe = album.addPhoto(user, uploaded(EnumUploadAliyunType.PHOTO, someone), false);
    String me = album.addPhoto(user, uploaded(EnumUploadAliyunType.PHOTO, face), false);
    MyPhotoGalleryActivity gallery = myGallery();
    tap(gallery.findViewById(R.id.btn_self_tag));
    MeTab.tapInDialog("马上开始");
    waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && MeTab.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "照片与你的真人识别对比不一致，请使用清晰的正脸照片进行识别") != null);
    MeTab.tapInDialog("好的");
    assertFalse(photo(notMe).has("selfTag"));

    ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(1, false);
    tap(gallery.findViewById(R.id.btn_self_tag));
    waitFor("the tag on the server", () -> photo(me).has("selfTag"));
    waitFor("the 本人 tag on the photo", () -> gallery.findViewById(R.id.self_tag).isShown());
    assertShows(gallery.findViewById(R.id.self_tag));
    savePng(gallery, "my-gallery-self-tag");
  }

  /** My burn photo's 已有N人查看烧毁了这张照片: those it burnt for, 复原 for one, then 全部重置. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void myBurnPhotosViewersAreListedAndMayEachOrAllViewItAgain() throws Exception {
    OssRoutes.register(server, auth);
    String id = album.addPhoto(user, uploaded(EnumUploadAliyunType.PHOTO, MeTab.photoOnThePhone("burn.png")), true);
    // two men held it on their phones: it burnt for each
    for (String[] man : new String[][] {{"13800000026", "阿杰"}, {"13800000027", "老王"}}) {
      AuthRoutes.User him = TestLogin.registeredElsewhere(auth, man[0], "MALE", man[1]);
      JsonObject fire = new JsonObject();
      String token = TestLogin.token(him);
      fire.addProperty("imageId", id);
      fire.addProperty("targetId", String.valueOf(user.id));
      TestLogin.call("PUT", "/api/image/fire", token, fire);
    }
    MyPhotoGalleryActivity gallery = myGallery();
    TextView burnt = gallery.findViewById(R.id.btn_reset_fire);
    waitFor("已有2人查看烧毁了这张照片", () -> burnt.isShown() && "已有2人查看烧毁了这张照片".contentEquals(burnt.getText()));
    savePng(gallery, "my-burn-photo");
    tap(burnt);
    ReadFireImageListActivity list = next(gallery, ReadFireImageListActivity.class);
    RecyclerView rows = list.findViewById(R.id.recycler_readFireImageList_content);
    waitFor("both in the list", () -> MeTab.row(rows, "阿杰") != null && MeTab.row(rows, "老王") != null);
    savePng(list, "burn-photo-viewers");
    tap(MeTab.row(rows, "阿杰").findViewById(R.id.iv_remark_label_manage_item_del)); // 对他复原照片
    MeTab.tapInDialog("确定");
    waitFor("him gone from the list", () -> MeTab.row(rows, "阿杰") == null && MeTab.row(rows, "老王") != null);
    assertEquals(1, photo(id).get("fireCount").getAsInt());
    tap(list.findViewById(R.id.btn_readFireImageList_restore_all));
    MeTab.tapInDialog("确定");
    View screen = list.getWindow().getDecorView();
    waitFor("the empty list", () -> MeTab.shown(screen, "暂时没有用户查看过这张照片") != null);
    assertEquals(View.GONE, list.findViewById(R.id.btn_readFireImageList_restore_all).getVisibility());
    assertEquals(0, photo(id).get("fireCount").getAsInt());
    savePng(list, "burn-photo-viewers-reset");
  }

  /** Two men like her on their phones: 感兴趣的人 counts them, both new; once she opens the list, neither is new. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theInterestedRowCountsThoseInterestedInMeAndTheNewOnes() throws Exception {
    InterestRoutes.register(server, auth, users);
    for (String phone : new String[] {"13800000025", "13800000026"}) {
      AuthRoutes.User him = TestLogin.registeredElsewhere(auth, phone, "MALE", "阿" + phone.substring(10));
      TestLogin.call("POST", "/api/user/interest/" + user.id, TestLogin.token(him), new JsonObject());
    }
    MyFragment me = MeTab.open();
    TextView count = me.getView().findViewById(R.id.iv_likenum), fresh = me.getView().findViewById(R.id.iv_red_num);
    waitFor("the count", () -> count.isShown() && "2".contentEquals(count.getText()) && fresh.isShown());
    assertEquals("2", fresh.getText().toString());
    assertEquals("2人对你感兴趣", ((TextView) me.getView().findViewById(R.id.tv_my_interested_num)).getText().toString());
    View row = me.getView().findViewById(R.id.ll_my_interested);
    row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
    waitFor("the scroll", () -> true);
    savePng(me.getActivity(), "me-tab-interested");
    MeTab.tap(row);
    InterestMainActivity list = next(me.getActivity(), InterestMainActivity.class);
    waitFor("the list", () -> server.requests().contains("GET /api/user/interest/list"));
    list.finish();
    MeTab.backToMain();
    waitFor("none new", () -> !fresh.isShown() && count.isShown());
  }

  /**
   * 编辑资料 -> the avatar -> 拍照: a take of her face, its cover, 确定. The server holds the new avatar, 编辑资料 shows its
   * GIF, and her face having passed, 认证成功 opens.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void anAvatarTakenWithTheCameraReachesTheProfile() throws Exception {
    OssRoutes oss = OssRoutes.register(server, auth);
    cert.setResult(user, "realUser", "pass");
    File face = MeTab.photoOnThePhone("face.png");
    auth.faces.captured(user, Files.readAllBytes(face.toPath())); // her real-person check, run outside the app
    // the phone's camera, its accelerometer and the permissions she gives
    ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    EditUserActivity edit = editProfile(MeTab.open());
    ImageView avatar = edit.findViewById(R.id.iv_avatar);
    tap(avatar);
    tap(next(edit, AvatarPreviewActivity.class).findViewById(R.id.preview_btn_avatar)); // 拍照
    SGCaptureActivity camera = next(edit, SGCaptureActivity.class);
    View shutter = camera.findViewById(R.id.capture_record_btn);
    waitFor("the camera laid out, its shutter set to record", () -> shutter.getHeight() > 0);
    shutter.performClick();
    long start = System.currentTimeMillis();
    waitFor("a take of over a second", () -> System.currentTimeMillis() - start > 1200);
    shutter.performClick();
    SGCaptureEditActivity clip = next(camera, SGCaptureEditActivity.class);
    // the phone's player and frame reader play the take (a second of her face, a frame each 100 ms), on the screen's surface once it is up
    String video = clip.getIntent().getStringExtra("video_path");
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
    for (long ms = 0; ms < 1000; ms += 100) ShadowMediaMetadataRetriever.addFrame(video, ms * 1000, BitmapFactory.decodeFile(face.getPath()));
    SurfaceView player = clip.findViewById(R.id.video_player_view);
    for (SurfaceHolder.Callback c : shadowOf(player).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(player.getHolder());
    shadowOf(Looper.getMainLooper()).idle(); // the take prepared, playing
    tap(clip.findViewById(R.id.btn_confirm));
    RecyclerView covers = clip.findViewById(R.id.video_edit_recycleview);
    waitFor("the 10 covers laid out", () -> covers.getAdapter() != null && covers.getAdapter().getItemCount() == 12 && !covers.isLayoutRequested() && !covers.isAnimating());
    // the first in the middle slot past the strip's blank head, the rest side by side after it, each showing its frame
    assertEquals(((AutoLocateHorizontalView) covers).getStartOffset(), covers.getChildAt(1).getLeft());
    for (int i = 1; i < covers.getChildCount(); i++) {
      ImageView frame = covers.getChildAt(i).findViewById(R.id.item_avatar_img);
      assertTrue("cover " + i, frame != null && frame.getDrawable() != null && covers.getChildAt(i).getLeft() == covers.getChildAt(i - 1).getRight());
    }
    // before any drag, the cover above the strip shows the first frame, the one in the slot that 确定 saves
    ImageView cover = clip.findViewById(R.id.avatar_cover_img);
    ImageView first = covers.getChildAt(1).findViewById(R.id.item_avatar_img);
    assertTrue(cover.isShown() && ((BitmapDrawable) cover.getDrawable()).getBitmap() == ((BitmapDrawable) first.getDrawable()).getBitmap());
    // the GIF ffmpeg (not run here) makes of the take
    BufferedImage gif = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    gif.createGraphics().drawImage(ImageIO.read(face), 0, 0, null);
    ImageIO.write(gif, "gif", new File(video.replace("mp4", "gif")));
    savePng(clip, "video-edit-cover");
    tap(clip.findViewById(R.id.video_edit_confirm));
    waitFor("the edit screen to close", clip::isFinishing);
    assertArrayEquals(Files.readAllBytes(new File(video.replace("mp4", "jpeg")).toPath()), oss.file(user.profile.get("icon").getAsString()));
    assertArrayEquals(Files.readAllBytes(new File(video.replace("mp4", "gif")).toPath()), oss.file(user.profile.get("iconGif").getAsString()));
    shadowOf(camera).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
    assertTrue(camera.isFinishing());
    next(edit, CertRealSuccessActivity.class);
    waitFor("the new avatar on 编辑资料", () -> {
      Bitmap drawn = drawn(avatar);
      int c = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
      return Math.abs(Color.red(c) - 200) < 8 && Math.abs(Color.green(c) - 120) < 8 && Math.abs(Color.blue(c) - 80) < 8;
    });
    savePng(edit, "edit-profile-avatar-taken");
  }

  /** A take filmed with the phone on its side: 确定 on its cover cuts the avatar to a square as tall as the frame. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aLandscapeTakesCoverIsCutToASquareAvatar() throws Exception {
    String video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "side.mp4").getPath();
    Files.write(new File(video).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
    for (long ms = 0; ms < 1000; ms += 100) ShadowMediaMetadataRetriever.addFrame(video, ms * 1000, Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888));
    SGCaptureEditActivity clip = Robolectric.buildActivity(SGCaptureEditActivity.class, new Intent(RuntimeEnvironment.getApplication(),
        SGCaptureEditActivity.class).putExtra("video_path", video).putExtra("requestCode", SGCaptureActivity.REQUEST_CODE_HEAD)).setup().get();
    SurfaceView player = clip.findViewById(R.id.video_player_view);
    for (SurfaceHolder.Callback c : shadowOf(player).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(player.getHolder());
    shadowOf(Looper.getMainLooper()).idle(); // the take prepared, playing
    tap(clip.findViewById(R.id.btn_confirm));
    RecyclerView covers = clip.findViewById(R.id.video_edit_recycleview);
    waitFor("the covers", () -> covers.getAdapter() != null && covers.getAdapter().getItemCount() == 12);
    tap(clip.findViewById(R.id.video_edit_confirm));
    String avatar = video.replace("mp4", "jpeg");
    waitFor("the avatar cut from the cover", () -> BitmapFactory.decodeFile(avatar) != null);
    assertEquals("64x64", BitmapFactory.decodeFile(avatar).getWidth() + "x" + BitmapFactory.decodeFile(avatar).getHeight());
  }

  /** 编辑资料 saved with the primary school hidden (不显示) and untouched: it stays hidden, not a school named 不显示. */
  @Test
  public void aHiddenPrimarySchoolSavedUntouchedStaysHidden() {
    user.profile.addProperty("emotionStatus", "single");
    JsonObject primary = new JsonObject();
    primary.addProperty("name", "secret");
    primary.addProperty("type", 3);
    JsonObject school2 = new JsonObject();
    school2.add("primary", primary);
    user.profile.add("school2", school2);
    MyFragment me = MeTab.open();
    TextView name = me.getView().findViewById(R.id.tv_my_userName_fromHeader);
    waitFor("the user's name", () -> "u0024".equals(name.getText().toString()));
    tap(name);
    EditUserActivity edit = next(me.getActivity(), EditUserActivity.class);
    EditText primaryField = edit.findViewById(R.id.tv_school_primary);
    waitFor("the profile", () -> "不显示".equals(primaryField.getText().toString()));
    tap(edit.findViewById(R.id.btn_submit));
    waitFor("the save", edit::isFinishing);
    assertEquals("secret", user.profile.getAsJsonObject("school2").getAsJsonObject("primary").get("name").getAsString());
  }
}
