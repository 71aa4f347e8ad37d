package com.ch.chui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.ch.base.BaseApplication;
import com.ch.chui.R;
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
public class AppSupportSelectTest {
  private Activity activity;
  private ArrayAdapter<String> adapter;
  private final List<String> picked = new ArrayList<>();
  private int cancels;

  @Before
  public void setUp() {
    // what the app's start does (AppApplicationLike) before any screen opens
    BaseApplication.setApplication(RuntimeEnvironment.getApplication());
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    adapter = new ArrayAdapter<>(activity, R.layout.popup_select_window_listitem__sdk, List.of("单身", "恋爱中", "已婚"));
    AppSupport.getSupport().showSelect(activity, "情感状态", adapter,
        (parent, view, position, id) -> picked.add((String) parent.getItemAtPosition(position)),
        dialog -> cancels++);
  }

  @Test
  public void selectListReturnsThePickedItemAndCloses() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("情感状态", ((TextView) dialog.findViewById(R.id.popup_select_window_title)).getText().toString());
    ListView list = dialog.findViewById(R.id.popup_select_window__sdk_lv);
    assertEquals(3, list.getAdapter().getCount());

    list.performItemClick(adapter.getView(1, null, list), 1, 1);
    ShadowLooper.idleMainLooper();
    assertEquals(List.of("恋爱中"), picked);
    assertFalse(dialog.isShowing());
    assertEquals(0, cancels);
  }

  @Test
  public void cancellingPicksNothing() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.cancel();
    ShadowLooper.idleMainLooper();
    assertEquals(1, cancels);
    assertTrue(picked.isEmpty());
    assertFalse(dialog.isShowing());
  }
}
