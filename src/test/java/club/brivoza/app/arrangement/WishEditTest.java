package club.brivoza.app.arrangement;

import static club.brivoza.app.user.ui.activity.UserScreens.scrollAndTap;
import static club.brivoza.app.user.ui.activity.UserScreens.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import club.brivoza.app.R;
import club.brivoza.app.arrangement.ui.activity.DoodlingActivity2;
import club.brivoza.app.arrangement.ui.activity.WishEditActivity;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.moment.MomentPostTest;
import club.brivoza.app.photo.ui.PhotoProcessActivity2;
import club.brivoza.app.sticker.model.Addon;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.UserStorage;
import com.ch.base.net.ApiCallback;
import com.ch.chui.widget.hlistview.HListView;
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import club.brivoza.app.session.UserTokenStore;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.OssRoutes;
import club.brivoza.stub.server.UserCenterRoutes;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** Making my wish in the wish editor that the wish navigator opens, and opening it again from 我的. */
public class WishEditTest extends WishTestBase {
  /**
   * Wishing is for users with the real-person certification: the server marks the account certified and the app
   * reloads it, as after a certification.
   */
  private static void certified(AuthRoutes.User me) {
    JsonArray owned = new JsonArray();
    owned.add("realCert");
    me.profile.add("ownedPermissions", owned);
    // asked until it comes: a load still under way from the log-in takes this one in and answers the account before
    waitFor("the certified account", () -> {
      BaseUserVO user = UserModule.sharedController().getUser();
      if (user != null && user.hasRealCert()) return true;
      UserModule.sharedController().loadUser(true, new ApiCallback<BaseUserVO>());
      return false;
    });
  }

  private MainTabActivity main;

  /** Opens the editor from the main screen once the wishes tab has its setting, as a person would. */
  private WishEditActivity openEditor() {
    main = wishesTab();
    waitFor("the wishes tab's setting", () -> UserStorage.INSTANCE.contains("SPKeys_SP_WISH_SETTING"));
    ArrangementModule.Companion.getNavigator().openMakeWish(main);
    return editorFrom(main);
  }

  /** The editor that from starts, once it has its setting. */
  private static WishEditActivity editorFrom(MainTabActivity from) {
    Intent open = next(from);
    assertEquals(WishEditActivity.class.getName(), open.getComponent().getClassName());
    int before = count("GET /api/arrange/setting");
    WishEditActivity editor = Robolectric.buildActivity(WishEditActivity.class, open).setup().get();
    long settled = System.currentTimeMillis() + 500;
    waitFor("the editor's setting", () -> count("GET /api/arrange/setting") > before && System.currentTimeMillis() > settled);
    return editor;
  }

  private static int count(String request) {
    int n = 0;
    for (String r : server.requests()) if (r.equals(request)) n++;
    return n;
  }

