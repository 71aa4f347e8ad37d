package club.brivoza.app.moment;

import static club.brivoza.app.pay.CandyAndVipTest.boughtCandies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import android.app.Application;
import club.brivoza.app.R;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.common.Constants;
import club.brivoza.app.moment.ui.activity.ShowAliasDialogActivity;
import club.brivoza.app.pay.model.entity.SCostMybVO;
import club.brivoza.app.pay.model.request.PostMybCostParam;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.PreferenceUtils;
import club.brivoza.app.moment.ui.activity.AllPraiseUsersActivity;
import club.brivoza.app.moment.ui.activity.MomentCommentActivity;
import club.brivoza.app.moment.ui.activity.MomentCommentDetailActivity;
import club.brivoza.app.moment.ui.activity.MomentDetailActivity;
import club.brivoza.app.moment.ui.activity.MomentListVideoPlayActivity;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.moment.ui.activity.ShutUpActivity;
import club.brivoza.app.common.ui.activity.UseAliasDialogActivity;
import club.brivoza.app.pay.PayServiceHolder;
import club.brivoza.app.pay.ui.activity.SweetPayActivity;
import club.brivoza.app.moment.ui.fragment.MomentSquareFragment;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.ui.activity.NewUserDetailActivity;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.MomentRoutes;
import club.brivoza.stub.server.MsgRoutes;
import club.brivoza.app.moment.ui.activity.JumpMomentCommentActivity;
import club.brivoza.app.user.ui.activity.SysMsgActivity;
import android.content.Intent;
import club.brivoza.stub.server.PayRoutes;
import com.ch.base.net.ApiCallback;
import com.kyleduo.switchbutton.SwitchButton;
import com.google.gson.JsonObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A moment's detail, opened from the feed: its comments, commenting, replying, praising and deleting a comment. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentDetailTest extends MomentTestBase {
  AuthRoutes.User other;
  AuthRoutes.User me;
  MomentRoutes.Moment hers;

  @Before
  public void herMomentWithAComment() {
    other = TestLogin.loggedIn(auth, "13800000071", "FEMALE");
    me = TestLogin.loggedIn(auth, "13800000072", "MALE");
    // commenting on others' moments takes a certified account
    certified(me);
    launchedFromTheIcon();
    hers = moments.post(other, "周末的海边");
    moments.comment(other, hers, "沙发是我的");
  }

  /** The person taps her moment in the feed; the detail opens as the feed opens it. */
  MomentDetailActivity openDetail() {
    MomentDetailActivity detail = openDetail("周末的海边");
    waitForRow("her comment in the detail", () -> detail.findViewById(R.id.rv_list), "沙发是我的");
    return detail;
  }

  /** The person taps the moment showing text in the feed; the detail opens as the feed opens it. */
  static MomentDetailActivity openDetail(String text) {
    MomentSquareFragment tab = MomentFeedTest.openFeed();
    RecyclerView feed = MomentFeedTest.list(MomentFeedTest.page(tab));
    waitFor("the moment in the feed", () -> Screens.row(feed, text) != null);
    tap(Screens.row(feed, text));
    return next(tab.requireActivity(), MomentDetailActivity.class);
  }

  static RecyclerView list(MomentDetailActivity detail) {
    return detail.findViewById(R.id.rv_list);
  }

  /** The comment screen the detail opened: the text typed and sent. */
  static MomentCommentActivity comment(Activity from, String text) {
    MomentCommentActivity screen = next(from, MomentCommentActivity.class);
    waitFor("the comment screen's user", () -> ((EditText) screen.findViewById(R.id.edit_comment)).getHint() != null);
    ((EditText) screen.findViewById(R.id.edit_comment)).setText(text);
    tap(screen.findViewById(R.id.comment_sure));
    return screen;
  }

  @Test
  public void myCommentReachesTheServerAndTheDetailAndAnEmptyOneIsRefused() {
    MomentDetailActivity detail = openDetail();
    tap(detail.findViewById(R.id.ll_moment_comment));
    MomentCommentActivity empty = comment(detail, "");
    assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
    assertFalse(server.requests().contains("POST /api/moment/comment"));
    tap(empty.findViewById(R.id.comment_cancel));

    tap(detail.findViewById(R.id.ll_moment_comment));
    comment(detail, "我也想去");
    waitFor("my comment on the server", () -> moments.commentsOf(hers.id).stream().anyMatch(c -> c.user == me));
    waitForRow("my comment in the detail", () -> list(detail), "我也想去");
    // her avatar opens her profile
    tap(detail.findViewById(R.id.iv_moment_avatar));
    assertEquals(String.valueOf(other.id), next(detail, NewUserDetailActivity.class).getIntent().getStringExtra(NewUserDetailActivity.INTENT_ID));
  }

  /** Closed, the detail is no longer told of the app-wide player's changes. */
  @Test
  public void aClosedDetailLeavesTheAppWidePlayer() {
    MomentDetailActivity detail = openDetail();
    int[] redraws = {0};
    list(detail).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        redraws[0]++;
      }
    });
    AppApplicationLike.playAudioUtil.pause();
    assertEquals(1, redraws[0]);
    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detail);
    AppApplicationLike.playAudioUtil.pause();
    assertEquals(1, redraws[0]);
  }

  @Test
  public void aReplyAPraiseAndDeletingMyComment() {
    MomentRoutes.Comment sofa = moments.commentsOf(hers.id).get(0);
    moments.comment(me, hers, "我先说两句");
    MomentDetailActivity detail = openDetail();

    // her comment: a tap offers the reply screen
    tap(Screens.row(list(detail), "沙发是我的").findViewById(R.id.tv_moment_comment_content));
    comment(detail, "同去同去");
    waitFor("the reply on the server", () -> moments.commentsOf(hers.id).stream().anyMatch(c -> c.parent == sofa));
    waitFor("the reply under her comment", () -> Screens.shows(Screens.row(list(detail), "沙发是我的"), "同去同去"));
    // the reply's words open her comment's replies
    TextView reply = Screens.row(list(detail), "沙发是我的").findViewById(R.id.tv_moment_detail_comment_reply_text);
    Spanned words = (Spanned) reply.getText();
    int at = words.toString().indexOf("同去同去");
    words.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(reply);
    next(detail, MomentCommentDetailActivity.class).finish();

    tap(Screens.row(list(detail), "沙发是我的").findViewById(R.id.tv_moment_comment_like));
    waitFor("the comment's praise on the server", () -> sofa.praisers.contains(me.id));

    // my comment: a tap offers to delete it
    tap(Screens.row(list(detail), "我先说两句").findViewById(R.id.tv_moment_comment_content));
    waitFor("the delete dialog", () -> Screens.dialog() != null);
    tap(Screens.dialog().findViewById(R.id.btn_delete));
    waitFor("my comment gone from the server",
        () -> moments.commentsOf(hers.id).stream().noneMatch(c -> c.text.equals("我先说两句")));
    waitFor("my comment gone from the detail", () -> Screens.row(list(detail), "我先说两句") == null);
    assertTrue(Screens.row(list(detail), "沙发是我的") != null);
  }

  /** People who registered on their own phones (not this app's) and praised the moment there. */
  void praisedFromOtherPhones(MomentRoutes.Moment m, int people) throws Exception {
    for (int i = 0; i < people; i++) {
      String phone = String.format("1390000%04d", i);
      m.praisers.add(TestLogin.registeredElsewhere(auth, phone, "FEMALE", "p" + i).id);
    }
  }

  @Test
  public void myPraiseJoinsMyMomentsPraisersWhomItsPlusBadgeLists() throws Exception {
    MomentRoutes.Moment mine = moments.post(me, "我的显摆");
    mine.praisers.add(other.id);
    // more praisers than the detail's rows of avatars hold (35 with its like icon on this screen)
    praisedFromOtherPhones(mine, 34);
    MomentDetailActivity detail = openDetail("我的显摆");
    // the last avatar shown stands for the rest ("+1")
    ViewGroup avatars = detail.findViewById(R.id.flow_likes);
    waitFor("the +1 badge", () -> Screens.shows(avatars, "+1"));
    tap(detail.findViewById(R.id.ll_moment_praise));
    waitFor("my praise on the server", () -> mine.praisers.contains(me.id));
    assertEquals("36", ((TextView) detail.findViewById(R.id.tv_moment_praise)).getText().toString());

    // the badge opens the list of all praisers
    tap(avatars.getChildAt(avatars.getChildCount() - 1));
    AllPraiseUsersActivity all = next(detail, AllPraiseUsersActivity.class);
    assertShows(all.findViewById(R.id.titlebar_title_tv));
    RecyclerView praisers = all.findViewById(R.id.recycler_all_praise_users_content);
    waitForRow("her among the praisers", () -> praisers, "u0071");
    assertTrue(Screens.row(praisers, "u0072") != null);
  }

  @Test
  public void herVideoInTheDetailOpensThePlayer() {
    MomentRoutes.Moment clip = moments.post(other, "海浪的声音");
    JsonObject video = new JsonObject();
    video.addProperty("url", server.baseUrl() + "/waves.mp4");
    video.addProperty("imageWidth", 640);
    video.addProperty("imageHeight", 360);
    video.addProperty("currentTag", true); // taken with 实拍
    clip.body.addProperty("type", "video");
    clip.body.add("video", video);
    MomentDetailActivity detail = openDetail("海浪的声音");
    waitFor("the video in the detail", () -> detail.findViewById(R.id.frame_moment_video) != null
        && detail.findViewById(R.id.frame_moment_video).isShown());
    savePng(detail, "moment-detail-video");
    // its 现拍 mark reads on its own ground, as a picture's does
    TextView mark = detail.findViewById(R.id.moment_current_tip_video);
    assertShows(mark);
    assertEquals("现拍", mark.getText().toString());
    assertTrue(mark.getBackground() != null);
    tap(detail.findViewById(R.id.frame_moment_video));
    MomentListVideoPlayActivity player = next(detail, MomentListVideoPlayActivity.class);
    assertEquals(clip.id, ((SMomentItemVO) player.getIntent().getSerializableExtra("MOMENT_ITEM")).id);
  }

  @Test
  public void aCommentsRepliesOpenOnTheirOwnScreenWhereMyReplyJoinsThem() {
    MomentRoutes.Comment sofa = moments.commentsOf(hers.id).get(0);
    moments.reply(other, sofa, "她自己补一句");
    MomentDetailActivity detail = openDetail();
    waitFor("her reply under her comment", () -> Screens.shows(Screens.row(list(detail), "沙发是我的"), "她自己补一句"));
    tap(Screens.row(list(detail), "沙发是我的").findViewById(R.id.ll_moment_comment_reply_comment));
    MomentCommentDetailActivity replies = next(detail, MomentCommentDetailActivity.class);
    waitForRow("her reply on the replies screen", () -> replies.findViewById(R.id.rv_list), "她自己补一句");

    tap(replies.findViewById(R.id.ll_moment_detail_comment));
    comment(replies, "我也补一句");
    waitFor("my reply on the server",
        () -> moments.commentsOf(hers.id).stream().anyMatch(c -> c.parent == sofa && c.text.equals("我也补一句")));
    waitForRow("my reply on the replies screen", () -> replies.findViewById(R.id.rv_list), "我也补一句");
    waitFor("the title's count", () -> Screens.shows(replies.findViewById(R.id.titlebar_title_tv), "2条回复"));
  }

  @Test
  public void barringHerFromMyMomentsCommentsListsHerOnTheShutUpScreenWhereTheBarIsLifted() {
    MomentRoutes.Moment mine = moments.post(me, "我的显摆");
    moments.comment(other, mine, "路过看看");
    MomentDetailActivity detail = openDetail("我的显摆");
    waitForRow("her comment", () -> list(detail), "路过看看");
    // 更多 (the title bar's right) offers 禁言用户: a titled screen that says no one is barred yet
    ShutUpActivity empty = shutUpScreen(detail);
    waitFor("the empty list's words", () -> empty.findViewById(R.id.ll_shut_up_empty).isShown());
    assertShows(empty.findViewById(R.id.ll_shut_up_empty));
    savePng(empty, "shut_up_empty");
    empty.finish();

    // her comment's menu bars her from my moment's comments
    tap(Screens.row(list(detail), "路过看看").findViewById(R.id.tv_moment_comment_content));
    waitFor("the comment menu", () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), "禁止她评论"));
    Screens.tap(Screens.dialog(), "禁止她评论");
    waitFor("the bar", () -> "已禁止她在这条显摆下评论".equals(ShadowToast.getTextOfLatestToast()));

    ShutUpActivity shutUp = shutUpScreen(detail);
    RecyclerView barred = shutUp.findViewById(R.id.recycler_shut_up_content);
    waitForRow("her among the barred", () -> barred, "u0071");
    savePng(shutUp, "shut_up");
    tap(Screens.row(barred, "u0071").findViewById(R.id.iv_remark_label_manage_item_del)); // 取消禁言
    RecyclerView before = shutUp.findViewById(R.id.recycler_shut_up_history);
    waitForRow("her among those barred before", () -> before, "u0071");
    assertShows(shutUp.findViewById(R.id.tv_shup_up_item_title));
    assertTrue(Screens.shows(Screens.row(before, "u0071"), "重新禁言"));
    assertEquals(0, barred.getChildCount());
    assertFalse(shutUp.isFinishing());
    savePng(shutUp, "shut_up_history");
  }

  /** 更多 on my moment's detail, then 禁言用户: the screen stays open under its title. */
  static ShutUpActivity shutUpScreen(MomentDetailActivity detail) {
    // 更多: the title bar's right, an icon beside no word
    TextView more = detail.findViewById(R.id.titlebar_right_tv);
    assertTrue(more.isShown() && more.getWidth() > 0 && more.getCompoundDrawables()[2] != null);
    more.performClick();
    waitFor("the moment's menu", () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), "禁言用户"));
    Screens.tap(Screens.dialog(), "禁言用户");
    ShutUpActivity shutUp = next(detail, ShutUpActivity.class);
    assertEquals("禁言用户", ((TextView) shutUp.findViewById(R.id.titlebar_title_tv)).getText().toString());
    assertShows(shutUp.findViewById(R.id.titlebar_title_tv));
    waitFor("the barred users' answer", () -> server.requests().contains("GET /api/moment/comments/shutup"));
    waitFor("the screen to settle", () -> true);
    assertFalse(shutUp.isFinishing());
    return shutUp;
  }

  @Test
  @Config(qualifiers = "+w320dp") // a narrow phone
  public void tooLittleSweetnessForAnAliasShowsTheGateWhoseRechargeBuysItAndThenTheAliasIsOffered() {
    PayRoutes pay = PayRoutes.register(server, auth);
    boughtCandies(pay, 101); // 60 candies, bought before
    MomentDetailActivity detail = openDetail();
    // 使用马甲 with none of the 20 sweetness an alias takes: the gate says so
    tap(detail.findViewById(R.id.ll_moment_fake_id));
    UseAliasDialogActivity gate = next(detail, UseAliasDialogActivity.class);
    assertEquals("甜蜜值不足", ((TextView) gate.findViewById(R.id.tv_use_alias_dialog_title)).getText().toString());
    assertEquals("使用马甲需要甜蜜值达到20，你现在的甜蜜值是0",
        ((TextView) gate.findViewById(R.id.tv_use_alias_dialog_tips)).getText().toString());
    for (int id : new int[] {R.id.tv_use_alias_dialog_title, R.id.tv_use_alias_dialog_tips, R.id.tv_use_alias_dialog_my_sweet,
        R.id.tv_use_alias_dialog_recharge, R.id.tv_use_alias_dialog_cancel}) assertShows(gate.findViewById(id));
    savePng(gate, "use_alias_sweet_gate");

    // 充值: the sweetness payment, which tells my sweetness and what raising it costs
    tap(gate.findViewById(R.id.tv_use_alias_dialog_recharge));
    SweetPayActivity sweetPay = next(gate, SweetPayActivity.class);
    TextView title = sweetPay.findViewById(R.id.tv_sugar_pay_title);
    waitFor("my sweetness", () -> "甜蜜值从0提升到20需消耗糖果".equals(title.getText().toString()));
    assertEquals("60", ((TextView) sweetPay.findViewById(R.id.myb_my)).getText().toString());
    assertEquals("40", ((TextView) sweetPay.findViewById(R.id.myb_price)).getText().toString());
    assertFalse(sweetPay.isFinishing());
    // the title clear of 关闭 (not "…糖果关闭")
    assertTrue(title.getRight() + 8 * sweetPay.getResources().getDisplayMetrics().density <= sweetPay.findViewById(R.id.btn_back).getLeft());
    savePng(sweetPay, "sweet_pay");

    tap(sweetPay.findViewById(R.id.btn_myb_pay));
    waitFor("the payment", sweetPay::isFinishing);
    assertEquals(20, pay.account(me).sweet);
    assertEquals(20, pay.account(me).candies);
    waitFor("the gate to close", gate::isFinishing);
    waitFor("the detail to hear my sweetness", () -> detail.getCurrentUser().sweet == 20);

    // now 使用马甲 asks whether to take one
    tap(detail.findViewById(R.id.ll_moment_fake_id));
    club.brivoza.app.moment.ui.activity.UseAliasDialogActivity ask =
        next(detail, club.brivoza.app.moment.ui.activity.UseAliasDialogActivity.class);
    assertTrue(((TextView) ask.findViewById(R.id.tv_never_remind_again_title)).getText().toString().contains("确定使用吗"));
    for (int id : new int[] {R.id.tv_never_remind_again_title, R.id.cb_never_remind_again, R.id.tv_never_remind_again_cancel,
        R.id.tv__never_remind_again_confirm}) assertShows(ask.findViewById(id));
    // the question above its choices, 取消 beside 确定
    assertTrue(Screens.top(ask.findViewById(R.id.tv_never_remind_again_title)) < Screens.top(ask.findViewById(R.id.cb_never_remind_again)));
    assertEquals(Screens.top(ask.findViewById(R.id.tv_never_remind_again_cancel)),
        Screens.top(ask.findViewById(R.id.tv__never_remind_again_confirm)));
    savePng(ask, "use_alias_ask");
    tap(ask.findViewById(R.id.tv_never_remind_again_cancel));
    assertTrue(ask.isFinishing());
  }

  @Test
  public void anAliasWornOnHerMomentNamesMyCommentAndTakingItOffBringsBackMyName() {
    PayRoutes pay = PayRoutes.register(server, auth);
    boughtCandies(pay, 101);
    boughtSweetness(20);
    // the main screen from the launcher, on its moments tab, whose pages hear of the alias taken off
    PreferenceUtils.putValue(Constants.PreferenceKeys.LAST_SELECT_TAB, MainTabNameConstant.MOMENT);
    Application app = RuntimeEnvironment.getApplication();
    MainTabActivity main = next(Robolectric.buildActivity(WelcomeActivity.class,
        app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get(), MainTabActivity.class);
    MomentSquareFragment[] tab = new MomentSquareFragment[1];
    waitFor("the moments tab's feed", () -> (tab[0] = (MomentSquareFragment) main.getSupportFragmentManager().getFragments().stream()
        .filter(f -> f instanceof MomentSquareFragment).findFirst().orElse(null)) != null
        && tab[0].getCurrentFragment() != null && tab[0].getCurrentFragment().getView() != null);
    RecyclerView feed = MomentFeedTest.list(MomentFeedTest.page(tab[0]));
    waitFor("her moment in the feed", () -> Screens.row(feed, "周末的海边") != null);
    tap(Screens.row(feed, "周末的海边"));
    MomentDetailActivity detail = next(main, MomentDetailActivity.class);
    waitForRow("her comment in the detail", () -> list(detail), "沙发是我的");

    // 使用马甲 (my sweetness, bought before, is on my profile) asks; 确定 puts it on
    tap(detail.findViewById(R.id.ll_moment_fake_id));
    club.brivoza.app.moment.ui.activity.UseAliasDialogActivity ask =
        next(detail, club.brivoza.app.moment.ui.activity.UseAliasDialogActivity.class);
    tap(ask.findViewById(R.id.tv__never_remind_again_confirm));
    shadowOf(detail).receiveResult(ask.getIntent(), shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());
    TextView worn = detail.findViewById(R.id.tv_moment_detail_fake_id);
    waitFor("the alias on", () -> "已穿马甲".equals(worn.getText().toString()));
    assertEquals("你已穿上马甲【路过的猫】", ShadowToast.getTextOfLatestToast());
    tap(detail.findViewById(R.id.ll_moment_comment));
    comment(detail, "穿着马甲说一句");
    waitForRow("my comment", () -> list(detail), "穿着马甲说一句");
    assertTrue(Screens.shows(Screens.row(list(detail), "穿着马甲说一句"), "路过的猫"));
    assertFalse(Screens.shows(Screens.row(list(detail), "穿着马甲说一句"), "u0072"));
    savePng(detail, "moment_alias_worn");

    // 已穿马甲 shows the alias; 脱下马甲, then 确定脱马甲, brings back my name
    tap(detail.findViewById(R.id.ll_moment_fake_id));
    ShowAliasDialogActivity shown = next(detail, ShowAliasDialogActivity.class);
    assertEquals("路过的猫", ((TextView) shown.findViewById(R.id.tv__show_alias_dialog_name)).getText().toString());
    for (int id : new int[] {R.id.frame_show_alias_dialog_close, R.id.tv__show_alias_dialog_name, R.id.sb_switch_allow_chat_alias,
        R.id.tv_show_alias_dialog_take_off, R.id.tv_show_alias_dialog_confirm}) assertShows(shown.findViewById(id));
    savePng(shown, "moment_alias_show");
    // 允许别人通过马甲和我私聊 turned on and 确定: kept on my alias, with no take-off asked; the dialog shows it on
    tap(shown.findViewById(R.id.sb_switch_allow_chat_alias));
    tap(shown.findViewById(R.id.tv_show_alias_dialog_confirm));
    shadowOf(detail).receiveResult(shown.getIntent(), shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
    waitFor("the alias chat allowed", () -> detail.getMoment().myAlias.canChat);
    assertNull(Screens.dialog());
    tap(detail.findViewById(R.id.ll_moment_fake_id));
    shown = next(detail, ShowAliasDialogActivity.class);
    assertTrue(((SwitchButton) shown.findViewById(R.id.sb_switch_allow_chat_alias)).isChecked());
    tap(shown.findViewById(R.id.tv_show_alias_dialog_take_off));
    shadowOf(detail).receiveResult(shown.getIntent(), shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
    waitFor("the take-off question", () -> Screens.dialog() != null && Screens.shows(Screens.dialog(), "确定脱马甲"));
    Screens.tap(Screens.dialog(), "确定脱马甲");
    waitFor("the alias off", () -> "使用马甲".equals(worn.getText().toString()));
    waitFor("my name on my comment", () -> Screens.row(list(detail), "穿着马甲说一句") != null
        && Screens.shows(Screens.row(list(detail), "穿着马甲说一句"), "u0072"));
    assertFalse(Screens.shows(Screens.row(list(detail), "穿着马甲说一句"), "路过的猫"));
    savePng(detail, "moment_alias_off");
  }

  /** Her 12th comment's notice opens my moment at it, past the first page's ten, a fold standing for her 11th. */
  @Test
  public void aNoticeOfACommentPastTheFirstPageOpensAtItAfterAFold() {
    MsgRoutes.register(server, auth);
    MomentRoutes.Moment mine = moments.post(me, "我的显摆");
    for (int i = 1; i <= 12; i++) moments.comment(other, mine, "第" + i + "楼");
    MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent(RuntimeEnvironment.getApplication(),
        MainTabActivity.class).putExtra(MainTabActivity.EXTRA_SEL_TAB, MainTabNameConstant.MSG)).setup().get();
    Screens.tap(main.getWindow().getDecorView(), "系统消息");
    waitFor("the 评论 group", () -> Screens.shows(main.findViewById(R.id.dh_unread_group), "第12楼"));
    Screens.tap(main.findViewById(R.id.dh_unread_group), "评论");
    SysMsgActivity group = next(main, SysMsgActivity.class);
    waitFor("her 12th", () -> Screens.shows(group.findViewById(R.id.sys_msg_recycle_view), "第12楼"));
    Screens.tap(group.findViewById(R.id.sys_msg_recycle_view), "第12楼");
    JumpMomentCommentActivity at = next(group, JumpMomentCommentActivity.class);
    RecyclerView rows = at.findViewById(R.id.rv_list);
    waitForRow("her 12th after her 10th", () -> rows, "第12楼");
    assertFalse(Screens.shows(rows, "第11楼"));
    savePng(at, "moment_jump_comment_fold");
    assertShows(Screens.row(rows, "展开更多评论"));
    // a tap on the fold (the list's own touch listener) opens her 11th in its place, and the fold goes
    View fold = Screens.row(rows, "展开更多评论");
    long t = SystemClock.uptimeMillis();
    rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fold.getLeft() + 20, fold.getTop() + 20, 0));
    rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, fold.getLeft() + 20, fold.getTop() + 20, 0));
    waitForRow("her 11th in the fold's place", () -> rows, "第11楼");
    assertFalse(Screens.shows(rows, "展开更多评论"));
  }

  /** Sweetness bought with my candies through the app, which then reloads my user (as its sweetness payment does). */
  static void boughtSweetness(int points) {
    PostMybCostParam param = new PostMybCostParam();
    param.productId = "sweet";
    param.productCount = String.valueOf(points);
    SCostMybVO[] paid = new SCostMybVO[1];
    PayServiceHolder.getPayController().postMybCost(param, new ApiCallback<SCostMybVO>() {
      @Override
      public void onSuccess(SCostMybVO result) {
        paid[0] = result;
      }
    });
    waitFor("the sweetness paid", () -> paid[0] != null);
    BaseUserVO[] user = new BaseUserVO[1];
    UserModule.sharedController().refreshUser(new ApiCallback<BaseUserVO>() {
      @Override
      public void onSuccess(BaseUserVO result) {
        user[0] = result;
      }
    });
    waitFor("my reloaded user", () -> user[0] != null && UserModule.sharedController().getUserInfo() == user[0]);
  }

  /** Her 公开认证 post's detail: 赞成 on its vote bar is counted and its row says 已投票. */
  @Test
  public void myVoteInHerPublicCertificationsDetailShowsThere() throws Exception {
    publicCertificationPost(other, "给我投一票");
    MomentDetailActivity detail = openDetail("给我投一票");
    waitFor("the vote bar", () -> detail.findViewById(R.id.ll_vote_left) != null && detail.findViewById(R.id.ll_vote_left).isShown());
    tap(detail.findViewById(R.id.ll_vote_left));
    waitFor("已投票 in the detail", () -> Screens.shows(list(detail), "已投票"));
    // the bar's count row (1 : 0) under 赞成 / 反对, not cut off
    assertShows(detail.findViewById(R.id.tv_vote_left));
    savePng(detail, "moment-detail-voted");
  }
}
