package club.brivoza.app.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.arrangement.ui.activity.WishDetailActivity;
import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.nim.ui.activity.MPRedPacketPostActivity;
import club.brivoza.app.pay.ui.activity.PayTypeActivity;
import club.brivoza.app.session.UserTokenStore;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.ui.activity.UserScreens;
import club.brivoza.app.wallet.ui.activity.WalletPayActivity;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.MomentRoutes;
import club.brivoza.stub.server.PayRoutes;
import club.brivoza.stub.server.RedPacketRoutes;
import club.brivoza.stub.server.TeamRoutes;
import club.brivoza.stub.server.VestRoutes;
import club.brivoza.stub.server.WishRoutes;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.obvatra.nim.redpacket.activity.RedPacketOpenActivity;
import com.obvatra.nim.session.SessionHelper;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Alias (马甲) chats: a private chat in which one side or both wear an alias, an IM team of the two made by the
 * server. Opened from a wish whose maker wears her alias (和TA聊天) and from a team (a member's avatar), each side shown
 * as the other sees her; listed among my chats.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VestChatTest extends ChatTestBase {
  private TeamRoutes teams;
  private VestRoutes vests;

  @Before
  public void vestRoutes() {
    teams = TeamRoutes.register(server, auth, im);
    WishRoutes.register(server, auth);
    vests = VestRoutes.register(server, auth, im);
    MomentRoutes.register(server, auth);
  }

  /** The alias chat the app opened from from (its IM team known to the phone first, as the IM server tells it). */
  private TeamMessageActivity aliasChat(Activity from) {
    Intent started = nextStarted(from, TeamMessageActivity.class);
    String id = started.getStringExtra("account");
    waitFor("the chat's IM team", () -> NimUIKit.getTeamProvider().getTeamById(id) != null);
    return open(TeamMessageActivity.class, started);
  }

  /** 和TA聊天 on a wish whose maker wears her alias opens a chat with her alias, where my text reaches her; it is listed. */
  @Test
  public void aWishMakersAliasChatsWithMeAndIsListedAmongMyChats() throws Exception {
    AuthRoutes.User her = loggedInWithIm("13800000401", "FEMALE");
    TestLogin.call("POST", "/api/wish/remake", UserTokenStore.loadToken().token, wish());
    AuthRoutes.User me = loggedInWithIm("13800000402", "MALE");
    Application app = RuntimeEnvironment.getApplication();
    WishDetailActivity detail = open(WishDetailActivity.class,
        new Intent(app, WishDetailActivity.class).putExtra("user_id", String.valueOf(her.id)));
    View chatButton = detail.findViewById(R.id.chat_btn_detail);
    waitFor("和TA聊天", () -> chatButton.getVisibility() == View.VISIBLE);
    tap(chatButton);

    TeamMessageActivity chat = aliasChat(detail);
    VestRoutes.Chat made = vests.chats().get(0);
    assertEquals(List.of(her.id), List.copyOf(made.aliases.keySet()));
    assertEquals(me.id, made.owner);
    TextView title = chat.findViewById(R.id.message_title);
    waitFor("her alias as the title", () -> "匿名用户".contentEquals(title.getText()));
    ((EditText) chat.findViewById(R.id.editTextMessage)).setText("你好");
    tap(chat.findViewById(R.id.buttonSendMessage));
    waitFor("my text on the IM server", () -> im.messages().stream().anyMatch(m -> "你好".equals(str(m, "content"))));
    assertEquals(made.id, str(im.messages().get(im.messages().size() - 1), "to"));
    im.sendText(String.valueOf(her.id), made.id, true, "你好呀");
    RecyclerView list = chat.findViewById(R.id.messageListView);
    waitFor("her reply", () -> shownTexts(list).contains("你好呀"));
    // she shows by her alias, never by her name
    assertEquals(List.of("匿名用户"), texts(list, R.id.message_item_nickname));
    savePng(chat, "vest-chat-wish");

    // my chats (消息's 聊天) list it by her alias, with its last message
    MainTabActivity main = open(MainTabActivity.class,
        new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    RecyclerView chats = main.findViewById(R.id.recycler_view);
    waitFor("the alias chat's row", () -> texts(chats, R.id.tv_message).contains("你好呀"));
    assertEquals(List.of("匿名用户"), texts(chats, R.id.tv_nickname));
    savePng(main, "vest-chat-row");

    // the title bar's 更多: 加入黑名单, confirmed, puts her alias on my blacklist (黑名单's 马甲)
    openMore(chat, "vest-chat-wish-bar");
    UserScreens.tapInDialog("加入黑名单");
    UserScreens.tapInDialog("确定");
    waitFor("the toast", () -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
    JsonObject blocked = JsonParser.parseString(TestLogin.call("GET", "/api/blackalias/list", UserTokenStore.loadToken().token, null).body())
        .getAsJsonObject().getAsJsonArray("users").get(0).getAsJsonObject();
    assertEquals(String.valueOf(her.id), str(blocked, "userId"));
    assertEquals(made.id, str(blocked, "sessionId"));
    // no more texts in it, either way: mine is refused
    ((EditText) chat.findViewById(R.id.editTextMessage)).setText("还在吗");
    tap(chat.findViewById(R.id.buttonSendMessage));
    waitFor("my text refused", () -> row(list, R.id.nim_message_item_text_body, "还在吗") != null
        && row(list, R.id.nim_message_item_text_body, "还在吗").findViewById(R.id.message_item_alert).isShown());
    assertTrue(im.messages().stream().noneMatch(m -> "还在吗".equals(str(m, "content"))));
  }

  /**
   * In a team where I wear an alias, her avatar's 用马甲跟她私聊 opens our alias chat (sessionType 5), me by my alias; its 真心话
   * sends her my real account.
   */
  @Test
  public void aTeamMembersAvatarOpensAnAliasChatWhoseTruthCardShowsMe() throws Exception {
    AuthRoutes.User her = loggedInWithIm("13800000403", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000404", "MALE");
    String token = UserTokenStore.loadToken().token;
    JsonObject create = new JsonObject();
    create.addProperty("name", "周末爬山");
    create.addProperty("vestEnable", true);
    create.addProperty("inviteUserIds", String.valueOf(her.id));
    TestLogin.call("POST", "/api/team/create", token, create);
    TeamRoutes.Team team = teams.teams().get(0);
    JsonObject alias = new JsonObject();
    alias.addProperty("teamId", team.id);
    TestLogin.call("PUT", "/api/team/vest", token, alias);
    im.sendText(String.valueOf(her.id), team.id, true, "大家好");
    Application app = RuntimeEnvironment.getApplication();
    // the messages tab's 群聊 page loads the team's card, which holds my alias
    MainTabActivity main = open(MainTabActivity.class,
        new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    tap(shown(main.getWindow().getDecorView(), "群聊"));
    waitFor("my alias in the team", () -> NimUIKit.getSugarAppProvider().hasTeamAlias(team.id));
    SessionHelper.startTeamSession(app, team.id);
    TeamMessageActivity teamChat = next(app, TeamMessageActivity.class);
    RecyclerView teamList = teamChat.findViewById(R.id.messageListView);
    waitFor("her text", () -> shownTexts(teamList).contains("大家好"));
    tap(teamList.getChildAt(teamList.getChildCount() - 1).findViewById(R.id.message_item_portrait_left));
    UserScreens.tapInDialog("用马甲跟她私聊");

    TeamMessageActivity chat = aliasChat(teamChat);
    VestRoutes.Chat made = vests.chats().get(0);
    assertEquals(5, made.sessionType);
    assertEquals("马甲1", made.aliases.get(me.id).get("name").getAsString());
    TextView title = chat.findViewById(R.id.message_title);
    waitFor("her name as the title", () -> "u0403".contentEquals(title.getText()));
    ((EditText) chat.findViewById(R.id.editTextMessage)).setText("我是马甲1");
    tap(chat.findViewById(R.id.buttonSendMessage));
    waitFor("my text", () -> texts(chat.findViewById(R.id.messageListView), R.id.nim_message_item_text_body).contains("我是马甲1"));
    savePng(chat, "vest-chat-team");

    tap(chat.findViewById(R.id.buttonMoreFuntionInText));
    tap(action(chat.findViewById(R.id.actionsLayout), chat.getString(R.string.input_panel_mask)));
    UserScreens.tapInDialog("确定发送");
    waitFor("the truth card on the IM server", () -> im.messages().stream().anyMatch(m -> made.id.equals(str(m, "to"))
        && String.valueOf(str(m, "attach")).contains("\"userId\":\"" + me.id + "\"")));
    assertTrue(server.requests().contains("PUT /api/vest/truthcard"));
    RecyclerView list = chat.findViewById(R.id.messageListView);
    waitFor("the truth card in my chat too", () -> list.findViewById(R.id.iv_truth_card_bg) != null
        && ((ImageView) list.findViewById(R.id.iv_truth_card_bg)).getDrawable() instanceof BitmapDrawable);
    assertEquals(MsgTypeEnum.custom, lastMessageIn(list).getMsgType());
    savePng(chat, "vest-chat-truth-card-mine");
    // 结束对话: she wears no alias, so my alias leaves the chat, and she can't write in it any more
    openMore(chat, "vest-chat-team-bar");
    UserScreens.tapInDialog("结束对话");
    UserScreens.tapInDialog("确定");
    waitFor("the toast", () -> "已结束对话".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(chat.isFinishing());
    logsInAgain(her); // on her phone my picture shows as a card
    TeamMessageActivity hers = open(TeamMessageActivity.class, chat.getIntent());
    waitFor("the truth card drawn as a card", () -> hers.findViewById(R.id.iv_truth_card_bg) != null
        && hers.findViewById(R.id.iv_truth_card_bg).getHeight() > hers.findViewById(R.id.iv_truth_card_bg).getWidth());
    savePng(hers, "vest-chat-truth-card");
    ((EditText) hers.findViewById(R.id.editTextMessage)).setText("人呢");
    tap(hers.findViewById(R.id.buttonSendMessage));
    RecyclerView herList = hers.findViewById(R.id.messageListView);
    waitFor("her text refused", () -> row(herList, R.id.nim_message_item_text_body, "人呢") != null
        && row(herList, R.id.nim_message_item_text_body, "人呢").findViewById(R.id.message_item_alert).isShown());
  }

  /**
   * 红包 in an alias chat goes, once paid, to its other member (vest_sgl with the chat's id), who opens it into her wallet
   * as in a private chat (listed among hers by my alias), the packet naming me so.
   */
  @Test
  public void aRedPacketInAnAliasChatIsOpenedByItsOtherMember() throws Exception {
    PayRoutes pay = PayRoutes.register(server, auth);
    RedPacketRoutes.register(server, auth, pay);
    AuthRoutes.User her = loggedInWithIm("13800000405", "FEMALE");
    TestLogin.call("POST", "/api/wish/remake", UserTokenStore.loadToken().token, wish());
    AuthRoutes.User me = loggedInWithIm("13800000406", "MALE");
    pay.creditWallet(me, 1000, "收到礼物");
    payPassword("135790");
    // the alias I made for my wishes
    JsonObject mine = new JsonObject(), custom = new JsonObject();
    custom.addProperty("name", "海风");
    custom.addProperty("icon", server.baseUrl() + "/system-icons/3.png");
    mine.add("customAlias", custom);
    TestLogin.call("PUT", "/api/arrange/setting/update", UserTokenStore.loadToken().token, mine);
    // the alias chat I open with her wish's alias, wearing mine (as her hands-up row's 用许愿马甲跟她私聊 asks)
    JsonObject open = new JsonObject();
    open.addProperty("targetUserId", String.valueOf(her.id));
    open.addProperty("isVest", true);
    open.addProperty("isTargetVest", true);
    TestLogin.call("PUT", "/api/wish/vest/create", UserTokenStore.loadToken().token, open);
    String session = vests.chats().get(0).id;
    Application app = RuntimeEnvironment.getApplication();
    waitFor("the chat's IM team", () -> NimUIKit.getTeamProvider().getTeamById(session) != null);
    NimComponents.getNimFlow().startTeamChat(app, session);
    TeamMessageActivity chat = next(app, TeamMessageActivity.class);
    tap(chat.findViewById(R.id.buttonMoreFuntionInText));
    tap(action(chat.findViewById(R.id.actionsLayout), chat.getString(R.string.input_panel_redpacket)));
    MPRedPacketPostActivity post = open(MPRedPacketPostActivity.class, nextStarted(chat, MPRedPacketPostActivity.class));
    ((EditText) post.findViewById(R.id.tv_redpacket_price)).setText("5.2");
    ((EditText) post.findViewById(R.id.tv_redpacket_redPacketTitle)).setText("周末快乐");
    tap(post.findViewById(R.id.btn_redpacket_post));
    PayTypeActivity payType = open(PayTypeActivity.class, nextStarted(post, PayTypeActivity.class));
    waitFor("the wallet chosen", () -> payType.<RadioButton>findViewById(R.id.pay_type_checkbox_wallet).isChecked());
    tap(payType.findViewById(R.id.btn_go_pay));
    Intent walletPay = nextStarted(payType, WalletPayActivity.class);
    WalletPayActivity password = open(WalletPayActivity.class, walletPay);
    ((EditText) ((ViewGroup) password.findViewById(R.id.gpv_inputPayPassword)).getChildAt(0)).setText("135790");
    waitFor("the payment", password::isFinishing);
    shadowOf(payType).receiveResult(walletPay, Activity.RESULT_OK, null);
    RecyclerView list = chat.findViewById(R.id.messageListView);
    waitFor("the red packet in the chat", () -> texts(list, R.id.message_redpacket_title).contains("周末快乐"));
    assertTrue(str(im.messages().get(im.messages().size() - 1), "attach").contains(pay.orders(me).get(0).no));
    assertEquals(session, str(im.messages().get(im.messages().size() - 1), "to"));

    // on her phone our chat is among hers, by my alias; the packet in it opens, naming me so, into her wallet
    logsInAgain(her);
    MainTabActivity main = open(MainTabActivity.class,
        new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    RecyclerView chats = main.findViewById(R.id.recycler_view);
    waitFor("our chat's row", () -> texts(chats, R.id.tv_nickname).equals(List.of("海风")));
    View row = row(chats, R.id.tv_nickname, "海风");
    touch(chats, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    TeamMessageActivity hers = open(TeamMessageActivity.class, nextStarted(main, TeamMessageActivity.class));
    assertEquals(View.GONE, hers.findViewById(R.id.message_team_setting).getVisibility());
    RecyclerView herList = hers.findViewById(R.id.messageListView);
    waitFor("the red packet in her chat", () -> texts(herList, R.id.message_redpacket_title).contains("周末快乐"));
    savePng(hers, "vest-chat-red-packet");
    tap(row(herList, R.id.message_redpacket_title, "周末快乐").findViewById(R.id.message_item_content));
    RedPacketOpenActivity opening = open(RedPacketOpenActivity.class, nextStarted(hers, RedPacketOpenActivity.class));
    savePng(opening, "vest-red-packet-open");
    assertEquals("海风.", ((TextView) opening.findViewById(R.id.iv_user_nickname)).getText().toString());
    tap(opening.findViewById(R.id.btn_redpacket_open));
    waitFor("the money in her wallet", () -> pay.account(her).wallet == 520);
  }

  private static JsonObject wish() {
    JsonObject wish = new JsonObject();
    wish.addProperty("wish", "一起去看海");
    wish.addProperty("useAlias", true);
    JsonArray joins = new JsonArray();
    joins.add("chat");
    wish.add("joinTypes", joins);
    return wish;
  }

  /** The view showing text under root, or the one around it that takes a tap. */
  private static View shown(View root, String text) {
    if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
      while (!root.hasOnClickListeners() && root.getParent() instanceof View) root = (View) root.getParent();
      return root;
    }
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
      View found = shown(((ViewGroup) root).getChildAt(i), text);
      if (found != null) return found;
    }
    return null;
  }
}
