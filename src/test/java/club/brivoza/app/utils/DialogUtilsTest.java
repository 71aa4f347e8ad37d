package club.brivoza.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import com.ch.base.BaseApplication;
import com.zyyoona7.popup.EasyPopup;
import com.zyyoona7.wheel.WheelView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogUtilsTest {
  private Activity activity;
  private final List<int[]> picked = new ArrayList<>();

  @Before
  public void setUp() {
    BaseApplication.setApplication(RuntimeEnvironment.getApplication());
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @Test
  public void schoolYearRangeReportsUntilNowAsMinusOneAndKeepsEndAfterStart() {
    DialogUtils.showSchoolDatePicker(activity, 2010, -1, (start, end) -> picked.add(new int[] {start, end}));
    Dialog dialog = settle();
    dialog.findViewById(R.id.btnRight).performClick();
    assertEquals(2010, picked.get(0)[0]);
    assertEquals(-1, picked.get(0)[1]);
    assertFalse(dialog.isShowing());

    DialogUtils.showSchoolDatePicker(activity, 2000, 2005, (start, end) -> picked.add(new int[] {start, end}));
    Dialog second = settle();
    WheelView<String> startWheel = second.findViewById(R.id.ywv_start_year);
    startWheel.setSelectedItemPosition(2012 - 1900);
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    second.findViewById(R.id.btnRight).performClick();
    assertEquals(2012, picked.get(1)[0]);
    assertEquals(2012, picked.get(1)[1]);
  }

  @Test
  public void popupListRowsScrolledIntoViewLoseTheSelectedStyle() {
    ArrayList<String> items = new ArrayList<>();
    for (int i = 0; i < 100; i++) {
      items.add("item " + i);
    }
    EasyPopup pop = DialogUtils.showPopupList(activity, activity.findViewById(android.R.id.content), items, "item 0", text -> {});
    settle();
    RecyclerView list = pop.getContentView().findViewById(R.id.rv_pop_select_content);
    for (int step = 0; step < 40; step++) {
      list.scrollBy(0, 40);
      settle();
    }
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView row = list.getChildAt(i).findViewById(R.id.tv_pop_select_text);
      assertEquals(row.getText().toString(), 0xFF333333, row.getCurrentTextColor());
    }
  }

  private Dialog settle() {
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    return ShadowDialog.getLatestDialog();
  }
}
