package club.brivoza.app.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.R;
import club.brivoza.app.common.select.model.SelectData;
import club.brivoza.app.moment.model.entity.MomentListFragmentParam;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.moment.model.entity.SMomentTabVO;
import club.brivoza.app.moment.model.menum.EnumMomentAreaSelector;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.ui.activity.MomentDetailActivity;
import club.brivoza.app.moment.ui.activity.MomentListVideoPlayActivity;
import club.brivoza.app.moment.ui.activity.MomentPhotoActivity;
import club.brivoza.app.moment.ui.adapter.MomentListAdapter;
import club.brivoza.app.moment.ui.fragment.MomentSquareFragment;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.ui.activity.ComplaintsActivity;
import club.brivoza.app.user.ui.activity.NewUserDetailActivity;
import club.brivoza.app.utils.MediaDownloader;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.CertRoutes;
import club.brivoza.stub.server.MomentRoutes;
import club.brivoza.stub.server.OssRoutes;
import com.ch.base.BaseConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The moments tab lists the server's moments; praise, refresh, load more and deleting my own. */
public class MomentFeedTest extends MomentTestBase {
  AuthRoutes.User other;
  AuthRoutes.User me;

  @Before
  public void loggedIn() {
    other = TestLogin.loggedIn(auth, "13800000031", "FEMALE");
    me = TestLogin.loggedIn(auth, "13800000032", "MALE");
  }

  /** The moments tab as MainTabActivity creates and shows it (the default user filter: all users). */
  public static MomentSquareFragment openFeed() {
    MomentListFragmentParam param = new MomentListFragmentParam(EnumMomentAreaSelector.SQUARE);
    param.momentTabVO = new SMomentTabVO();
    param.currentUserFilter = new SelectData("all_users", "全部用户");
    MomentSquareFragment tab = MomentSquareFragment.Companion.newInstance(param);
    AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
    tab.setUserVisibleHint(true);
    waitFor("the first page of the feed", () -> tab.getCurrentFragment() != null && tab.getCurrentFragment().getView() != null);
    return tab;
  }

  public static View page(MomentSquareFragment tab) {
    return tab.getCurrentFragment().getView();
  }

  public static RecyclerView list(View feed) {
    return feed.findViewById(R.id.rv_moment_all_list);
  }

  @Test
  public void theFeedListsTheServersMomentsAndAPraiseReachesTheServer() {
    MomentRoutes.Moment hers = moments.post(other, "今天的晚霞真好看 @" + me.id + " ");
    hers.body.add("at", new Gson().toJsonTree(new String[] {String.valueOf(me.id)}));
    moments.comment(other, hers, "拍于江边");
    MomentSquareFragment tab = openFeed();
    View feed = page(tab);
    RecyclerView list = list(feed);
    waitFor("her moment in the feed", () -> Screens.row(list, "今天的晚霞真好看") != null);
    View row = Screens.row(list, "今天的晚霞真好看");
    assertTrue(Screens.shows(row, "u0031"));
    // her words name me (@), not my number
    assertTrue(Screens.shows(row, "@u0032"));
    // its comments are open: the row counts them
    assertEquals("1", ((TextView) row.findViewById(R.id.tv_moment_list_comments)).getText().toString());

    tap(row.findViewById(R.id.rl_moment_list_like));
    waitFor("the praise on the server", () -> hers.praisers.contains(me.id));
    TextView count = Screens.row(list, "今天的晚霞真好看").findViewById(R.id.tv_moment_list_like);
    assertEquals("1", count.getText().toString());
    // her avatar opens her profile
    tap(Screens.row(list, "今天的晚霞真好看").findViewById(R.id.iv_moment_avatar));
    assertEquals(String.valueOf(other.id), next(tab.requireActivity(), NewUserDetailActivity.class).getIntent().getStringExtra(NewUserDetailActivity.INTENT_ID));
    // her words open the moment's detail
    tap(Screens.row(list, "今天的晚霞真好看").findViewById(R.id.expandable_text));
    assertEquals(hers.id, next(tab.requireActivity(), MomentDetailActivity.class).getIntent().getStringExtra("COMMENT_ENTITY"));
  }

