package club.brivoza.app.club.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.club.ClubHost;
import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.model.entity.BaseClubItemVO;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.model.entity.SNewClubVO;
import club.brivoza.app.user.model.entity.SearchRecordItem;
import club.brivoza.app.user.model.entity.SInterestItemChatVO;
import club.brivoza.app.user.ui.activity.ForgottenPersonActivity;
import club.brivoza.app.user.ui.activity.InterestMainActivity;
import club.brivoza.app.user.ui.activity.NewUserDetailActivity;
import club.brivoza.app.user.ui.activity.UserScreens;
import com.ch.base.BaseConfig;
import com.obvatra.nim.session.search.SearchMessageActivity;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.CertRoutes;
import club.brivoza.stub.server.ChatRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.ImRoutes;
import club.brivoza.stub.server.InterestRoutes;
import club.brivoza.stub.server.RecommendRoutes;
import club.brivoza.stub.server.SettingRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Who I am interested in and who is interested in me; the search over them and over the chat records. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterestsAndSearchTest extends TestApp {
  @After
  public void imLogOut() {
    // the IM session lives in the SDK stand-in, which outlives the test's app
    NIMClient.getService(AuthService.class).logout();
  }

  private final Application app = RuntimeEnvironment.getApplication();
  private AuthRoutes auth;
  private ImRoutes im;
  private UserRoutes users;

  @Before
  public void routes() {
    auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    users = UserRoutes.register(server, auth);
    im = ImRoutes.register(server);
    InterestRoutes.register(server, auth, users, im);
    ChatRoutes.register(server, auth, im);
  }

  /** What a user's own phone does: logs in and says it is interested in to. */
  private static void interestFromTheirPhone(AuthRoutes.User from, AuthRoutes.User to) throws Exception {
    String token = TestLogin.token(from);
    TestLogin.call("POST", "/api/user/interest/" + to.id, token, null);
  }

  /** The app's user, logged in through the app, with its IM session up; no badge passed yet. */
  private AuthRoutes.User me(String phone) {
    AuthRoutes.User me = TestLogin.loggedIn(auth, phone, "MALE");
    waitFor("the IM log-in", () -> String.valueOf(me.id).equals(NimUIKit.getAccount()));
    return me;
  }

  private MainTabActivity openMain(String tab) {
    ClubHost.currentFlow().startMainTab(app, tab);
    return next(app, MainTabActivity.class);
  }

  private static List<String> ids(Fragment list) {
    RecyclerView rv = list.requireView().findViewById(R.id.recycler_view);
    List<String> ids = new ArrayList<>();
    for (Object o : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) ids.add(((BaseClubItemVO) o).id);
    return ids;
  }

  /** The me tab's 感兴趣 entry. */
  private InterestMainActivity openInterests() {
    MainTabActivity main = openMain(MainTabNameConstant.ME);
    Fragment meTab = main.getSupportFragmentManager().findFragmentByTag(MainTabNameConstant.ME);
    waitFor("the me page", () -> meTab.getView() != null);
    meTab.requireView().findViewById(R.id.ll_my_interested).performClick(); // (the me tab's layout is that part's)
    return next(main, InterestMainActivity.class);
  }

  @Test
  public void theMeTabOpensWhoIAmInterestedInAndWhoIsInterestedInMe() throws Exception {
    AuthRoutes.User liked = TestLogin.registeredElsewhere(auth, "13800000091", "FEMALE", "小雨");
    AuthRoutes.User fan = TestLogin.registeredElsewhere(auth, "13800000092", "FEMALE", "小雪");
    AuthRoutes.User me = me("13800000090");
    CertRoutes.register(server, auth).setResult(fan, "realUser", "pass");
    interestFromTheirPhone(me, liked);
    interestFromTheirPhone(fan, me);

    InterestMainActivity interests = openInterests();
    waitFor("who is interested in me", () -> ids(interests.getFansFragment()).contains(String.valueOf(fan.id)));
    assertEquals(1, ids(interests.getFansFragment()).size());
    waitFor("who I am interested in", () -> ids(interests.getInterestFragment()).contains(String.valueOf(liked.id)));
    assertEquals(1, ids(interests.getInterestFragment()).size());
    // her row shows her avatar (a new account's system avatar, from the server)
    RecyclerView fans = interests.getFansFragment().requireView().findViewById(R.id.recycler_view);
    waitFor("her avatar", () -> fans.findViewHolderForAdapterPosition(0) != null && ((ImageView) fans
        .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ins_avater)).getDrawable() instanceof BitmapDrawable);
    // and her real-person badge beside her name
    assertShows(fans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_female_renzheng));
    savePng(interests, "interests");
    // 我感兴趣的 -> her row -> her profile -> 取消感兴趣 -> back: the list no longer holds her
    ((ViewPager) interests.findViewById(R.id.vp_main_content)).setCurrentItem(1, false);
    RecyclerView mine = interests.getInterestFragment().requireView().findViewById(R.id.recycler_view);
    waitFor("her row", () -> mine.findViewHolderForAdapterPosition(0) != null
        && mine.findViewHolderForAdapterPosition(0).itemView.getGlobalVisibleRect(new Rect()));
    tap(mine.findViewHolderForAdapterPosition(0).itemView);
    NewUserDetailActivity profile = next(interests, NewUserDetailActivity.class);
    waitFor("her profile", () -> profile.findViewById(R.id.scroll_view).isShown());
    tap(profile.findViewById(R.id.btn_new_ins));
    waitFor("the interest ended", () -> !users.isInterested(me, liked));
    profile.onBackPressed();
    waitFor("her row gone", () -> ids(interests.getInterestFragment()).isEmpty());
    savePng(interests, "interests-changed");
  }

  /** The users (layoutType 0) or the chats (1) the search list holds. */
  private static List<String> found(RecyclerView list, int layoutType) {
    List<String> ids = new ArrayList<>();
    for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
      SearchRecordItem item = (SearchRecordItem) o;
      if (item.layoutType != layoutType) continue;
      ids.add(layoutType == 0 ? String.valueOf(((SNewClubVO) item.data).getId()) : ((MsgIndexRecord) item.data).getSessionId());
    }
    return ids;
  }

  @Test
  public void theInterestsScreenSearchesTheRelatedUsersAndTheirChatRecords() throws Exception {
    AuthRoutes.User liked = TestLogin.registeredElsewhere(auth, "13800000093", "FEMALE", "小雨");
    AuthRoutes.User fan = TestLogin.registeredElsewhere(auth, "13800000094", "FEMALE", "小雪");
    AuthRoutes.User stranger = TestLogin.registeredElsewhere(auth, "13800000095", "FEMALE", "小雨点");
    AuthRoutes.User me = me("13800000096");
    CertRoutes.register(server, auth).setResult(liked, "realUser", "pass");
    interestFromTheirPhone(me, liked);
    interestFromTheirPhone(fan, me);
    im.sendText(String.valueOf(fan.id), String.valueOf(me.id), false, "周末约小雨吗");
    im.sendText(String.valueOf(fan.id), String.valueOf(me.id), false, "小雨也来");
    im.sendText(String.valueOf(stranger.id), String.valueOf(me.id), false, "我是小雨点");
    waitFor("the chats", () -> NIMClient.getService(MsgService.class).queryRecentContactsBlock().size() == 2);

    InterestMainActivity interests = openInterests();
    // 小雪's card reaches the IM server now (she logs in on her phone): the phone gets it when a row asks for it
    im.putUser(String.valueOf(fan.id), "小雪", null, 2);
    tap(interests.findViewById(R.id.iv_usersearch));
    SearchNewActivity search = next(interests, SearchNewActivity.class);
    EditText field = search.findViewById(R.id.edit_search);
    RecyclerView rows = search.findViewById(R.id.rv_list);

    field.setText("  "); // a blank keyword asks nothing
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    field.setText("小雨");
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // the related users whose name holds the word, then the chats with them that hold it (not 小雨点's: no relation)
    waitFor("the chat records", () -> !found(rows, 1).isEmpty());
    assertEquals(List.of(String.valueOf(liked.id)), found(rows, 0));
    assertEquals(List.of(String.valueOf(fan.id)), found(rows, 1));
    // her chat record's row is titled with her name (her card reached the phone after the search drew the row)
    View[] record = new View[1];
    waitFor("小雪 on her chat record", () -> {
      for (int i = 0; i < rows.getChildCount(); i++) {
        TextView title = rows.getChildAt(i).findViewById(R.id.tv_wish_list_name);
        if (title != null && title.isShown() && "小雪".contentEquals(title.getText())) record[0] = rows.getChildAt(i);
      }
      return record[0] != null;
    });
    // 小雨's row (the first user row, under its head) shows her real-person badge
    assertShows(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_female_renzheng));
    savePng(search, "interests-search");
    assertEquals(1, server.requests().stream().filter(r -> r.equals("POST /api/user/interest/search")).count());

    // her chat holds the word twice: its record opens the chat's messages that hold it, under the word, with 返回
    tap(record[0]);
    SearchMessageActivity messages = next(search, SearchMessageActivity.class);
    assertEquals("“小雨”的聊天记录", ((TextView) messages.findViewById(R.id.titlebar_title_tv)).getText().toString());
    assertEquals(2, ((ListView) messages.findViewById(R.id.searchResultList)).getCount());
    savePng(messages, "search-messages");
    tap(messages.findViewById(R.id.titlebar_left_tv));
    assertTrue(messages.isFinishing());
    // her chat cleared (清空聊天记录) while the search shows it: the record's messages say none holds the word
    NIMClient.getService(MsgService.class).clearChattingHistory(String.valueOf(fan.id), SessionTypeEnum.P2P);
    tap(record[0]);
    SearchMessageActivity none = next(search, SearchMessageActivity.class);
    assertShows(none.findViewById(R.id.searchResultEmpty));
    savePng(none, "search-messages-none");
  }

  @Test
  public void atTheInterestLimitTheInterestsNeverChattedWithAreListedAndEnded() throws Exception {
    AuthRoutes.User talked = TestLogin.registeredElsewhere(auth, "13800000097", "FEMALE", "小雨");
    AuthRoutes.User silent = TestLogin.registeredElsewhere(auth, "13800000098", "FEMALE", "小月");
    AuthRoutes.User fan = TestLogin.registeredElsewhere(auth, "13800000099", "FEMALE", "小雪");
    AuthRoutes.User me = me("13800000100");
    interestFromTheirPhone(me, talked);
    interestFromTheirPhone(me, silent);
    interestFromTheirPhone(fan, me);
    im.sendText(String.valueOf(talked.id), String.valueOf(me.id), false, "你好呀");
    users.interestLimit = 2;

    // the person opens the app from its launcher (a screen opened without the splash first hands over to it and closes)
    Robolectric.buildActivity(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    InterestMainActivity interests = openInterests();
    RecyclerView fans = interests.getFansFragment().requireView().findViewById(R.id.recycler_view);
    waitFor("小雪's row", () -> fans.findViewHolderForAdapterPosition(0) != null);
    tap(fans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ins_like));
    UserScreens.tapInDialog("查看最久没联系的感兴趣对象");
    ForgottenPersonActivity forgotten = next(interests, ForgottenPersonActivity.class);
    RecyclerView rows = forgotten.findViewById(R.id.recycler_forgottenPerson_content);
    waitFor("小月's row", () -> rows.findViewHolderForAdapterPosition(0) != null);
    List<?> listed = ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData();
    assertEquals(1, listed.size());
    assertEquals(String.valueOf(silent.id), ((SInterestItemChatVO) listed.get(0)).id);
    View row = rows.findViewHolderForAdapterPosition(0).itemView;
    assertEquals("小月", ((TextView) row.findViewById(R.id.iv_forgotenPersonItem_user_name)).getText().toString());
    assertEquals("今天感兴趣，还没聊过", ((TextView) row.findViewById(R.id.iv_forgotenPersonItem_lastChatTime)).getText().toString());
    savePng(forgotten, "interests-forgotten");
    tap(forgotten.findViewById(R.id.btn_forgottenPerson_all));
    waitFor("her row marked 感兴趣", () -> "感兴趣".contentEquals(((TextView) rows.findViewHolderForAdapterPosition(0).itemView
        .findViewById(R.id.iv_forgotenPersonItem_del)).getText()));
    assertFalse(users.isInterested(me, silent));
  }

  /** 最近距离 chosen: the list comes back nearest first, from where my phone says I am (推荐 never opened). */
  @Test
  public void theOrderChosenReloadsTheListInThatOrder() throws Exception {
    RecommendRoutes recommend = RecommendRoutes.register(server, auth, users);
    AuthRoutes.User far = TestLogin.registeredElsewhere(auth, "13800000193", "FEMALE", "小雨");
    AuthRoutes.User near = TestLogin.registeredElsewhere(auth, "13800000194", "FEMALE", "小雪");
    recommend.locate(far, 39.9, 116.4);
    recommend.locate(near, 31.24, 121.47);
    AuthRoutes.User me = me("13800000195");
    interestFromTheirPhone(me, near);
    interestFromTheirPhone(me, far);
    BaseConfig.latitude = 31.23; // the phone's location fix, sent with each request
    BaseConfig.longitude = 121.47;
    InterestMainActivity interests = openInterests();
    ((ViewPager) interests.findViewById(R.id.vp_main_content)).setCurrentItem(1, false);
    List<String> newestFirst = List.of(String.valueOf(far.id), String.valueOf(near.id));
    waitFor("the newest interest first", () -> ids(interests.getInterestFragment()).equals(newestFirst));
    tap(interests.findViewById(R.id.tvInterestFilter));
    UserScreens.tapInDialog("最近距离");
    waitFor("the nearest first", () -> ids(interests.getInterestFragment()).equals(List.of(String.valueOf(near.id), String.valueOf(far.id))));
    savePng(interests, "interests-by-distance");
  }

  /** 对他隐身, 黑名单: one who went stealth toward me, one I blocked and one who blocked me are not found by name; the other one is. */
  @Test
  public void whoWentStealthTowardMeIsNotFound() throws Exception {
    SettingRoutes settings = SettingRoutes.register(server, auth);
    AuthRoutes.User hidden = TestLogin.registeredElsewhere(auth, "13800000190", "FEMALE", "小雨");
    AuthRoutes.User shown = TestLogin.registeredElsewhere(auth, "13800000191", "FEMALE", "小雨滴");
    AuthRoutes.User blockedByMe = TestLogin.registeredElsewhere(auth, "13800000196", "FEMALE", "小雨点");
    AuthRoutes.User blockingMe = TestLogin.registeredElsewhere(auth, "13800000197", "FEMALE", "小雨丝");
    AuthRoutes.User me = me("13800000192");
    interestFromTheirPhone(me, hidden);
    interestFromTheirPhone(me, shown);
    interestFromTheirPhone(blockedByMe, me);
    interestFromTheirPhone(me, blockingMe);
    settings.hide(hidden, me);
    TestLogin.call("POST", "/api/black/user?targetId=" + blockedByMe.id + "&opType=add", TestLogin.token(me), null);
    TestLogin.call("POST", "/api/black/user?targetId=" + me.id + "&opType=add", TestLogin.token(blockingMe), null);
    InterestMainActivity interests = openInterests();
    tap(interests.findViewById(R.id.iv_usersearch));
    SearchNewActivity search = next(interests, SearchNewActivity.class);
    EditText field = search.findViewById(R.id.edit_search);
    field.setText("小雨");
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    RecyclerView rows = search.findViewById(R.id.rv_list);
    waitFor("the users found", () -> !found(rows, 0).isEmpty());
    assertEquals(List.of(String.valueOf(shown.id)), found(rows, 0));
  }
}
