package club.brivoza.app.nim;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.ResultCallback;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.pay.ui.activity.SugarPayActivity;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.PayRoutes;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.obvatra.nim.session.SessionHelper;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Candies sent in a private chat (the chat's candy button, the candy pay screen, /api/myb/cost/send-inchat), paid
 * from the candy balance the server keeps; a balance short of the price gets the server's refusal.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CandyInChatTest extends ChatTestBase {
  private PayRoutes pay;
  private AuthRoutes.User peer;
  private AuthRoutes.User me;

  @Before
  public void candies() {
    pay = PayRoutes.register(server, auth);
    peer = loggedInWithIm("13800000221", "FEMALE");
    me = loggedInWithIm("13800000222", "MALE");
    // the app has the config with its candy product for chats
    boolean[] loaded = {false};
    ConfigComponent.getConfigController().fetchConfigFromServer(new ResultCallback<SConfigVO>() {
      @Override
      public void onSuccess(SConfigVO data) {
        loaded[0] = data.imCandyProduct != null;
      }

      @Override
      public void onFailed() {}
    });
    waitFor("the config", () -> loaded[0]);
  }

  /** Opens the chat with the peer, taps its candy button and presses the pay screen's button. */
  private SugarPayActivity sendCandy() {
    Application app = RuntimeEnvironment.getApplication();
    SessionHelper.startP2PSession(app, String.valueOf(peer.id));
    P2PMessageActivity chat = next(app, P2PMessageActivity.class);
    tap(chat.findViewById(R.id.buttonMoreFuntionInText));
    View candy = action(chat.findViewById(R.id.actionsLayout), chat.getString(R.string.input_panel_candy));
    savePng(chat, "chat-actions");
    tap(candy);
    SugarPayActivity payScreen = open(SugarPayActivity.class, nextStarted(chat, SugarPayActivity.class));
    TextView balance = payScreen.findViewById(R.id.myb_my);
    waitFor("the balance", () -> String.valueOf(pay.account(me).candies).equals(balance.getText().toString()));
    assertEquals("5", ((TextView) payScreen.findViewById(R.id.myb_price)).getText().toString());
    tap(payScreen.findViewById(R.id.btn_myb_pay));
    return payScreen;
  }

  @Test
  public void candiesSentInAChatComeOffTheBalance() {
    pay.account(me).candies = 12;
    sendCandy();
    waitFor("the payment", () -> pay.account(me).candies == 7);
    assertEquals(true, server.requests().contains("POST /api/myb/cost/send-inchat"));
    // on her phone our chat shows the candy message
    logsInAgain(peer);
    Application app = RuntimeEnvironment.getApplication();
    SessionHelper.startP2PSession(app, String.valueOf(me.id));
    RecyclerView list = next(app, P2PMessageActivity.class).findViewById(R.id.messageListView);
    waitFor("the candy message", () -> row(list, R.id.message_item_candy, null) != null);
    savePng(list.getRootView(), "chat-candy-received");
  }

  @Test
  public void aBalanceShortOfThePriceIsRefused() {
    pay.account(me).candies = 3;
    sendCandy();
    waitFor("the refusal", () -> "糖果余额不足".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(3, pay.account(me).candies);
  }
}
