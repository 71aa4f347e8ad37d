package club.brivoza.app.usercenter.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.usercenter.model.entity.EnumLevelTableType;
import club.brivoza.app.usercenter.model.entity.LevelPurviewEntity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MySweetAdapterTest {
  private RecyclerView list;
  private MySweetAdapter adapter;

  @Before
  public void setUp() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    list = new RecyclerView(activity);
    list.setLayoutManager(new LinearLayoutManager(activity));
    activity.setContentView(list);
    adapter = new MySweetAdapter();
    adapter.bindToRecyclerView(list);
  }

  private static List<LevelPurviewEntity> page(String... titles) {
    List<LevelPurviewEntity> items = new ArrayList<>();
    for (String title : titles) {
      items.add(new LevelPurviewEntity(EnumLevelTableType.FIRST_COLUMNS, title, null));
    }
    return items;
  }

  private void layout() {
    ShadowLooper.idleMainLooper();
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 2000);
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void bindsRowsReportsClicksAndLoadsMorePages() {
    List<Integer> clicked = new ArrayList<>();
    int[] loads = {0};
    adapter.setOnItemClickListener((a, view, position) -> clicked.add(position));
    adapter.setOnLoadMoreListener(() -> loads[0]++, list);
    List<LevelPurviewEntity> first = page("糖果", "甜度");
    first.add(new LevelPurviewEntity(EnumLevelTableType.FIRST_ROW, "LV1", ""));
    adapter.setNewData(first);
    layout();

    // three rows plus the load-more row
    assertEquals(4, list.getChildCount());
    TextView column = list.getChildAt(1).findViewById(R.id.tv_my_sweet_first_cloumns);
    assertEquals("甜度", column.getText().toString());
    assertEquals(View.VISIBLE, column.getVisibility());
    assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.ll_my_sweet_first_row).getVisibility());
    assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.tv_my_sweet_first_row_value).getVisibility());

    list.getChildAt(1).performClick();
    assertEquals(List.of(1), clicked);

    // binding the load-more row asked for the next page
    assertEquals(1, loads[0]);
    assertTrue(adapter.isLoading());
    adapter.addData(page("亲密"));
    adapter.loadMoreComplete();
    layout();
    assertEquals("亲密", ((TextView) list.getChildAt(3).findViewById(R.id.tv_my_sweet_first_cloumns)).getText().toString());
    // the list still fits on screen, so the footer asks for the next page at once
    assertEquals(2, loads[0]);
    assertTrue(adapter.isLoading());

    // no more pages: the footer shows its end view and asks no more
    adapter.loadMoreEnd();
    layout();
    assertFalse(adapter.isLoading());
    View footer = list.getChildAt(4);
    assertEquals(View.VISIBLE, footer.findViewById(com.chad.library.R.id.load_more_load_end_view).getVisibility());
    assertEquals(View.GONE, footer.findViewById(com.chad.library.R.id.load_more_loading_view).getVisibility());
    assertEquals(2, loads[0]);
  }
}