  @Test
  public void aWishTypedAndSavedIsMadeOnTheServer() {
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000181", "MALE");
    certified(me);
    WishEditActivity editor = openEditor();
    ((EditText) editor.findViewById(R.id.et_my_wish_wish)).setText("周末去爬山");
    tap(editor.findViewById(R.id.ll_my_wish_user_filter));
    tapInDialog("仅女士可见");
    TextView audience = editor.findViewById(R.id.tv_my_wish_user_filter);
    waitFor("the audience picked", () -> "仅女士可见".contentEquals(audience.getText()));
    tap(editor.findViewById(R.id.tv_save));
    waitFor("the wish on the server", () -> wishes.settingOf(me.id).has("wishId"));
    assertEquals("周末去爬山", wishes.settingOf(me.id).get("wish").getAsString());

    // 我的 shows the wish, and its row opens the wish with its audience
    ViewGroup screen = (ViewGroup) main.findViewById(R.id.fl_main_tab_content).getParent();
    for (int i = 0; i < screen.getChildCount(); i++)
      if (screen.getChildAt(i) instanceof CommonTabLayout) tap(((ViewGroup) ((ViewGroup) screen.getChildAt(i)).getChildAt(0)).getChildAt(4));
    waitFor("the wish on 我的", () -> main.findViewById(R.id.tv_my_wish_text) != null
        && "周末去爬山".equals(((TextView) main.findViewById(R.id.tv_my_wish_text)).getText().toString()));
    scrollAndTap(main.findViewById(R.id.fl_my_wish));
    WishEditActivity again = editorFrom(main);
    assertEquals("周末去爬山", ((EditText) again.findViewById(R.id.et_my_wish_wish)).getText().toString());
    assertEquals("仅女士可见", ((TextView) again.findViewById(R.id.tv_my_wish_user_filter)).getText().toString());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theMediaSheetsDoodleOpensTheDoodleBoard() {
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000184", "MALE");
    certified(me);
    WishEditActivity editor = openEditor();
    scrollAndTap(editor.findViewById(R.id.iv_my_wish_buttons));
    tapInDialog("涂鸦");
    DoodlingActivity2 board = next(editor, DoodlingActivity2.class);
    View canvas = board.findViewById(R.id.imgView);
    waitFor("the canvas", () -> canvas.getWidth() > 0 && canvas.getHeight() > board.getWindow().getDecorView().getHeight() / 2);
    for (int id : new int[] {R.id.tv_back, R.id.tv_clear, R.id.tv_ok, R.id.btn_paint, R.id.btn_eraser, R.id.btn_backgroud})
      assertShows(board.findViewById(id));
    // each swatch, of the brush and of the ground, is drawn in the colour it picks
    for (int id : new int[] {R.id.list_paint_color, R.id.list_backgroud_color}) {
      HListView swatches = board.findViewById(id);
      for (int i = 0; i < swatches.getAdapter().getCount(); i++) {
        Addon swatch = (Addon) swatches.getAdapter().getItem(i);
        assertEquals(board.getColor(swatch.getColorId()),
            ((GradientDrawable) board.getDrawable(swatch.getId())).getColor().getDefaultColor());
      }
    }
    savePng(board, "wish_doodle");
  }

  /** The ground panel, opened before any ground is picked, keeps the white ground the board starts on. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theGroundPanelKeepsTheBoardsWhiteGround() {
    certified(TestLogin.loggedIn(auth, "13800000187", "MALE"));
    WishEditActivity editor = openEditor();
    scrollAndTap(editor.findViewById(R.id.iv_my_wish_buttons));
    tapInDialog("涂鸦");
    DoodlingActivity2 board = next(editor, DoodlingActivity2.class);
    View canvas = board.findViewById(R.id.imgView);
    int white = board.getColor(R.color.doodling_bg_white);
    waitFor("the white ground", () -> canvas.getWidth() > 0 && drawn(canvas).getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2) == white);
    tap(board.findViewById(R.id.btn_backgroud));
    assertEquals(white, drawn(canvas).getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2));
  }

  /** A picture for my wish with 真人 ticked: the picture of my face goes up and comes back with its 本人 mark. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aPictureOfMeWithSelfTickedComesBackMarkedAsMe() throws Exception {
    OssRoutes.register(server, auth);
    UserCenterRoutes.register(server, auth);
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000185", "MALE");
    certified(me);
    File picture = myFace(me, 64, 64);
    WishEditActivity editor = openEditor();
    scrollAndTap(editor.findViewById(R.id.iv_my_wish_buttons));
    tapInDialog("图片");
    MomentPostTest.pickInAlbum(editor, picture.getPath(), null);
    Intent toProcess = next(editor);
    PhotoProcessActivity2 process = Robolectric.buildActivity(PhotoProcessActivity2.class, toProcess).setup().get();
    tap(process.findViewById(R.id.btn_self)); // 真人
    tapInDialog("好的");
    tap(process.findViewById(R.id.btn_capture_upload));
    waitFor("the picture checked and handed back", process::isFinishing);
    assertEquals(true, shadowOf(process).getResultIntent().getBooleanExtra("IS_SELF", false));
    shadowOf(editor).receiveResult(toProcess, shadowOf(process).getResultCode(), shadowOf(process).getResultIntent());
    View mark = editor.findViewById(R.id.image_post_self_live);
    waitFor("the 本人 mark on my picture", mark::isShown);
    savePng(editor, "wish_edit_self_picture");
  }

  /** 焚毁时间: a wish made to burn in 3 hours reopens as 3小时 and burns then, not in a day. */
  @Test
  public void aWishsBurnTimeIsKept() throws Exception {
    AuthRoutes.User me = TestLogin.loggedIn(auth, "13800000186", "MALE");
    certified(me);
    JsonObject wish = new JsonObject();
    wish.addProperty("wish", "三小时内喝杯咖啡");
    wish.addProperty("timeFire", true);
    wish.addProperty("timeFireLimit", 3);
    String token = UserTokenStore.loadToken().token;
    TestLogin.call("POST", "/api/wish/remake", token, wish);
    WishEditActivity editor = openEditor();
    assertEquals("3小时", ((TextView) editor.findViewById(R.id.tv_my_wish_user_fire)).getText().toString());
    long rest = JsonParser.parseString(TestLogin.call("GET", "/api/arrange/setting", token, null).body()).getAsJsonObject().get("wishFireRestTime").getAsLong();
    assertTrue(rest > 0 && rest <= 3 * 3600_000L);
  }
}
