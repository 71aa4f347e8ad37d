package com.ch.chui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.ch.chui.R;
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
public class DialogUtilsTest {
  private Activity activity;
  private final List<EnumConfirmDialogButton> pressed = new ArrayList<>();

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @Test
  public void twoButtonConfirmReportsTheButtonThatWasPressed() {
    Dialog dialog = DialogUtils.showConfirmDialog(activity, "提示", "抱歉，你的糖果数量不足", "充值糖果", "取消", pressed::add);
    assertTrue(dialog.isShowing());
    assertEquals("提示", text(dialog, R.id.custom_dialog_title_tv));
    assertEquals("抱歉，你的糖果数量不足", text(dialog, R.id.dialog_simple_text_tv));
    Button middle = dialog.findViewById(R.id.custom_dialog_btns_mid_bt);
    assertEquals("充值糖果", middle.getText().toString());
    middle.performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(List.of(EnumConfirmDialogButton.MIDDLE), pressed);
    assertFalse(dialog.isShowing());

    Dialog second = DialogUtils.showConfirmDialog(activity, "你的账号已注销", "取消", "我想激活", pressed::add);
    Button right = second.findViewById(R.id.custom_dialog_btns_right_bt);
    assertEquals("我想激活", right.getText().toString());
    right.performClick();
    assertEquals(EnumConfirmDialogButton.RIGHT, pressed.get(1));
    assertFalse(second.isShowing());
  }

  @Test
  public void singleButtonSitsRightAndCancelReportsOnCancel() {
    Dialog dialog = DialogUtils.showConfirmDialog(activity, "支付密码错误，请重试", "重新设置", pressed::add);
    assertEquals(View.GONE, dialog.findViewById(R.id.custom_dialog_btns_mid_layout).getVisibility());
    assertEquals(View.VISIBLE, dialog.findViewById(R.id.custom_dialog_btns_right_layout).getVisibility());
    dialog.cancel();
    ShadowLooper.idleMainLooper();
    assertEquals(List.of(EnumConfirmDialogButton.ONCANCEL), pressed);
  }

  private static String text(Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }
}
