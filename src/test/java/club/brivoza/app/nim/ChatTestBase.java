package club.brivoza.app.nim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.session.SessionCallback;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.session.model.result.UserTokenResult;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.wallet.WalletApi;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ChatRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.ImRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The chat tests' start: the routes of log-in, users and chat (the IM relay and /api/im/token), two users logged in
 * through the app, each with the IM log-in the app makes, and what the chat screens show.
 */
public abstract class ChatTestBase extends TestApp {

  protected AuthRoutes auth;
  protected ConfigRoutes config;
  protected UserRoutes users;
  protected ImRoutes im;
  protected ChatRoutes chat;

  @Before
  public void chatRoutes() {
    auth = AuthRoutes.register(server);
    config = ConfigRoutes.register(server);
    users = UserRoutes.register(server, auth);
    im = ImRoutes.register(server);
    chat = ChatRoutes.register(server, auth, im, users);
    // the person opens the app from its launcher (a screen opened without the splash first hands over to it and closes)
    Application app = RuntimeEnvironment.getApplication();
    Robolectric.buildActivity(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
  }

  /** Starts a screen from the intent the app made (TestApp closes it after the test, its IM observers with it). */
  protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  @After
  public void logOut() {
    NIMClient.getService(AuthService.class).logout();
    // the app forgets the session (a stale token would meet the next test's server)
    SessionComponent.getSessionManager().clearSessionData();
  }

  /** Logs in phone through the app and waits for its IM log-in, which the app makes after loading the user. */
  protected AuthRoutes.User loggedInWithIm(String phone, String gender) {
    AuthRoutes.User user = TestLogin.loggedIn(auth, phone, gender);
    waitFor("the IM log-in", () -> String.valueOf(user.id).equals(NimUIKit.getAccount()));
    return user;
  }

  /** Logs user in again through the app's log-in (as on that user's phone) and waits for the IM log-in that follows. */
  protected void logsInAgain(AuthRoutes.User user) {
    long imLogIns = server.requests().stream().filter("POST /stub-im/login"::equals).count();
    SessionComponent.getSessionManager().login("captcha", user.phone, TestLogin.PASSWORD, "86", new SessionCallback<UserTokenResult>() {
      @Override
      public void handleOtherFailure(APIStatus status) {
        throw new AssertionError(status.getMessage());
      }
    });
    waitFor("the IM log-in of " + user.phone, () -> server.requests().stream().filter("POST /stub-im/login"::equals).count() > imLogIns
        && String.valueOf(user.id).equals(NimUIKit.getAccount()));
  }

  /** Sets the logged-in user's wallet pay password, as 设置支付密码 does. */
  protected static void payPassword(String password) {
    boolean[] set = new boolean[1];
    WalletApi.INSTANCE.getRequests().setPayPassword(password, new ApiCallback<CommonResult>() {
      @Override
      public void onSuccess(CommonResult result) {
        set[0] = true;
      }
    });
    waitFor("the pay password", () -> set[0]);
  }

  protected static Intent nextStarted(Activity from, Class<?> screen) {
    Intent[] next = new Intent[1];
    waitFor(screen.getSimpleName(), () -> {
      Intent i = shadowOf(from).getNextStartedActivity();
      if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) next[0] = i;
      return next[0] != null;
    });
    return next[0];
  }

  /** The action of the chat's more panel that shows title, once the panel is laid out. */
  protected static View action(ViewGroup actions, String title) {
    waitFor("the more panel", () -> actions.getHeight() > 0);
    for (int i = 0; i < actions.getChildCount(); i++) {
      TextView text = actions.getChildAt(i).findViewById(R.id.textView);
      if (text != null && title.equals(text.getText().toString())) return actions.getChildAt(i);
    }
    throw new AssertionError("no action " + title);
  }

  /** Taps the chat's title-bar 更多 (its last button), saving the chat as png and the menu it opens as png-menu. */
  protected static void openMore(Activity chat, String png) {
    ViewGroup bar = (ViewGroup) chat.findViewById(R.id.message_title).getParent();
    TextView more = (TextView) bar.getChildAt(bar.getChildCount() - 1);
    assertEquals("更多", more.getText().toString());
    savePng(chat, png);
    tap(more);
    waitFor("the menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    savePng(ShadowDialog.getLatestDialog().getWindow().getDecorView(), png + "-menu");
  }

  protected static IMMessage lastMessageIn(RecyclerView list) {
    List<IMMessage> data = ((MsgAdapter) list.getAdapter()).getData();
    return data.get(data.size() - 1);
  }

  /** The message texts the chat list shows on screen. */
  protected static List<String> shownTexts(RecyclerView list) {
    return texts(list, R.id.nim_message_item_text_body);
  }

  /** The texts of the shown views with this id in the list's rows. */
  protected static List<String> texts(RecyclerView list, int id) {
    int width = list.getRootView().getWidth();
    list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, width, 1920);
    List<String> out = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), id, out);
    return out;
  }

  private static void collect(View v, int id, List<String> out) {
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView && v.getId() == id) out.add(((TextView) v).getText().toString());
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
  }

  /** The first row of the list that shows a view with this id (showing text, when text is given). */
  protected static View row(RecyclerView list, int id, String text) {
    texts(list, id);
    for (int i = 0; i < list.getChildCount(); i++) {
      View v = list.getChildAt(i).findViewById(id);
      if (v != null && v.isShown() && (text == null || text.contentEquals(((TextView) v).getText()))) return list.getChildAt(i);
    }
    return null;
  }

  /** A finger put down and lifted at x, y of v. */
  protected static void touch(View v, float x, float y) {
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
  }

  /** Whether the view over is drawn within the view under (a sibling of over or of one of its parents). */
  protected static boolean within(View over, View under) {
    Rect r = new Rect();
    over.getDrawingRect(r);
    ((ViewGroup) under.getParent()).offsetDescendantRectToMyCoords(over, r);
    return !r.isEmpty() && new Rect(under.getLeft(), under.getTop(), under.getRight(), under.getBottom()).contains(r);
  }

  protected static String str(JsonObject o, String key) {
    return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
  }
}
