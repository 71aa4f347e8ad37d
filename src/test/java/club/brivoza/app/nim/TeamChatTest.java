package club.brivoza.app.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import club.brivoza.app.R;
import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.club.ui.fragment.NewMsgFragment;
import club.brivoza.app.moment.MomentFeedTest;
import club.brivoza.app.moment.MomentPostTest;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.ui.activity.MomentDetailActivity;
import club.brivoza.app.moment.ui.activity.MomentShareActivity;
import club.brivoza.app.moment.ui.fragment.MomentSquareFragment;
import club.brivoza.app.moment.ui.activity.ShareToUserActivity;
import club.brivoza.app.moment.ui.activity.post.MomentPostTeamActivity;
import club.brivoza.app.nim.ui.activity.TeamAitActivity;
import club.brivoza.app.nim.ui.activity.TeamAliasDialogActivity;
import club.brivoza.app.nim.ui.activity.TeamCreateActivity;
import club.brivoza.app.nim.ui.activity.TeamDetailActivity;
import club.brivoza.app.nim.ui.activity.TeamEditInputActivity;
import club.brivoza.app.nim.ui.activity.TeamInfoActivity;
import club.brivoza.app.nim.ui.activity.TeamMembersAddActivity;
import club.brivoza.app.nim.ui.activity.TeamSettingActivity;
import club.brivoza.app.nim.ui.activity.TeamTransformActivity;
import club.brivoza.app.nim.ui.fragment.TeamRecentContactsFragment;
import club.brivoza.app.session.UserTokenStore;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.ui.activity.NewUserDetailActivity;
import club.brivoza.app.user.ui.activity.ComplaintsActivity;
import club.brivoza.app.user.ui.activity.UserScreens;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.MomentRoutes;
import club.brivoza.stub.server.OssRoutes;
import club.brivoza.stub.server.TeamRoutes;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.TeamUserItemVO;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.obvatra.nim.session.SessionHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * A group chat: from a private chat the user creates a team (name, then the members picker with the other user
 * picked; /api/team/create), finds it on the messages tab's 群聊 page, opens its chat and talks with its members.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamChatTest extends ChatTestBase {
  private TeamRoutes teams;

  @Before
  public void teamRoutes() {
    teams = TeamRoutes.register(server, auth, im);
  }

  @Test
  public void aTeamCreatedFromAPrivateChatTalksWithItsMembers() {
    AuthRoutes.User peer = loggedInWithIm("13800000211", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000212", "MALE");
    String peerId = String.valueOf(peer.id);
    im.sendText(peerId, String.valueOf(me.id), false, "拉个群吧");
    waitFor("the private chat", () -> NIMClient.getService(MsgService.class).queryRecentContact(peerId, SessionTypeEnum.P2P) != null);
    Application app = RuntimeEnvironment.getApplication();
    // the messages tab's 群聊 page, with no team yet
    MainTabActivity main = open(MainTabActivity.class,
        new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    tap(shownText(main.getWindow().getDecorView(), "群聊"));
    RecyclerView chats = teamChats(main);
    assertEquals(2, main.<ViewPager>findViewById(R.id.vp_main_content).getCurrentItem());

    SessionHelper.startP2PSession(app, peerId);
    P2PMessageActivity p2p = next(app, P2PMessageActivity.class);

    TextView title = p2p.findViewById(R.id.message_title);
    waitFor("her name as the chat's title", () -> "u0211".contentEquals(title.getText()));
    // the chat's title-bar 创建群聊 (AppApplicationLike.createTeamFromP2P)
    ViewGroup bar = (ViewGroup) title.getParent();
    tap(shownText(bar, "创建群聊"));
    TeamCreateActivity create = open(TeamCreateActivity.class, nextStarted(p2p, TeamCreateActivity.class));
    ((EditText) create.findViewById(R.id.et_team_name)).setText("周末爬山");
    savePng(create, "team-create");
    tap(create.findViewById(R.id.btn_next));
    TeamMembersAddActivity pick =
        open(TeamMembersAddActivity.class, nextStarted(create, TeamMembersAddActivity.class));
    // the user of the private chat is picked already
    waitFor("the picked member", () -> pickedCount(pick) == 1);
    waitFor("her avatar in the picked strip",
        () -> pick.<RecyclerView>findViewById(R.id.select_recycler).getChildAt(0).<ImageView>findViewById(R.id.icon).getDrawable() != null);
    savePng(pick, "team-pick");
    tap(pick.findViewById(R.id.titlebar_right_tv));

    waitFor("the team", () -> teams.teams().size() == 1);
    waitFor("the toast", () -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
    TeamRoutes.Team team = teams.teams().get(0);
    assertEquals("周末爬山", team.name);
    assertEquals(List.of(me.id, peer.id), team.members);
    // the new team shows on the 群聊 page before anyone writes in it (its creation notice opens its chat)
    waitFor("the team's row", () -> texts(chats, R.id.tv_nickname).contains("周末爬山"));

    SessionHelper.startTeamSession(app, team.id);
    TeamMessageActivity chat = next(app, TeamMessageActivity.class);
    TextView teamTitle = chat.findViewById(R.id.message_title);
    waitFor("the team's name as the chat's title", () -> "周末爬山".contentEquals(teamTitle.getText()));
    RecyclerView list = chat.findViewById(R.id.messageListView);
    ((EditText) chat.findViewById(R.id.editTextMessage)).setText("几点出发");
    tap(chat.findViewById(R.id.buttonSendMessage));
    waitFor("the text in the team", () -> im.messages().stream().anyMatch(m -> "几点出发".equals(str(m, "content"))));
    JsonObject sent = im.messages().get(im.messages().size() - 1);
    assertEquals(team.id, str(sent, "to"));

    im.sendText(peerId, team.id, true, "八点");
    waitFor("the member's reply", () -> shownTexts(list).contains("八点"));
    assertEquals(peerId, lastMessageIn(list).getFromAccount());
    savePng(chat, "chat-team");

    // 编辑群信息 renames it: the server's team notice gives the open chat's title and its 群聊 row the new name
    tap(chat.findViewById(R.id.message_team_setting));
    TeamSettingActivity setting = open(TeamSettingActivity.class, nextStarted(chat, TeamSettingActivity.class));
    waitFor("the team's card", () -> "周末爬山".contentEquals(((TextView) setting.findViewById(R.id.tv_team_name)).getText()));
    tap(setting.findViewById(R.id.ll_team_info));
    TeamInfoActivity info = open(TeamInfoActivity.class, nextStarted(setting, TeamInfoActivity.class));
    ((EditText) info.findViewById(R.id.et_team_name)).setText("周末徒步");
    tap(info.findViewById(R.id.titlebar_right_tv));
    waitFor("the new name as the chat's title", () -> "周末徒步".contentEquals(teamTitle.getText()));
    waitFor("the team's row renamed", () -> texts(chats, R.id.tv_nickname).equals(List.of("周末徒步")));
    savePng(chat, "chat-team-renamed");
    savePng(main, "team-renamed-row");
  }

  // ---- issue 36: @ a member in a team chat (InputPanel, TeamAitActivity) ----

  /** Typing @ in a team chat opens the member picker; the member picked is named in the text and the sent message's @ list holds her. */
  @Test
  public void anAtInATeamChatNamesThePickedMemberInTheTextAndTheMessagesAtList() throws Exception {
    AuthRoutes.User peer = loggedInWithIm("13800000293", "FEMALE");
    loggedInWithIm("13800000294", "MALE");
    String peerId = String.valueOf(peer.id);
    // a team of the two, made with my session (the test above makes one through the screens)
    JsonObject create = new JsonObject();
    create.addProperty("name", "周末爬山");
    create.addProperty("inviteUserIds", peerId);
    TestLogin.call("POST", "/api/team/create", UserTokenStore.loadToken().token, create);
    TeamRoutes.Team team = teams.teams().get(0);

    Application app = RuntimeEnvironment.getApplication();
    SessionHelper.startTeamSession(app, team.id);
    TeamMessageActivity chat = next(app, TeamMessageActivity.class);
    EditText input = chat.findViewById(R.id.editTextMessage);
    input.append("@");
    Intent toPicker = nextStarted(chat, TeamAitActivity.class);
    TeamAitActivity picker = open(TeamAitActivity.class, toPicker);
    RecyclerView members = picker.findViewById(R.id.recyclerView);
    waitFor("her row (not mine)", () -> ((BaseQuickAdapter<?, ?>) members.getAdapter()).getData().size() == 1 && members.getChildCount() > 0);
    // a row is one member's height, not the list's
    assertTrue(members.getChildAt(0).getHeight() * 4 < members.getHeight());
    savePng(picker, "team-ait");
    tap(members.getChildAt(0));
    assertTrue(picker.isFinishing());
    shadowOf(chat).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    assertEquals("@u0293 ", input.getText().toString());

    input.append("一起去吗");
    tap(chat.findViewById(R.id.buttonSendMessage));
    waitFor("the text in the team", () -> im.messages().stream().anyMatch(m -> "@u0293 一起去吗".equals(str(m, "content"))));
    JsonObject sent = im.messages().get(im.messages().size() - 1);
    assertEquals(List.of(peerId), new Gson().fromJson(sent.getAsJsonObject("memberPushOption").get("forcePushList"), List.class));
  }

  /** The control that a person taps on the shown text, under root: the text, or the row around it that takes the tap. */
  private static View shownText(View root, String text) {
    if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
      View v = root;
      while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
      return v;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = shownText(((ViewGroup) root).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The messages tab's 群聊 list. */
  private static RecyclerView teamChats(MainTabActivity main) {
    Fragment tab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NewMsgFragment).findFirst().get();
    return tab.getChildFragmentManager().getFragments().stream()
        .filter(f -> f instanceof TeamRecentContactsFragment).findFirst().get().getView().findViewById(R.id.recycler_view);
  }

  private static int pickedCount(TeamMembersAddActivity pick) {
    RecyclerView selected = pick.findViewById(R.id.select_recycler);
    return selected.getAdapter() == null ? 0 : ((BaseQuickAdapter<?, ?>) selected.getAdapter()).getData().size();
  }

  // issue 36: a team chat's title-bar 群设置 and a member's avatar

  /** The messages tab that herTeamsChat opened. */
  private MainTabActivity main;

  /** Her team with me in it, made on her phone, with her text in it; the messages tab's 群聊 page has its card; its chat. */
  private TeamMessageActivity herTeamsChat(AuthRoutes.User peer, AuthRoutes.User me) throws Exception {
    String token = TestLogin.token(peer);
    JsonObject create = new JsonObject();
    create.addProperty("name", "周末爬山");
    create.addProperty("vestEnable", true);
    create.addProperty("introduce", "周末一起去爬山");
    JsonArray invited = new JsonArray();
    invited.add(me.id);
    create.add("inviteUserIds", invited);
    TestLogin.call("POST", "/api/team/create", token, create);
    String teamId = teams.teams().get(teams.teams().size() - 1).id;
    im.sendText(String.valueOf(peer.id), teamId, true, "大家好");
    Application app = RuntimeEnvironment.getApplication();
    main = open(MainTabActivity.class,
        new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG));
    tap(shownText(main.getWindow().getDecorView(), "群聊"));
    waitFor("the team's card", () -> NimUIKit.getSugarAppProvider().isNormalTeam(teamId));
    SessionHelper.startTeamSession(app, teamId);
    return next(app, TeamMessageActivity.class);
  }

  /**
   * The team chat's title-bar 群设置 shows its members and name, opens 群信息 (her team's name, then its introduction), names
   * me in it, gives me an alias and its dialog draws another, and leaves it: the 群聊 list no longer has it, but still
   * my older team.
   */
  @Test
  public void theTitleBarsSettingsShowTheTeamNameMeAndLeaveIt() throws Exception {
    AuthRoutes.User peer = loggedInWithIm("13800000233", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000234", "MALE");
    JsonObject older = new JsonObject();
    older.addProperty("name", "读书会");
    TestLogin.call("POST", "/api/team/create", UserTokenStore.loadToken().token, older);
    TeamMessageActivity chat = herTeamsChat(peer, me);
    TeamRoutes.Team team = teams.teams().get(1);
    tap(chat.findViewById(R.id.message_team_setting));
    TeamSettingActivity setting = open(TeamSettingActivity.class, nextStarted(chat, TeamSettingActivity.class));
    RecyclerView members = setting.findViewById(R.id.rv_members);
    waitFor("the team's members", () -> members.getAdapter().getItemCount() == 3);
    assertEquals("周末爬山", ((TextView) setting.findViewById(R.id.tv_team_name)).getText().toString());
    assertShows(setting.findViewById(R.id.ll_main));
    assertShows(members.getChildAt(0).findViewById(R.id.item_check_btn));
    // the add cell after the members draws a sign over its square
    View add = members.getChildAt(2).findViewById(R.id.user_icon);
    Bitmap drawn = drawn(add);
    assertNotEquals(drawn.getPixel(add.getWidth() * 3 / 8, add.getHeight() * 3 / 8), drawn.getPixel(add.getWidth() / 2, add.getHeight() / 2));
    savePng(setting, "team-setting");
    tap(setting.findViewById(R.id.ll_team_info));
    TeamInfoActivity info = open(TeamInfoActivity.class, nextStarted(setting, TeamInfoActivity.class));
    savePng(info, "team-info");
    assertEquals(Color.WHITE, info.<TextView>findViewById(R.id.titlebar_title_tv).getCurrentTextColor());
    EditText teamName = info.findViewById(R.id.et_team_name);
    TextView introLabel = info.findViewById(R.id.tv_team_intro);
    assertEquals("周末爬山", teamName.getText().toString());
    assertEquals("群介绍", introLabel.getText().toString());
    assertTrue(teamName.getBottom() <= introLabel.getTop());
    assertShows(info.findViewById(R.id.et_team_intro));
    assertEquals("填写群介绍", info.<EditText>findViewById(R.id.et_team_intro).getHint().toString());
    // my name in the team, typed on its input screen, is kept by the server and shown
    tap(setting.findViewById(R.id.btn_edit_team_my_nickname));
    Intent naming = nextStarted(setting, TeamEditInputActivity.class);
    TeamEditInputActivity edit = open(TeamEditInputActivity.class, naming);
    ((EditText) edit.findViewById(R.id.tv_input_text)).setText("山野");
    savePng(edit, "team-my-name");
    tap(edit.findViewById(R.id.right_btn));
    shadowOf(setting).receiveResult(naming, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    waitFor("my name in the team", () -> "山野".equals(team.nicks.get(me.id)));
    waitFor("my name shown", () -> "山野".contentEquals(((TextView) setting.findViewById(R.id.tv_team_myname)).getText()));
    // 我的马甲: the server draws me one; its row opens the alias dialog, whose 换一个 draws another, kept on 确定
    tap(setting.findViewById(R.id.sb_team_mask_used));
    waitFor("my alias row", () -> setting.findViewById(R.id.ll_mask_my_detail).isShown());
    tap(setting.findViewById(R.id.ll_mask_my_detail));
    Intent aliasing = nextStarted(setting, TeamAliasDialogActivity.class);
    TeamAliasDialogActivity alias = open(TeamAliasDialogActivity.class, aliasing);
    TextView aliasName = alias.findViewById(R.id.tv_show_alias_dialog_name);
    assertEquals("马甲1", aliasName.getText().toString());
    tap(alias.findViewById(R.id.tv_show_alias_dialog_change));
    waitFor("another alias", () -> "马甲2".contentEquals(aliasName.getText()));
    waitFor("its picture", () -> alias.<ImageView>findViewById(R.id.iv_show_alias_dialog_icon).getDrawable() != null);
    assertShows(alias.findViewById(R.id.btn_show_alias_dialog_clear));
    savePng(alias, "team-alias");
    tap(alias.findViewById(R.id.btn_show_alias_dialog_finish));
    shadowOf(setting).receiveResult(aliasing, shadowOf(alias).getResultCode(), shadowOf(alias).getResultIntent());
    assertEquals("马甲2", ((TextView) setting.findViewById(R.id.tv_team_alias)).getText().toString());
    assertEquals(2, (int) team.aliases.get(me.id));
    // 邀请好友入群: the share sheet, whose SUGAR好友 picks friends to send the team to
    UserScreens.scrollAndTap(setting.findViewById(R.id.ll_team_invite));
    UserScreens.tapInDialog("SUGAR好友");
    nextStarted(setting, ShareToUserActivity.class);
    // 退出群聊, confirmed: the server has her team without me, and my 群聊 list drops it, and the team's chat closes
    waitFor("the teams in 群聊", () -> texts(teamChats(main), R.id.tv_nickname).equals(List.of("周末爬山", "读书会")));
    UserScreens.scrollAndTap(setting.findViewById(R.id.ll_team_dismiss));
    UserScreens.tapInDialog("确定");
    waitFor("the screen to close", setting::isFinishing);
    waitFor("the team's chat to close", chat::isFinishing);
    assertEquals(List.of(peer.id), team.members);
    waitFor("the team gone from 群聊", () -> !texts(teamChats(main), R.id.tv_nickname).contains("周末爬山"));
    assertTrue(texts(teamChats(main), R.id.tv_nickname).contains("读书会"));
  }

  /** The team chat's title-bar 更多 offers 举报: a reason and a proof picture on the complaint screen reach the server. */
  @Test
  public void theTitleBarsMoreReportsTheTeam() throws Exception {
    AuthRoutes.User peer = loggedInWithIm("13800000245", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000246", "MALE");
    OssRoutes.register(server, auth);
    TeamMessageActivity chat = herTeamsChat(peer, me);
    openMore(chat, "chat-team-bar");
    UserScreens.tapInDialog("举报");
    ComplaintsActivity complaint = next(RuntimeEnvironment.getApplication(), ComplaintsActivity.class);
    RadioGroup reasons = complaint.findViewById(R.id.rg_complaints);
    waitFor("the reasons", () -> reasons.getChildCount() > 0);
    tap(reasons.getChildAt(0));
    File proof = new File(complaint.getCacheDir(), "proof.png");
    Bitmap shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
    shot.eraseColor(Color.rgb(120, 160, 220));
    try (FileOutputStream out = new FileOutputStream(proof)) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    ViewGroup proofs = complaint.findViewById(R.id.fl_complaints_image);
    UserScreens.scrollAndTap(proofs.getChildAt(0).findViewById(R.id.image));
    MomentPostTest.pickInAlbum(complaint, proof.getPath(), null);
    waitFor("the picture's tile", () -> proofs.getChildCount() == 2
        && ((ImageView) proofs.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
    savePng(complaint, "team-report");
    tap(complaint.findViewById(R.id.titlebar_right_tv));
    waitFor("the report on the server", () -> teams.reports().size() == 1);
    JsonObject report = teams.reports().get(0);
    assertEquals(teams.teams().get(0).id, str(report, "teamId"));
    assertEquals(1, report.getAsJsonArray("images").size());
  }

  /** In a team her avatar asks what I want of her (the provider's dialog); its 查看她的资料 opens her profile. */
  @Test
  public void aMembersAvatarOffersHerProfile() throws Exception {
    AuthRoutes.User peer = loggedInWithIm("13800000235", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000236", "MALE");
    TeamMessageActivity chat = herTeamsChat(peer, me);
    RecyclerView list = chat.findViewById(R.id.messageListView);
    waitFor("her text", () -> shownTexts(list).contains("大家好"));
    // her name over it once her card arrives, with no later message
    waitFor("her name", () -> texts(list, R.id.message_item_nickname).equals(List.of("u0235")));
    tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_item_portrait_left));
    UserScreens.tapInDialog("查看她的资料");
    Intent profile = nextStarted(chat, NewUserDetailActivity.class);
    assertEquals(String.valueOf(peer.id), profile.getStringExtra("INTENT_ID"));
  }

  // issue 43: 群设置's 邀请好友入群, sent to a friend or shown off as a moment

  /** Her team's 群设置, its 邀请好友入群 tapped and the share sheet's choice taken; the settings screen. */
  private TeamSettingActivity invitedFrom(TeamMessageActivity chat, String choice) {
    tap(chat.findViewById(R.id.message_team_setting));
    TeamSettingActivity setting = open(TeamSettingActivity.class, nextStarted(chat, TeamSettingActivity.class));
    waitFor("the team's card", () -> ((TextView) setting.findViewById(R.id.tv_team_name)).getText().length() > 0);
    UserScreens.scrollAndTap(setting.findViewById(R.id.ll_team_invite));
    UserScreens.tapInDialog(choice);
    return setting;
  }

  /**
   * SUGAR好友: a friend picked from my chats, the card names her and the team; 分享 sends it into her chat (open behind the
   * team's), where it opens the team; on her phone the card opens the team's detail, whose 加入群聊 takes her in.
   */
  @Test
  public void aTeamSentToAFriendIsACardInHerChatThatOpensTheTeam() throws Exception {
    AuthRoutes.User friend = loggedInWithIm("13800000237", "FEMALE");
    AuthRoutes.User peer = loggedInWithIm("13800000238", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000239", "MALE");
    String friendId = String.valueOf(friend.id);
    im.sendText(friendId, String.valueOf(me.id), false, "在忙吗");
    Application app = RuntimeEnvironment.getApplication();
    // her chat, left open behind the team's
    SessionHelper.startP2PSession(app, friendId);
    P2PMessageActivity herChat = next(app, P2PMessageActivity.class);
    RecyclerView list = herChat.findViewById(R.id.messageListView);
    waitFor("her text", () -> shownTexts(list).contains("在忙吗"));
    TeamMessageActivity chat = herTeamsChat(peer, me);
    TeamSettingActivity setting = invitedFrom(chat, "SUGAR好友");
    ShareToUserActivity picker = open(ShareToUserActivity.class, nextStarted(setting, ShareToUserActivity.class));
    RecyclerView chats = picker.findViewById(R.id.recycler_view);
    waitFor("my chats", () -> texts(chats, R.id.tv_message).contains("在忙吗"));
    View hers = row(chats, R.id.tv_message, "在忙吗");
    touch(chats, hers.getLeft() + hers.getWidth() / 2f, hers.getTop() + hers.getHeight() / 2f);

    MomentShareActivity share = open(MomentShareActivity.class, nextStarted(picker, MomentShareActivity.class));
    assertEquals("u0237", ((TextView) share.findViewById(R.id.user_nickname)).getText().toString());
    assertEquals("周末爬山", ((TextView) share.findViewById(R.id.tv_team_chat_name)).getText().toString());
    assertShows(share.findViewById(R.id.btn_close));
    savePng(share, "share-team");
    tap(share.findViewById(R.id.btn_sure));
    waitFor("the card on the IM server", () -> im.messages().stream().anyMatch(m -> friendId.equals(str(m, "to")) && str(m, "attach") != null));
    waitFor("the toast", () -> "已分享".equals(ShadowToast.getTextOfLatestToast()));
    waitFor("the team's card in her chat", () -> texts(list, R.id.message_team_name).contains("周末爬山"));
    savePng(herChat, "share-team-card");
    tap(row(list, R.id.message_team_name, "周末爬山").findViewById(R.id.message_item_content));
    TeamRoutes.Team team = teams.teams().get(0);
    assertEquals(team.id, nextStarted(herChat, TeamDetailActivity.class).getStringExtra("EXTRA_ID"));

    // she logs in on her phone and opens the card in our chat
    logsInAgain(friend);
    SessionHelper.startP2PSession(app, String.valueOf(me.id));
    P2PMessageActivity ourChat = next(app, P2PMessageActivity.class);
    RecyclerView ours = ourChat.findViewById(R.id.messageListView);
    waitFor("the team's card in our chat", () -> texts(ours, R.id.message_team_name).contains("周末爬山"));
    tap(row(ours, R.id.message_team_name, "周末爬山").findViewById(R.id.message_item_content));
    TeamDetailActivity detail = open(TeamDetailActivity.class, nextStarted(ourChat, TeamDetailActivity.class));
    TextView name = detail.findViewById(R.id.tv_team_name);
    waitFor("the team's detail", () -> "周末爬山".contentEquals(name.getText()));
    assertEquals("周末一起去爬山", ((TextView) detail.findViewById(R.id.tv_team_intro)).getText().toString());
    assertEquals("2人", ((TextView) detail.findViewById(R.id.tv_team_members_count)).getText().toString());
    assertEquals("50%", ((TextView) detail.findViewById(R.id.tv_team_male_p)).getText().toString());
    Button join = detail.findViewById(R.id.btn_submit);
    assertEquals("加入群聊", join.getText().toString());
    assertShows(join);
    savePng(detail, "team-detail");
    tap(join);
    UserScreens.tapInDialog("实名加入");
    nextStarted(detail, TeamMessageActivity.class);
    assertEquals(List.of(peer.id, me.id, friend.id), team.members);
  }

  /** 显摆: the team posted as a moment, its name above its introduction. */
  @Test
  public void aTeamShownOffAsAMomentShowsItsNameAboveItsIntroduction() throws Exception {
    AuthRoutes.User stranger = loggedInWithIm("13800000249", "FEMALE");
    AuthRoutes.User peer = loggedInWithIm("13800000240", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000241", "MALE");
    TeamSettingActivity setting = invitedFrom(herTeamsChat(peer, me), "显摆");
    MomentPostTeamActivity post = open(MomentPostTeamActivity.class, nextStarted(setting, MomentPostTeamActivity.class));
    TextView name = post.findViewById(R.id.tv_team_chat_name);
    TextView intro = post.findViewById(R.id.tv_team_chat_introduce);
    waitFor("the team's name", () -> "周末爬山".contentEquals(name.getText()));
    assertEquals("周末一起去爬山", intro.getText().toString());
    assertTrue(name.getBottom() <= intro.getTop());
    savePng(post, "team-show-off");
    MomentRoutes.register(server, auth);
    TextView publish = post.findViewById(R.id.titlebar_right_tv);
    assertEquals("发布", publish.getText().toString());
    tap(publish);
    waitFor("the post screen to close", post::isFinishing);
    // the moments tab shows it as the team's card
    MomentSquareFragment tab = MomentFeedTest.openFeed();
    RecyclerView feed = MomentFeedTest.list(MomentFeedTest.page(tab));
    waitFor("the team's card in the feed", () -> feed.getChildCount() > 0
        && "周末爬山".contentEquals(((TextView) feed.getChildAt(0).findViewById(R.id.tv_moment_chat_title)).getText()));
    assertShows(feed.getChildAt(0).findViewById(R.id.cl_team_chat));
    savePng(tab.requireActivity(), "feed-team-moment");
    // its card opens the team's card, whose 进入群聊 takes me, a member, into its chat
    tap(feed.getChildAt(0).findViewById(R.id.cl_team_chat));
    TeamDetailActivity card = open(TeamDetailActivity.class, nextStarted(tab.requireActivity(), TeamDetailActivity.class));
    Button enter = card.findViewById(R.id.btn_submit);
    waitFor("进入群聊", () -> "进入群聊".contentEquals(enter.getText()));
    tap(enter);
    assertEquals(teams.teams().get(0).id, nextStarted(card, TeamMessageActivity.class).getStringExtra("account"));
    // someone not in it taps the card in the moment's detail and is offered 加入群聊
    logsInAgain(stranger);
    MomentSquareFragment hers = MomentFeedTest.openFeed();
    RecyclerView herFeed = MomentFeedTest.list(MomentFeedTest.page(hers));
    waitFor("the moment in her feed", () -> herFeed.getChildCount() > 0);
    tap(herFeed.getChildAt(0));
    RecyclerView rows = next(hers.requireActivity(), MomentDetailActivity.class).findViewById(R.id.rv_list);
    waitFor("the team's card in the detail", () -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.cl_team_chat).isShown());
    tap(rows.getChildAt(0).findViewById(R.id.cl_team_chat));
    TeamDetailActivity join = open(TeamDetailActivity.class, nextStarted((Activity) rows.getContext(), TeamDetailActivity.class));
    waitFor("加入群聊", () -> "加入群聊".contentEquals(join.<Button>findViewById(R.id.btn_submit).getText()));
    savePng(join, "team-moment-join");
  }

  // ---- issue 57: a team's member search (转让群主, 移除群员) and 转让群主 ----

  /** My team with the invited users, made with my session; its 群设置 from its chat, the owner's entries shown. */
  private TeamSettingActivity myTeamsSetting(AuthRoutes.User... invited) throws Exception {
    JsonObject create = new JsonObject();
    create.addProperty("name", "周末爬山");
    JsonArray ids = new JsonArray();
    for (AuthRoutes.User u : invited) ids.add(u.id);
    create.add("inviteUserIds", ids);
    TestLogin.call("POST", "/api/team/create", UserTokenStore.loadToken().token, create);
    Application app = RuntimeEnvironment.getApplication();
    SessionHelper.startTeamSession(app, teams.teams().get(0).id);
    TeamMessageActivity chat = next(app, TeamMessageActivity.class);
    tap(chat.findViewById(R.id.message_team_setting));
    TeamSettingActivity setting = open(TeamSettingActivity.class, nextStarted(chat, TeamSettingActivity.class));
    waitFor("the owner's entries", () -> setting.findViewById(R.id.ll_team_own).isShown());
    return setting;
  }

  /** The ids of the list's member rows ("" for the add cell). */
  private static List<String> ids(RecyclerView list) {
    List<String> out = new java.util.ArrayList<>();
    for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) out.add(((TeamUserItemVO) o)._itemType == 1 ? "" : ((TeamUserItemVO) o).id);
    return out;
  }

  private static void search(EditText input, String key) {
    input.setText(key);
    input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
  }

  /**
   * 转让群主: the search for her name keeps her alone; her row and 确定 make her the owner on the server and in the IM
   * team, and my 群设置 loses the owner's entries (转让群主, the remove cell, 解散群聊) and lists her first.
   */
  @Test
  public void transferringTheTeamToASearchedMemberMakesHerTheOwner() throws Exception {
    AuthRoutes.User her = loggedInWithIm("13800000295", "FEMALE");
    AuthRoutes.User other = loggedInWithIm("13800000296", "FEMALE");
    AuthRoutes.User me = loggedInWithIm("13800000297", "MALE");
    TeamSettingActivity setting = myTeamsSetting(her, other);
    TeamRoutes.Team team = teams.teams().get(0);
    UserScreens.scrollAndTap(setting.findViewById(R.id.ll_team_transform));
    TeamTransformActivity transform = open(TeamTransformActivity.class, nextStarted(setting, TeamTransformActivity.class));
    RecyclerView members = transform.findViewById(R.id.recyclerView);
    waitFor("the members but me", () -> ids(members).size() == 2);
    search(transform.findViewById(R.id.searchView), "0295");
    waitFor("her alone", () -> ids(members).equals(List.of(String.valueOf(her.id))) && members.getChildCount() > 0);
    assertEquals("u0295", members.getChildAt(0).<TextView>findViewById(R.id.user_name).getText().toString());
    savePng(transform, "team-transform-search");
    tap(members.getChildAt(0));
    UserScreens.tapInDialog("确定");
    waitFor("the toast", () -> "转让成功".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(transform.isFinishing());
    assertEquals(List.of(her.id, me.id, other.id), team.members);
    assertEquals(String.valueOf(her.id), im.team(team.id).get("creator").getAsString());
    RecyclerView grid = setting.findViewById(R.id.rv_members);
    waitFor("退出群聊 for me", () -> "退出群聊".contentEquals(setting.<TextView>findViewById(R.id.tv_team_dismiss).getText()));
    assertFalse(setting.findViewById(R.id.ll_team_own).isShown());
    // her first, then the add cell alone (no remove cell)
    waitFor("the members reloaded", () -> ids(grid).equals(List.of(String.valueOf(her.id), String.valueOf(me.id), String.valueOf(other.id), "")));
    setting.findViewById(R.id.ll_main).scrollTo(0, 0);
    savePng(setting, "team-setting-transferred");
  }

  /** 移除群员's search finds a member by my memo name for her, and by her nickname, not the others. */
  @Test
  public void removingMembersSearchesByMemoAndNickname() throws Exception {
    AuthRoutes.User her = loggedInWithIm("13800000298", "FEMALE");
    AuthRoutes.User other = loggedInWithIm("13800000299", "FEMALE");
    loggedInWithIm("13800000300", "MALE");
    JsonObject memo = new JsonObject();
    memo.addProperty("targetId", her.id);
    memo.addProperty("memoname", "小王");
    TestLogin.call("PUT", "/api/userlabel/memo", UserTokenStore.loadToken().token, memo);
    TeamSettingActivity setting = myTeamsSetting(her, other);
    RecyclerView grid = setting.findViewById(R.id.rv_members);
    waitFor("the remove cell", () -> grid.getAdapter().getItemCount() == 5 && grid.getChildCount() == 5);
    tap(grid.getChildAt(4));
    TeamMembersAddActivity remove = open(TeamMembersAddActivity.class, nextStarted(setting, TeamMembersAddActivity.class));
    RecyclerView results = remove.findViewById(R.id.user_recycler);
    EditText input = remove.findViewById(R.id.et_search);
    waitFor("the members", () -> ((BaseQuickAdapter<?, ?>) results.getAdapter()).getData().size() >= 2);
    List<?> found = ((BaseQuickAdapter<?, ?>) results.getAdapter()).getData();
    search(input, "小王");
    waitFor("her alone", () -> found.size() == 1 && String.valueOf(her.id).equals(((UserBrief) found.get(0)).id));
    savePng(remove, "team-remove-search");
    search(input, "0299");
    waitFor("the other alone", () -> found.size() == 1 && String.valueOf(other.id).equals(((UserBrief) found.get(0)).id));
  }

  /** A member invited into the team (issue 70): its open chat says so in a tip line, naming both as the team shows them. */
  @Test
  public void aMemberInvitedShowsAsATipInTheOpenChat() throws Exception {
    AuthRoutes.User her = loggedInWithIm("13800000301", "FEMALE");
    AuthRoutes.User other = loggedInWithIm("13800000302", "FEMALE");
    loggedInWithIm("13800000303", "MALE");
    JsonObject create = new JsonObject();
    create.addProperty("name", "周末爬山");
    create.addProperty("inviteUserIds", String.valueOf(her.id));
    TestLogin.call("POST", "/api/team/create", UserTokenStore.loadToken().token, create);
    String team = teams.teams().get(0).id;
    Application app = RuntimeEnvironment.getApplication();
    SessionHelper.startTeamSession(app, team);
    RecyclerView list = next(app, TeamMessageActivity.class).findViewById(R.id.messageListView);
    JsonObject invite = new JsonObject();
    invite.addProperty("teamId", team);
    invite.addProperty("inviteUserIds", String.valueOf(other.id));
    TestLogin.call("POST", "/api/team/invite", UserTokenStore.loadToken().token, invite);
    waitFor("the tip", () -> texts(list, R.id.message_item_notification_label).contains("u0303 邀请 u0302 加入了群聊"));
    savePng(list.getRootView(), "team-chat-invited");
  }
}
