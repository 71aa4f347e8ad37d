package com.netease.nim.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import club.brivoza.app.testing.TestServer;
import club.brivoza.stub.server.ApiServer;
import club.brivoza.stub.server.ImRoutes;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.orhanobut.hawk.Hawk;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Chat: log in to IM as the app does through the UI kit, open a P2P chat with NimUIKit, send a text
 * that shows in the list and reaches the server, and see a message another user sends arrive; the same in a team.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatTest {
    // each test logs in as its own account: the SDK keeps an account's messages on the device across log-ins
    private static final String ME = "1001";
    private static final String PEER = "2002";
    private static final String ME2 = "1003";

    private ApiServer server;
    private ImRoutes im;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        im = ImRoutes.register(server);
        app = RuntimeEnvironment.getApplication();
        Hawk.init(app).build();
        NimUIKit.init(app, new UIKitOptions(), null, null);
    }

    @After
    public void tearDown() {
        NIMClient.getService(com.netease.nimlib.sdk.auth.AuthService.class).logout();
        TestServer.stop(server);
    }

    @Test
    public void sendsTextAndReceivesReplyInP2PChat() {
        logIn(ME, im.token(ME));

        NimUIKit.startP2PSession(app, PEER);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<P2PMessageActivity> controller = Robolectric.buildActivity(P2PMessageActivity.class, intent).setup();
        P2PMessageActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.messageListView);

        ((EditText) activity.findViewById(R.id.editTextMessage)).setText("hello there");
        activity.findViewById(R.id.buttonSendMessage).performClick();

        waitFor(() -> im.messages().stream().anyMatch(m -> "hello there".equals(str(m, "content"))));
        JsonObject sent = im.messages().get(0);
        assertEquals(ME, str(sent, "from"));
        assertEquals(PEER, str(sent, "to"));
        waitFor(() -> lastMessageIn(list).getStatus() == MsgStatusEnum.success);
        assertTrue(shownTexts(list).contains("hello there"));
        assertEquals("", ((EditText) activity.findViewById(R.id.editTextMessage)).getText().toString());

        im.sendText(PEER, ME, false, "hi back");
        waitFor(() -> shownTexts(list).contains("hi back"));
        assertEquals(PEER, lastMessageIn(list).getFromAccount());

        // the open chat keeps its recent entry read
        RecentContact recent = NIMClient.getService(MsgService.class).queryRecentContact(PEER, SessionTypeEnum.P2P);
        assertEquals("hi back", recent.getContent());
        assertEquals(0, recent.getUnreadCount());
    }

    @Test
    public void messageToClosedChatCountsUnreadAndShowsOnOpening() {
        logIn(ME2, im.token(ME2));
        im.sendText(PEER, ME2, false, "are you there?");
        waitFor(() -> NIMClient.getService(MsgService.class).queryRecentContact(PEER, SessionTypeEnum.P2P) != null);
        assertEquals(1, NIMClient.getService(MsgService.class).queryRecentContact(PEER, SessionTypeEnum.P2P).getUnreadCount());

        NimUIKit.startP2PSession(app, PEER);
        P2PMessageActivity activity = Robolectric.buildActivity(P2PMessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.messageListView);
        waitFor(() -> shownTexts(list).contains("are you there?"));
        assertEquals(0, NIMClient.getService(MsgService.class).queryRecentContact(PEER, SessionTypeEnum.P2P).getUnreadCount());
    }

    @Test
    public void teamChatSendsToTheTeamAndShowsMembersMessages() {
        String me = "1004";
        im.putTeam("t1", "周末小组", null, me, java.util.Arrays.asList(me, PEER, "3003"), null);
        logIn(me, im.token(me));

        NimUIKit.startTeamSession(app, "t1");
        com.netease.nim.uikit.business.session.activity.TeamMessageActivity activity = Robolectric.buildActivity(
                com.netease.nim.uikit.business.session.activity.TeamMessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("周末小组", ((TextView) activity.findViewById(R.id.message_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.messageListView);

        ((EditText) activity.findViewById(R.id.editTextMessage)).setText("去爬山吗");
        activity.findViewById(R.id.buttonSendMessage).performClick();
        waitFor(() -> im.messages().stream().anyMatch(m -> "去爬山吗".equals(str(m, "content"))));
        assertEquals("t1", str(im.messages().get(im.messages().size() - 1), "to"));

        im.sendText("3003", "t1", true, "好啊");
        waitFor(() -> shownTexts(list).contains("好啊"));
        assertEquals("3003", lastMessageIn(list).getFromAccount());
    }

    @Test
    public void logInWithWrongTokenFails() {
        im.token(ME);
        final int[] code = {0};
        NimUIKit.login(new LoginInfo(ME, "not-the-token"), new RequestCallback<LoginInfo>() {
            @Override public void onSuccess(LoginInfo param) { code[0] = 200; }
            @Override public void onFailed(int c) { code[0] = c; }
            @Override public void onException(Throwable exception) { code[0] = -1; }
        });
        waitFor(() -> code[0] != 0);
        assertEquals(302, code[0]);
    }

    private void logIn(String account, String token) {
        final boolean[] done = {false};
        NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {
            @Override public void onSuccess(LoginInfo param) { done[0] = true; }
            @Override public void onFailed(int code) { throw new AssertionError("IM log-in failed: " + code); }
            @Override public void onException(Throwable exception) { throw new AssertionError(exception); }
        });
        waitFor(() -> done[0]);
        assertEquals(account, NimUIKit.getAccount());
    }

    private static IMMessage lastMessageIn(RecyclerView list) {
        List<IMMessage> data = ((com.netease.nim.uikit.business.session.module.list.MsgAdapter) list.getAdapter()).getData();
        return data.get(data.size() - 1);
    }

    /** The texts the chat list shows on screen. */
    private static List<String> shownTexts(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), texts);
        return texts;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getId() == R.id.nim_message_item_text_body) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