  /** Closed, the feed's list is no longer told of the app-wide player's changes. */
  @Test
  public void aClosedFeedLeavesTheAppWidePlayer() {
    MomentRoutes.Moment hers = moments.post(other, "听我说");
    MomentSquareFragment tab = openFeed();
    RecyclerView list = list(page(tab));
    waitFor("her moment in the feed", () -> Screens.row(list, "听我说") != null);
    int[] redraws = {0};
    list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onItemRangeChanged(int positionStart, int itemCount) {
        redraws[0]++;
      }
    });
    AppApplicationLike.playAudioUtil.setUrlSource(hers.id, null); // as a tap on her voice sets it
    AppApplicationLike.playAudioUtil.pause();
    int open = redraws[0];
    assertTrue(open > 0);
    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(tab.requireActivity());
    AppApplicationLike.playAudioUtil.pause();
    assertEquals(open, redraws[0]);
  }

  /** Her burn-after-watching video (阅后即焚视频): tapped in the feed it plays, then it is burnt for me, on my row and on the server. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void herBurnVideoPlaysOnceAndThenSaysItIsBurnt() throws Exception {
    OssRoutes.register(server, auth);
    certified(me); // a burn video opens for certified viewers
    File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "waves.mp4");
    Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
    // her phone uploads the clip as the app does, then posts it with 阅后即焚 on
    String url = uploaded(EnumUploadAliyunType.VIDEO, clip);
    MomentRoutes.Moment hers = moments.post(other, "只能看一次的海浪");
    JsonObject video = new JsonObject();
    video.addProperty("url", url);
    video.addProperty("fire", true);
    video.addProperty("imageWidth", 640);
    video.addProperty("imageHeight", 360);
    hers.body.addProperty("type", "video");
    hers.body.add("video", video);
    // the phone's media framework knows the clip once downloaded
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MediaDownloader.getAudioPath(url)), new ShadowMediaPlayer.MediaInfo(3000, 0));

    MomentSquareFragment tab = openFeed();
    RecyclerView list = list(page(tab));
    waitFor("her video in the feed", () -> Screens.row(list, "只能看一次的海浪") != null);
    assertTrue(Screens.shows(Screens.row(list, "只能看一次的海浪"), "阅后即焚视频"));
    savePng(tab.requireActivity(), "feed-burn-video");
    tap(Screens.row(list, "只能看一次的海浪").findViewById(R.id.frame_moment_video));
    MomentListVideoPlayActivity player = next(tab.requireActivity(), MomentListVideoPlayActivity.class);
    // the video view's surface, which a phone's display hands it once drawn
    SurfaceTexture surface = new SurfaceTexture(0);
    ((android.view.TextureView) player.findViewById(R.id.sv_videoView)).setSurfaceTexture(surface);
    player.onSurfaceTextureAvailable(surface, 360, 640);
    waitFor("the video playing", () -> player.getMediaPlayer() != null && player.getMediaPlayer().isPlaying());
    savePng(player, "burn-video-playing");
    player.onBackPressed();
    waitFor("my row saying it is burnt", () -> Screens.shows(Screens.row(list, "只能看一次的海浪"), "视频已焚毁"));
    savePng(tab.requireActivity(), "feed-burn-video-burnt");
    // the server keeps my viewing: the feed opened again shows it burnt
    RecyclerView again = list(page(openFeed()));
    waitFor("it burnt in a new feed", () -> Screens.row(again, "只能看一次的海浪") != null
        && Screens.shows(Screens.row(again, "只能看一次的海浪"), "视频已焚毁"));
  }

  /** My burn picture (阅后即焚) in its viewer: 真人识别 -> 马上开始 puts the 本人 tag on it, 取消阅后即焚 ends its burning. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void myBurnPictureTakesTheSelfTagAndItsBurningIsCancelled() throws Exception {
    OssRoutes.register(server, auth);
    CertRoutes.register(server, auth).setResult(me, "realUser", "pass");
    File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
    android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(48, 64, android.graphics.Bitmap.Config.ARGB_8888);
    b.eraseColor(android.graphics.Color.rgb(200, 150, 120));
    try (java.io.OutputStream out = new java.io.FileOutputStream(picture)) {
      b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
    }
    // the face my real-person check captured (that check runs outside the app)
    auth.faces.captured(me, Files.readAllBytes(picture.toPath()));
    String url = uploaded(EnumUploadAliyunType.MOMENT, picture);
    MomentRoutes.Moment mine = moments.post(me, "只给你看一眼");
    JsonObject pic = new JsonObject();
    pic.addProperty("url", url);
    pic.addProperty("fire", true);
    pic.addProperty("imageWidth", 48);
    pic.addProperty("imageHeight", 64);
    mine.body.addProperty("type", "pics");
    mine.body.add("pics", new JsonArray());
    mine.body.getAsJsonArray("pics").add(pic);

    MomentSquareFragment tab = openFeed();
    RecyclerView list = list(page(tab));
    waitFor("my moment", () -> Screens.row(list, "只给你看一眼") != null);
    android.view.ViewGroup pics = Screens.row(list, "只给你看一眼").findViewById(R.id.fl_moment_pics);
    tap(((android.view.ViewGroup) pics.getChildAt(0)).getChildAt(0));
    MomentPhotoActivity viewer = next(tab.requireActivity(), MomentPhotoActivity.class);
    View burn = viewer.findViewById(R.id.cv_burn);
    waitFor("取消阅后即焚", burn::isShown);
    savePng(viewer, "my-moment-burn-picture");
    tap(viewer.findViewById(R.id.cv_self_tag_paste));
    waitFor("the intro", () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), "马上开始"));
    Screens.tap(Screens.dialog(), "马上开始");
    waitFor("the tag on the server", () -> pic.has("selfTag"));
    waitFor("the tag on the picture", () -> viewer.findViewById(R.id.self_tag).isShown());

    tap(burn);
    waitFor("the confirmation", () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), "再想想"));
    Screens.tap(Screens.dialog(), "取消阅后即焚");
    waitFor("its burning ended on the server", () -> !pic.get("fire").getAsBoolean());
    waitFor("取消阅后即焚 gone", () -> !burn.isShown());
    savePng(viewer, "my-moment-picture-tagged-unburnt");
    MomentSquareFragment feed = openFeed();
    RecyclerView again = list(page(feed));
    waitFor("本人 on my picture in the feed", () -> Screens.row(again, "只给你看一眼") != null && Screens.shows(Screens.row(again, "只给你看一眼"), "本人"));
    savePng(feed.requireActivity(), "feed-self-tag");
  }

  /** Waits until the tab's list shows rows with these texts, top to bottom. */
  private static void listsInOrder(MomentSquareFragment tab, String... texts) {
    waitFor("the tab's moments in order", () -> {
      RecyclerView list = list(page(tab));
      int last = -1;
      for (String text : texts) {
        View row = Screens.row(list, text);
        if (row == null || list.getChildAdapterPosition(row) <= last) return false;
        last = list.getChildAdapterPosition(row);
      }
      return true;
    });
  }

  @Test
  public void eachTabListsInItsOwnOrder() {
    BaseConfig.latitude = 31.23; // the phone's location fix, sent with the nearby tab's request
    BaseConfig.longitude = 121.47;
    MomentRoutes.Moment far = moments.post(other, "远处的显摆");
    far.body.add("locGeo", new Gson().toJsonTree(new double[] {121.47, 31.5})); // [longitude, latitude], 30 km north
    far.praisers.add(me.id);
    far.praisers.add(other.id);
    MomentRoutes.Moment near = moments.post(other, "身边的显摆");
    near.body.add("locGeo", new Gson().toJsonTree(new double[] {121.48, 31.23}));
    near.body.addProperty("loc", "人民广场");
    moments.post(other, "最新的显摆").praisers.add(me.id);
    MomentSquareFragment tab = openFeed();
    tap(tab.requireView().findViewById(R.id.rb_moment_secondary_menu_new));
    listsInOrder(tab, "最新的显摆", "身边的显摆", "远处的显摆");
    tap(tab.requireView().findViewById(R.id.rb_moment_secondary_menu_hot));
    listsInOrder(tab, "远处的显摆", "最新的显摆", "身边的显摆");
    tap(tab.requireView().findViewById(R.id.rb_moment_secondary_menu_nearby));
    listsInOrder(tab, "身边的显摆", "远处的显摆");
    assertNull("a moment with no place", Screens.row(list(page(tab)), "最新的显摆"));
    // the place, drawn blue, opens the map at its coordinate
    tap(Screens.row(list(page(tab)), "身边的显摆").findViewById(R.id.tv_moment_location));
    android.content.Intent map = next(tab.requireActivity());
    assertEquals(com.obvatra.nim.location.activity.NavigationAmapActivity.class.getName(), map.getComponent().getClassName());
    assertEquals(31.23, map.getDoubleExtra("latitude", 0), 1e-6);
  }

  @Test
  public void pullToRefreshShowsANewMomentAndScrollingToTheEndLoadsTheNextPage() {
    for (int i = 1; i <= 12; i++) moments.post(other, "第" + i + "条显摆");
    MomentSquareFragment tab = openFeed();
    View feed = page(tab);
    RecyclerView list = list(feed);
    waitFor("the newest moment", () -> Screens.row(list, "第12条显摆") != null);

    moments.post(other, "刚发的显摆");
    // the person pulls the list down: the swipe layout calls its refresh listener
    SwipeRefreshLayout swipe = feed.findViewById(R.id.swipe_moment_all_list);
    assertNotNull(swipe);
    SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) tab.getCurrentFragment();
    // a pull while the first page is still loading is dropped: the person pulls again
    waitFor("the new moment at the top", () -> {
      pull.onRefresh();
      return Screens.row(list, "刚发的显摆") != null;
    });

    // scrolling to the end of the first page (10) asks for the next one
    for (int i = 0; i < 6; i++) {
      list.scrollToPosition(list.getAdapter().getItemCount() - 1);
      waitFor("the list to settle", () -> true);
    }
    waitFor("the oldest moment from the second page", () -> {
      list.scrollToPosition(list.getAdapter().getItemCount() - 1);
      return Screens.row(list, "第1条显摆") != null;
    });
    assertTrue(server.requests().stream().filter(r -> r.equals("GET /api/moment/list")).count() >= 3);
  }

  /**
   * My moment's 更多: 设为私密显摆 marks its row and hides it from others; 禁止马甲评论 turns to 允许马甲评论 on the row's menu;
   * 关闭评论 closes its comments and 开放评论 opens them again.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void myMomentMadePrivateAndClosedToAliasesChangesItsRowAndMenu() throws Exception {
    MomentRoutes.Moment mine = moments.post(me, "只给自己看");
    MomentSquareFragment tab = openFeed();
    RecyclerView list = list(page(tab));
    waitFor("my moment", () -> Screens.row(list, "只给自己看") != null);
    menu(list, "只给自己看", "设为私密显摆");
    waitFor("the row marked private", () -> Screens.shows(Screens.row(list, "只给自己看"), "私密显摆，仅自己可见"));
    assertTrue(mine.body.get("myPrivate").getAsBoolean());
    savePng(tab.requireActivity(), "moment-private-row");
    menu(list, "只给自己看", "禁止马甲评论");
    waitFor("the alias comments closed", () -> !mine.body.get("canChatMaster").getAsBoolean()
        && !((SMomentItemVO) ((MomentListAdapter) list.getAdapter()).getData().get(0)).canChatMaster);
    assertNotEquals("已开放评论", ShadowToast.getTextOfLatestToast()); // the comments' toast is not the alias comments'
    // comments closed, then opened again from the same menu
    menu(list, "只给自己看", "关闭评论");
    waitFor("the comments closed", () -> mine.commentClosed && "已关闭评论".equals(ShadowToast.getTextOfLatestToast()));
    menu(list, "只给自己看", "开放评论");
    waitFor("the comments open again", () -> !mine.commentClosed && "已开放评论".equals(ShadowToast.getTextOfLatestToast()));
    // the row's menu now offers the way back for both
    tap(Screens.row(list, "只给自己看").findViewById(R.id.ib_moment_list_more));
    waitFor("the menu", () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), "允许马甲评论") && Screens.shows(Screens.dialog(), "公开显摆"));
    // hidden from her: her feed holds none of it
    String token = TestLogin.token(other);
    assertFalse(TestLogin.call("GET", "/api/moment/list", token, null).body().contains("只给自己看"));
  }

  /** Taps the row's 更多 and an entry of its menu. */
  private static void menu(RecyclerView list, String row, String entry) {
    tap(Screens.row(list, row).findViewById(R.id.ib_moment_list_more));
    waitFor("the menu", () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), entry));
    Screens.tap(Screens.dialog(), entry);
  }

  @Test
  public void deletingMyOwnMomentFromItsMenuRemovesItFromTheServerAndTheList() {
    MomentRoutes.Moment mine = moments.post(me, "我要删掉的显摆");
    moments.post(other, "别人的显摆");
    View feed = page(openFeed());
    RecyclerView list = list(feed);
    waitFor("my moment", () -> Screens.row(list, "我要删掉的显摆") != null);

    tap(Screens.row(list, "我要删掉的显摆").findViewById(R.id.ib_moment_list_more));
    waitFor("the menu", () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), "删除"));
    Screens.tap(Screens.dialog(), "删除");
    waitFor("the confirmation", () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), "确认删除"));
    Screens.tap(Screens.dialog(), "确认删除");
    waitFor("the moment gone from the list", () -> Screens.row(list, "我要删掉的显摆") == null);
    assertFalse(moments.moments().contains(mine));
    assertEquals(1, moments.moments().size());
  }
  /** Her 公开认证 post: I tap 点击投票, then 赞成; the server counts my vote and her row says 已投票. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void myVoteOnHerPublicCertificationIsCounted() throws Exception {
    publicCertificationPost(other, "给我投一票");
    MomentSquareFragment tab = openFeed();
    RecyclerView list = list(page(tab));
    waitFor("her post", () -> Screens.row(list, "给我投一票") != null);
    Screens.tap(Screens.row(list, "给我投一票"), "点击投票");
    waitFor("the vote bar", () -> Screens.row(list, "给我投一票").findViewById(R.id.svb_moment_vote).isShown());
    tap(Screens.row(list, "给我投一票").findViewById(R.id.ll_vote_left));
    waitFor("my vote on the server", () -> moments.moments().get(0).votes.containsKey(me.id));
    waitFor("已投票 on her row", () -> Screens.shows(Screens.row(list, "给我投一票"), "已投票"));
    // her 认证 badge beside her name
    assertShows(Screens.row(list, "给我投一票").findViewById(R.id.iv_moment_authenticate));
    savePng(tab.requireActivity(), "feed-voted");
  }

  /** My moment, her comment: its menu's 投诉 opens the report, which lists the reasons; 提交 reaches the server. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // the words' widths, where the finger lands
  public void herCommentOnMyMomentIsReportedFromItsMenu() {
    launchedFromTheIcon(); // the report screen runs once the app has started
    MomentRoutes.Moment mine = moments.post(me, "欢迎评论");
    moments.comment(other, mine, "讨厌的评论");
    MomentSquareFragment tab = openFeed();
    RecyclerView list = list(page(tab));
    waitFor("her comment under my moment", () -> Screens.row(list, "讨厌的评论") != null);
    RecyclerView comments = Screens.row(list, "讨厌的评论").findViewById(R.id.rv_moment_comment);
    fingerTap(Screens.texts(comments, "讨厌的评论").get(0), "讨厌的评论");
    waitFor("the menu", () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), "投诉"));
    Screens.tap(Screens.dialog(), "投诉");
    ComplaintsActivity report = next(tab.requireActivity(), ComplaintsActivity.class);
    RadioGroup reasons = report.findViewById(R.id.rg_complaints);
    waitFor("the reasons", () -> Screens.shows(reasons, "人身攻击"));
    savePng(report, "comment-report-reasons");
    tap(reasons.getChildAt(0));
    tap(report.findViewById(R.id.titlebar_right_tv));
    waitFor("举报已提交", () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), "举报已提交"));
    assertTrue(server.requests().contains("POST /api/user/complain-new"));
  }

  /** A long press on her comment under my moment: its menu at the finger; 复制 copies her words. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aLongPressOnHerCommentOpensItsMenu() {
    MomentRoutes.Moment mine = moments.post(me, "长按试试");
    moments.comment(other, mine, "可以复制的评论");
    RecyclerView list = list(page(openFeed()));
    waitFor("her comment under my moment", () -> Screens.row(list, "可以复制的评论") != null);
    RecyclerView comments = Screens.row(list, "可以复制的评论").findViewById(R.id.rv_moment_comment);
    fingerTap(Screens.texts(comments, "可以复制的评论").get(0), "可以复制的评论", 800);
    android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    waitFor("the menu", () -> popup != null && popup.isShowing() && Screens.shows(popup.getContentView(), "禁止她评论"));
    Screens.tap(popup.getContentView(), "复制");
    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
    assertEquals("可以复制的评论", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  /** A finger's tap on these words of a text, whose words take taps of their own (a comment under a moment). */
  private static void fingerTap(TextView text, String words) {
    fingerTap(text, words, 50);
  }

  /** The finger on these words for so many milliseconds. */
  private static void fingerTap(TextView text, String words, long held) {
    int[] at = new int[2];
    text.getLocationOnScreen(at);
    android.text.Layout layout = text.getLayout();
    int offset = text.getText().toString().indexOf(words) + words.length() / 2;
    float x = at[0] + text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
    float y = at[1] + text.getTotalPaddingTop() + (layout.getLineTop(layout.getLineForOffset(offset)) + layout.getLineBottom(layout.getLineForOffset(offset))) / 2f;
    long t = android.os.SystemClock.uptimeMillis();
    text.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
    org.robolectric.shadows.ShadowLooper.idleMainLooper(held, java.util.concurrent.TimeUnit.MILLISECONDS);
    text.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + held, android.view.MotionEvent.ACTION_UP, x, y, 0));
  }
}
