/*
 * Forwards a click on a praiser's avatar to the adapter, which reports it to its
 * MomentActionListener with the row's position, the praiser and the moment. bindPraiseIcons sets
 * one on each praiser avatar but not on the leading like icon.
 */
package club.brivoza.app.moment.ui.adapter;

import android.view.View;

import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.moment.model.entity.UserBrief;

import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class PraiseIconClickListener implements View.OnClickListener {

  private final MomentListAdapter adapter;
  /**
   * The holder is kept rather than a position, so the adapter reads the row's position when the
   * click happens instead of when the avatar was bound.
   */
  private final BaseViewHolder holder;
  private final UserBrief user;
  private final SMomentItemVO vo;

  PraiseIconClickListener(MomentListAdapter adapter, BaseViewHolder holder,
                          UserBrief user, SMomentItemVO vo) {
    this.adapter = adapter;
    this.holder = holder;
    this.user = user;
    this.vo = vo;
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    // The click is reported to GrowingIO before it is handed to the adapter.
    VdsAgent.onClick(this, v);
    adapter.onPraiseIconClick(this.holder, this.user, this.vo, v);
  }
}
