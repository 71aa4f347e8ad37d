/*
 * Reports a tap on a normal album image to the GrowingIO agent, then passes it to
 * AlbumAdapter.onItemClicked with the holder and the position captured at bind time.
 */
package club.brivoza.app.common.ui.adapter;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class ItemClickListener implements View.OnClickListener {
  private final AlbumAdapter adapter;

  private final AlbumAdapter.ImageViewHolder holder;

  private final int position;

  ItemClickListener(AlbumAdapter adapter, AlbumAdapter.ImageViewHolder holder, int position) {
    this.adapter = adapter;
    this.holder = holder;
    this.position = position;
  }

  @Override
  @Instrumented
  public void onClick(View view) {
    VdsAgent.onClick(this, view);
    adapter.onItemClicked(holder, position, view);
  }
}
