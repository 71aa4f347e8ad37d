package club.brivoza.app.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.club.ui.fragment.MyFragment;
import club.brivoza.app.nim.ChatTestBase;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.constant.Extras;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The me tab's 联系客服 opens the chat with the customer service for the user's gender, which shows the
 * service's questions (/api/chat/questions); a question tapped there shows with the service's answer
 * (/api/chat/answer), and one that hands her to a person at the service sends it her details over IM.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomServiceTest extends ChatTestBase {

  @Test
  public void theServiceShowsItsQuestionsAndAnswersTheOnePicked() {
    AuthRoutes.User me = loggedInWithIm("13800000351", "FEMALE");
    MyFragment tab = MeTab.open();
    MeTab.tap(tab.getView().findViewById(R.id.tv_my_service));
    P2PMessageActivity chatScreen = next(tab.getActivity(), P2PMessageActivity.class);
    assertEquals(ConfigRoutes.FEMALE_CLIENT, chatScreen.getIntent().getStringExtra(Extras.EXTRA_ACCOUNT));
    TextView title = chatScreen.findViewById(R.id.message_title);
    waitFor("the service's name", () -> ConfigRoutes.CLIENT_NAME.equals(title.getText().toString()));
    RecyclerView list = chatScreen.findViewById(R.id.messageListView);
    waitFor("the service's questions", () -> questions(list) != null);
    List<String> lines = new ArrayList<>(chat.answers.keySet());
    lines.add(0, chat.questionsTitle);
    assertEquals(String.join("\n", lines), questions(list).getText().toString());

    tapWords(questions(list), "如何设置私聊权限？");
    String answer = chat.answers.get("如何设置私聊权限？").get("answer").getAsString();
    waitFor("its answer", () -> shownTexts(list).contains(answer));
    assertEquals(List.of("如何设置私聊权限？", answer), shownTexts(list).subList(1, 3));
    savePng(chatScreen, "chat-custom-service");

    tapWords(questions(list), "转人工客服");
    waitFor("her details at the service", () -> im.messages().stream().anyMatch(m -> String.valueOf(me.id).equals(str(m, "from"))
        && ConfigRoutes.FEMALE_CLIENT.equals(str(m, "to")) && str(m, "content").startsWith("机型：")));
  }

  /** The service's question list in the chat (its title first), or null before it shows. */
  private static TextView questions(RecyclerView list) {
    shownTexts(list);
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView body = list.getChildAt(i).findViewById(R.id.nim_message_item_text_body);
      if (body != null && body.getText().toString().contains("\n转人工客服")) return body;
    }
    return null;
  }

  /** Taps these words in the text view, as a finger on them. */
  private static void tapWords(TextView view, String words) {
    int at = view.getText().toString().indexOf(words);
    Layout layout = view.getLayout();
    int line = layout.getLineForOffset(at);
    float x = view.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(at) + layout.getPrimaryHorizontal(at + 1)) / 2;
    float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
  }
}
