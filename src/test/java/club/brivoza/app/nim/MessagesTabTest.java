package club.brivoza.app.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.ui.activity.JumpMomentCommentActivity;
import club.brivoza.app.moment.ui.activity.JumpMomentCommentDetailActivity;
import club.brivoza.app.nim.greet.GreetInitChecker;
import club.brivoza.app.nim.ui.activity.GreetRecentContactsActivity;
import club.brivoza.app.ui.widget.MyPagerTabStrip;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.ui.activity.MsgFastReplyActivity;
import club.brivoza.app.user.ui.activity.SysMsgActivity;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.MomentRoutes;
import club.brivoza.stub.server.MsgRoutes;
import club.brivoza.stub.server.TeamRoutes;
import club.brivoza.app.testing.TestLogin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The messages tab of the main screen (NewMsgFragment): the chats with their last message and unread count, and
 * the system messages by group with their unread counts (/api/msg/unread); a group opens with its messages.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTabTest extends ChatTestBase {
  private MsgRoutes msgs;

  @Before
  public void msgRoutes() {
    msgs = MsgRoutes.register(server, auth);
  }

  @Test
  public void theTabListsChatsAndSystemMessagesWithTheirUnreadCounts() {
    AuthRoutes.User peer = loggedInWithIm("13800000231", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000232", "MALE");
    String peerId = String.valueOf(peer.id);
    im.sendText(peerId, String.valueOf(me.id), false, "在吗");
    im.sendText(peerId, String.valueOf(me.id), false, "周末有空吗");
    waitFor("the messages", () -> {
      RecentContact r = NIMClient.getService(MsgService.class).queryRecentContact(peerId, SessionTypeEnum.P2P);
      return r != null && r.getUnreadCount() == 2;
    });
    msgs.send(me, "about_praise", "赞", "u0231 赞了你的照片");
    msgs.send(me, "about_praise", "赞", "u0231 赞了你的动态");
    // a log-in in this run: nothing has loaded the greet state yet
    GreetInitChecker.getInstance().reset();

    Application app = RuntimeEnvironment.getApplication();
    Intent intent = new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG);
    MainTabActivity main = open(MainTabActivity.class, intent);

    RecyclerView chats = main.findViewById(R.id.recycler_view);
    waitFor("the chat row", () -> texts(chats, R.id.tv_message).contains("周末有空吗"));
    assertEquals(List.of("2"), texts(chats, R.id.unread_number_tip));
    // the greet state the main screen loaded: the list is not held behind 正在同步消息…
    assertEquals(View.GONE, main.findViewById(R.id.ll_im_sync).getVisibility());

    tap((View) titled(main.getWindow().getDecorView(), "系统消息").getParent()); // the tab of the system messages
    RecyclerView groups = main.findViewById(R.id.dh_unread_group);
    waitFor("the system messages", () -> texts(groups, R.id.msg_groupName).contains("赞"));
    assertEquals(List.of("2"), texts(groups, R.id.msg_count));
    assertEquals(List.of("u0231 赞了你的动态"), texts(groups, R.id.msg_msgtext));
    savePng(main, "messages-tab");

    // the group opens on its own screen with its messages; the server answers once the list's spinner is open, as on a
    // slow network (msgs answers under its lock)
    SysMsgActivity group;
    synchronized (msgs) {
      tap(rowShowing(groups, R.id.msg_groupName, "赞"));
      group = next(main, SysMsgActivity.class);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
    RecyclerView messages = group.findViewById(R.id.sys_msg_recycle_view);
    waitFor("the group's messages", () -> texts(messages, R.id.msg_content).stream().anyMatch(t -> t.contains("赞了你的动态")));
    // the page is asked once: its two messages show once each, both still marked unread
    assertEquals(1, server.requests().stream().filter("GET /api/msg/msg"::equals).count());
    assertEquals(List.of(true, true), IntStream.range(0, messages.getChildCount())
        .mapToObj(i -> messages.getChildAt(i).<View>findViewById(R.id.msg_unread)).filter(Objects::nonNull).map(View::isShown).collect(Collectors.toList()));
    // the server sends no iconUrl: the row's avatar shows the notice icon in its place
    assertShows(messages.getChildAt(0).findViewById(R.id.msg_avater));
    savePng(group, "system-messages");
  }

  @Test
  public void aChatRowNamesTheUserOnceHerCardArrives() {
    AuthRoutes.User me = loggedInWithIm("13800000235", "MALE");
    // a user whose card the IM server does not hold yet writes
    im.sendText("20001", String.valueOf(me.id), false, "还记得我吗");
    Application app = RuntimeEnvironment.getApplication();
    MainTabActivity main = open(MainTabActivity.class,
        new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    RecyclerView chats = main.findViewById(R.id.recycler_view);
    waitFor("the chat row", () -> texts(chats, R.id.tv_message).contains("还记得我吗"));
    assertEquals(List.of("20001"), texts(chats, R.id.tv_nickname));

    // her card reaches the IM server (she logs in on her phone); her next text redraws the row, which names her
    im.putUser("20001", "小雨", null, 2);
    im.sendText("20001", String.valueOf(me.id), false, "在吗");
    waitFor("her name on the row", () -> texts(chats, R.id.tv_nickname).contains("小雨"));
  }

  /**
   * Twenty-two users wrote and none was answered, ten while I was away and one before the tab opened: the tab gathers
   * them all in its greetings row, whose list opens each chat, the certified one's with her 认证 badge; my answer takes
   * her out of the greetings and among my chats.
   */
  @Test
  public void theGreetingsRowOpensTheGreetingsAndARowOpensItsChat() throws Exception {
    TeamRoutes.register(server, auth, im);
    AuthRoutes.User me = loggedInWithIm("13800000237", "MALE");
    // ten write while I am away; my log-in asks the server for my greetings (/api/im/p2p-greet/list) and teams
    waitFor("my log-in's greetings and teams", () -> NimUIKit.getSugarAppProvider().isTeamCacheInit());
    logOut();
    for (int i = 1; i <= 21; i++) im.putUser(String.valueOf(30000 + i), "小雨" + i, null, 2);
    for (int i = 1; i <= 10; i++) im.sendText(String.valueOf(30000 + i), String.valueOf(me.id), false, "你好呀" + i);
    logsInAgain(me);
    waitFor("their chats on my phone", () -> NIMClient.getService(MsgService.class).queryRecentContact("30010", SessionTypeEnum.P2P) != null);
    // one writes after my log-in loaded my greetings, before the tab opens
    waitFor("my greetings loaded", () -> NimUIKit.getSugarAppProvider().isGreetSession("30010"));
    im.sendText("30021", String.valueOf(me.id), false, "你好呀21");
    waitFor("her chat on my phone", () -> NIMClient.getService(MsgService.class).queryRecentContact("30021", SessionTypeEnum.P2P) != null);
    Application app = RuntimeEnvironment.getApplication();
    MainTabActivity main = open(MainTabActivity.class,
        new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    // the tab asks the server which of the new chats are greetings (/api/im/p2p-greet/status)
    for (int i = 11; i <= 20; i++) im.sendText(String.valueOf(30000 + i), String.valueOf(me.id), false, "你好呀" + i);
    // the last has her card from her phone's IM log-in and passed 认证 after it: her cell shows her real-person badge
    AuthRoutes.User her = TestLogin.registeredElsewhere(auth, "13800000247", "FEMALE", "小雨22");
    TestLogin.call("GET", "/api/im/token", TestLogin.token(her), null);
    her.profile.add("ownedPermissions", JsonParser.parseString("[\"realCert\"]"));
    im.sendText(String.valueOf(her.id), String.valueOf(me.id), false, "你好呀22");
    ViewGroup senders = main.findViewById(R.id.greet_flow_2);
    waitFor("the greetings row", () -> senders.isShown() && senders.getChildCount() > 0);
    Drawable.ConstantState real = main.getDrawable(R.drawable.ic_facedistinguish).getConstantState();
    waitFor("her badge on her cell", () -> {
      View cell = senders.findViewWithTag(String.valueOf(her.id));
      Drawable badge = cell == null ? null : cell.<ImageView>findViewById(R.id.iv_user_cert).getDrawable();
      return badge != null && badge.getConstantState() == real;
    });
    RecyclerView chats = main.findViewById(R.id.recycler_view);
    waitFor("none of them among my chats", () -> texts(chats, R.id.tv_message).isEmpty());
    savePng(main, "messages-tab-greetings");

    tap(main.findViewById(R.id.ll_greet_flow_root));
    GreetRecentContactsActivity greetings = next(main, GreetRecentContactsActivity.class);
    RecyclerView list = greetings.findViewById(R.id.recycler_view);
    waitFor("the greetings list", () -> texts(list, R.id.tv_message).contains("你好呀20"));
    waitFor("all twenty-two in it", () -> list.getAdapter().getItemCount() == 22);
    assertEquals(real, row(list, R.id.tv_message, "你好呀22").<ImageView>findViewById(R.id.img_head_icon).getDrawable().getConstantState());
    savePng(greetings, "greetings-list");
    // a tap on her row (the kit's list takes taps as touches)
    View row = rowShowing(list, R.id.tv_message, "你好呀20");
    float x = row.getWidth() * 3 / 4f, y = row.getTop() + row.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    P2PMessageActivity chat = next(greetings, P2PMessageActivity.class);
    RecyclerView messages = chat.findViewById(R.id.messageListView);
    waitFor("her greeting in her chat", () -> shownTexts(messages).contains("你好呀20"));

    // my answer: the server's greet_del takes her out of the greetings (whose list closes); she is one of my chats
    ((EditText) chat.findViewById(R.id.editTextMessage)).setText("你好，小雨");
    tap(chat.findViewById(R.id.buttonSendMessage));
    waitFor("the greetings list to close", greetings::isFinishing);
    waitFor("her out of the greetings row", () -> IntStream.range(0, senders.getChildCount()).noneMatch(i -> "30020".equals(senders.getChildAt(i).getTag())));
    waitFor("her row, once, among my chats", () -> texts(chats, R.id.tv_message).equals(List.of("你好，小雨")));
    savePng(main, "messages-tab-greeting-answered");
  }

  private static TextView titled(View v, String text) {
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        TextView t = titled(((ViewGroup) v).getChildAt(i), text);
        if (t != null) return t;
      }
    }
    return null;
  }

  private static View rowShowing(RecyclerView list, int id, String text) {
    texts(list, id);
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView t = list.getChildAt(i).findViewById(id);
      if (t != null && text.contentEquals(t.getText())) return list.getChildAt(i);
    }
    throw new AssertionError("no row showing " + text);
  }

  @Test
  public void aChatReadFromTheTabStaysOneRow() {
    AuthRoutes.User peer = loggedInWithIm("13800000233", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000234", "MALE");
    Application app = RuntimeEnvironment.getApplication();
    MainTabActivity main = open(MainTabActivity.class,
        new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    // her text comes while the tab is open: its 聊天 tab shows a dot
    im.sendText(String.valueOf(peer.id), String.valueOf(me.id), false, "明天见");
    RecyclerView chats = main.findViewById(R.id.recycler_view);
    waitFor("the chat row", () -> texts(chats, R.id.tv_message).contains("明天见"));
    MyPagerTabStrip tabs = main.findViewById(R.id.tab_layout);
    waitFor("the 聊天 tab's dot", () -> tabs.isDotShown(0));
    savePng(main, "messages-tab-dot");

    // the chat is opened (as the row's tap opens it) and read
    NimUIKit.startP2PSessionFromContacts(main, String.valueOf(peer.id));
    next(main, P2PMessageActivity.class);
    waitFor("the chat read", () -> texts(chats, R.id.unread_number_tip).isEmpty());
    assertEquals(List.of("明天见"), texts(chats, R.id.tv_message));
    waitFor("the dot gone", () -> !tabs.isDotShown(0));
  }

  /** A long press on a chat's row offers 删除该聊天: the row goes, and the chat stays gone when the tab opens again. */
  @Test
  public void aLongPressDeletesAChat() throws Exception {
    AuthRoutes.User peer = loggedInWithIm("13800000242", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000243", "MALE");
    im.sendText(String.valueOf(peer.id), String.valueOf(me.id), false, "还在吗");
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG);
    MainTabActivity main = open(MainTabActivity.class, intent);
    RecyclerView chats = main.findViewById(R.id.recycler_view);
    waitFor("the chat row", () -> texts(chats, R.id.tv_message).contains("还在吗"));
    View row = rowShowing(chats, R.id.tv_message, "还在吗");
    float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    chats.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    chats.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
    PopupWindow popup = shadowOf(app).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    // the screen with the popup over it
    Bitmap shot = drawn(main.getWindow().getDecorView());
    View pop = popup.getContentView().getRootView();
    WindowManager.LayoutParams at = (WindowManager.LayoutParams) pop.getLayoutParams();
    new Canvas(shot).drawBitmap(drawn(pop), at.x, at.y, null);
    new File("target/screens").mkdirs();
    try (FileOutputStream out = new FileOutputStream("target/screens/messages-tab-delete.png")) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    tap(titled(popup.getContentView(), "删除该聊天"));
    // the list shows its empty page; the app's server cleaned her chat
    waitFor("her row gone", () -> main.findViewById(R.id.emptyBg).isShown());
    assertEquals(List.of(), texts(chats, R.id.tv_message));
    waitFor("the server's clean of her chat", () -> server.requests().contains("PUT /api/vest/clean"));
    MainTabActivity again = open(MainTabActivity.class, intent);
    waitFor("the tab loaded again", () -> again.findViewById(R.id.emptyBg).isShown());
    assertEquals(List.of(), texts(again.findViewById(R.id.recycler_view), R.id.tv_message));
    savePng(again, "messages-tab-deleted");
  }

  /** 消息 -> ⚙ -> 清空聊天消息 -> 确定: the chats' rows and their red counts go at once. */
  @Test
  public void theSettingsEmptyTheChatListAtOnce() {
    AuthRoutes.User peer = loggedInWithIm("13800000244", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000245", "MALE");
    im.sendText(String.valueOf(peer.id), String.valueOf(me.id), false, "还在吗");
    MainTabActivity main = open(MainTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
        .putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    RecyclerView chats = main.findViewById(R.id.recycler_view);
    waitFor("the chat row", () -> texts(chats, R.id.unread_number_tip).equals(List.of("1")));
    tap(main.findViewById(R.id.btn_msg_setting));
    for (String item : new String[] {"清空聊天消息", "确定"}) {
      waitFor(item, () -> ShadowDialog.getLatestDialog().isShowing() && titled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item) != null);
      View v = titled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
      while (!v.hasOnClickListeners()) v = (View) v.getParent();
      tap(v);
    }
    waitFor("the list emptied", () -> main.findViewById(R.id.emptyBg).isShown());
    assertEquals(List.of(), texts(chats, R.id.tv_message));
    savePng(main, "messages-tab-cleared");
  }

  /** Her praise and comment on my moment reach my 赞 and 评论 groups, naming her; the comment's row opens the moment at it. */
  @Test
  public void herPraiseAndCommentOnMyMomentShowInMyPraiseAndCommentGroups() throws Exception {
    MomentRoutes moments = MomentRoutes.register(server, auth);
    AuthRoutes.User her = loggedInWithIm("13800000238", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000239", "MALE");
    MomentRoutes.Moment mine = moments.post(me, "周末去爬山");
    // on her phone: a praise and a comment
    String token = TestLogin.token(her);
    TestLogin.call("POST", "/api/moment/praiser?momentId=" + mine.id + "&praise=true", token, null);
    JsonObject comment = new JsonObject();
    comment.addProperty("momentId", mine.id);
    comment.addProperty("comment", "带上我");
    TestLogin.call("POST", "/api/moment/comment", token, comment);

    Application app = RuntimeEnvironment.getApplication();
    MainTabActivity main = open(MainTabActivity.class, new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    tap((View) titled(main.getWindow().getDecorView(), "系统消息").getParent());
    RecyclerView groups = main.findViewById(R.id.dh_unread_group);
    waitFor("the praise and comment groups", () -> texts(groups, R.id.msg_groupName).containsAll(List.of("赞", "评论")));
    assertTrue(texts(groups, R.id.msg_msgtext).containsAll(List.of("u0238 赞了你的显摆", "u0238 评论了你的显摆：带上我")));
    tap(rowShowing(groups, R.id.msg_groupName, "评论"));
    SysMsgActivity group = next(main, SysMsgActivity.class);
    RecyclerView messages = group.findViewById(R.id.sys_msg_recycle_view);
    waitFor("her comment", () -> texts(messages, R.id.msg_content).contains("u0238 评论了你的显摆：带上我"));
    // her avatar, and under the text the buttons that answer and praise her comment
    waitFor("her avatar", () -> ((android.widget.ImageView) messages.getChildAt(0).findViewById(R.id.msg_avater)).getDrawable() != null);
    for (int id : new int[] {R.id.msg_avater, R.id.iv_moment_list_comments, R.id.tv_moment_comment_like}) assertShows(messages.getChildAt(0).findViewById(id));
    savePng(group, "system-messages-comment");
    tap(messages.getChildAt(0).findViewById(R.id.msg_content));
    JumpMomentCommentActivity at = next(group, JumpMomentCommentActivity.class);
    waitFor("my moment at her comment", () -> texts(at.findViewById(R.id.rv_list), R.id.tv_moment_detail_comment_conunt).contains("评论列表(1)"));
  }

  /**
   * She answers my comment on her moment and praises it: my 评论 group tells me of her answer, whose row opens it among
   * my comment's replies, and my 赞 group of her praise.
   */
  @Test
  public void herAnswerToMyCommentAndHerPraiseOnItReachMe() throws Exception {
    MomentRoutes moments = MomentRoutes.register(server, auth);
    AuthRoutes.User her = loggedInWithIm("13800000244", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000245", "MALE");
    MomentRoutes.Comment mine = moments.comment(me, moments.post(her, "新开的咖啡馆"), "周末一起去");
    String token = TestLogin.token(her);
    JsonObject reply = new JsonObject();
    reply.addProperty("momentId", mine.moment.id);
    reply.addProperty("replyCommentId", mine.id);
    reply.addProperty("comment", "好呀");
    TestLogin.call("POST", "/api/moment/comment", token, reply);
    TestLogin.call("PUT", "/api/moment/comments/praise?commentId=" + mine.id + "&praise=true", token, null);

    Application app = RuntimeEnvironment.getApplication();
    MainTabActivity main = open(MainTabActivity.class, new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    tap((View) titled(main.getWindow().getDecorView(), "系统消息").getParent());
    RecyclerView groups = main.findViewById(R.id.dh_unread_group);
    waitFor("the praise and comment groups", () -> texts(groups, R.id.msg_groupName).containsAll(List.of("赞", "评论")));
    assertTrue(texts(groups, R.id.msg_msgtext).containsAll(List.of("u0244 赞了你的评论", "u0244 回复了你的评论：好呀")));
    tap(rowShowing(groups, R.id.msg_groupName, "评论"));
    SysMsgActivity group = next(main, SysMsgActivity.class);
    RecyclerView messages = group.findViewById(R.id.sys_msg_recycle_view);
    waitFor("her answer", () -> texts(messages, R.id.msg_content).contains("u0244 回复了你的评论：好呀"));
    tap(messages.getChildAt(0).findViewById(R.id.msg_content));
    JumpMomentCommentDetailActivity at = next(group, JumpMomentCommentDetailActivity.class);
    waitFor("her answer under my comment", () -> texts(at.findViewById(R.id.rv_list), R.id.tv_moment_comment_content).stream().anyMatch(t -> t.contains("好呀")));
    savePng(at, "system-messages-answer-opened");
  }

  /** Her comment answered from its row, a user picked after an @ before my own profile has loaded: the answer names her. */
  @Test
  public void anAtPickedInTheAnswerBeforeMyProfileLoadsNamesHer() throws Exception {
    MomentRoutes moments = MomentRoutes.register(server, auth);
    AuthRoutes.User her = loggedInWithIm("13800000250", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000251", "MALE");
    JsonObject comment = new JsonObject();
    comment.addProperty("momentId", moments.post(me, "周末去爬山").id);
    comment.addProperty("comment", "带上我");
    TestLogin.call("POST", "/api/moment/comment", TestLogin.token(her), comment);
    Application app = RuntimeEnvironment.getApplication();
    MainTabActivity main = open(MainTabActivity.class, new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    tap((View) titled(main.getWindow().getDecorView(), "系统消息").getParent());
    RecyclerView groups = main.findViewById(R.id.dh_unread_group);
    waitFor("the comment group", () -> texts(groups, R.id.msg_groupName).contains("评论"));
    tap(rowShowing(groups, R.id.msg_groupName, "评论"));
    SysMsgActivity group = next(main, SysMsgActivity.class);
    RecyclerView messages = group.findViewById(R.id.sys_msg_recycle_view);
    waitFor("her comment", () -> texts(messages, R.id.msg_content).contains("u0250 评论了你的显摆：带上我"));
    // my profile is asked afresh, and the server answers it only after the pick (auth answers under its lock)
    UserModule.sharedController().clearUser();
    synchronized (auth) {
      tap(messages.getChildAt(0).findViewById(R.id.iv_moment_list_comments));
      MsgFastReplyActivity reply = next(group, MsgFastReplyActivity.class);
      EditText words = reply.findViewById(R.id.et_input);
      words.setText("@");
      Intent picker = next(reply);
      UserBrief picked = new UserBrief();
      picked.id = String.valueOf(her.id);
      picked.nickName = "u0250";
      shadowOf(reply).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("SELECT_USER", picked));
      assertEquals("@u0250(" + her.id + ") ", words.getText().toString());
    }
  }

  /** A row of its own type in a group (a praise on my photo, photo_like, among the 赞): its tap acts by that type. */
  @Test
  public void aRowActsByItsOwnType() {
    AuthRoutes.User me = loggedInWithIm("13800000246", "MALE");
    JsonObject photoLike = msgs.send(me, "about_praise", "赞", "u0247 赞了你的照片").getAsJsonObject("fields");
    photoLike.addProperty("type", "photo_like");
    photoLike.addProperty("imageId", "-1"); // a photo since deleted
    Application app = RuntimeEnvironment.getApplication();
    MainTabActivity main = open(MainTabActivity.class, new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    tap((View) titled(main.getWindow().getDecorView(), "系统消息").getParent());
    RecyclerView groups = main.findViewById(R.id.dh_unread_group);
    waitFor("the praise group", () -> texts(groups, R.id.msg_groupName).contains("赞"));
    tap(rowShowing(groups, R.id.msg_groupName, "赞"));
    SysMsgActivity group = next(main, SysMsgActivity.class);
    RecyclerView messages = group.findViewById(R.id.sys_msg_recycle_view);
    waitFor("the photo's praise", () -> texts(messages, R.id.msg_content).contains("u0247 赞了你的照片"));
    tap(messages.getChildAt(0).findViewById(R.id.msg_content));
    assertEquals("照片已被删除", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
  }

  /** A praise whose name is marked as a user id with no replace text: the group still lists it, under that name. */
  @Test
  public void aNameMarkedAsAUserIdWithoutReplaceTextStillShows() {
    AuthRoutes.User me = loggedInWithIm("13800000248", "MALE");
    JsonObject praise = msgs.send(me, "about_praise", "赞", "u0249 赞了你的照片").getAsJsonObject("fields");
    praise.addProperty("otherUserNickName", "u0249");
    praise.add("otherRedWords", JsonParser.parseString("[{\"redText\":\"u0249\",\"redType\":1,\"isUserId\":true}]"));
    Application app = RuntimeEnvironment.getApplication();
    MainTabActivity main = open(MainTabActivity.class, new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    tap((View) titled(main.getWindow().getDecorView(), "系统消息").getParent());
    RecyclerView groups = main.findViewById(R.id.dh_unread_group);
    waitFor("the praise group", () -> texts(groups, R.id.msg_groupName).contains("赞"));
    tap(rowShowing(groups, R.id.msg_groupName, "赞"));
    RecyclerView messages = next(main, SysMsgActivity.class).findViewById(R.id.sys_msg_recycle_view);
    waitFor("the praise", () -> texts(messages, R.id.msg_content).contains("u0249 赞了你的照片"));
  }
}
