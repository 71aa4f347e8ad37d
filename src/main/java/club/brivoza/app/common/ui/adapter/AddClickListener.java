/*
 * Reports a tap on the add tile to the GrowingIO agent, then passes it to
 * AlbumAdapter.onAddClicked.
 */
package club.brivoza.app.common.ui.adapter;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class AddClickListener implements View.OnClickListener {
  private final AlbumAdapter adapter;

  AddClickListener(AlbumAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  @Instrumented
  public void onClick(View view) {
    VdsAgent.onClick(this, view);
    adapter.onAddClicked(view);
  }
}
