package club.brivoza.app.moment;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import club.brivoza.app.testing.TestApp;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;

/** What a person at the phone does: find a text on the screen, tap it. */
final class Screens {
  private Screens() {}

  /** The shown views under root whose text contains text. */
  static List<TextView> texts(View root, String text) {
    List<TextView> found = new ArrayList<>();
    collect(root, text, found);
    return found;
  }

  private static void collect(View v, String text, List<TextView> found) {
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().toString().contains(text))
      found.add((TextView) v);
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
  }

  /** How many shown fields under root ask for hint while empty. */
  static int hints(View v, String hint) {
    if (v.getVisibility() != View.VISIBLE) return 0;
    int n = v instanceof TextView && ((TextView) v).getHint() != null && hint.contentEquals(((TextView) v).getHint()) ? 1 : 0;
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += hints(((ViewGroup) v).getChildAt(i), hint);
    return n;
  }

  /** Where v's top is on the screen. */
  static int top(View v) {
    int[] at = new int[2];
    v.getLocationOnScreen(at);
    return at[1];
  }

  static boolean shows(View root, String text) {
    return !texts(root, text).isEmpty();
  }

  /** Taps the text: the view that shows it, or the nearest one around it that takes taps. */
  static void tap(View root, String text) {
    List<TextView> hits = texts(root, text);
    hits.sort((a, b) -> Boolean.compare(!a.getText().toString().equals(text), !b.getText().toString().equals(text)));
    if (hits.isEmpty()) throw new AssertionError("no \"" + text + "\" on the screen");
    View v = hits.get(0);
    while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
    TestApp.tap(v);
  }

  /** The row (a direct child of list) that shows text. */
  static View row(ViewGroup list, String text) {
    for (int i = 0; i < list.getChildCount(); i++)
      if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
    return null;
  }

  static View dialog() {
    Dialog d = ShadowDialog.getLatestDialog();
    return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
  }
}
