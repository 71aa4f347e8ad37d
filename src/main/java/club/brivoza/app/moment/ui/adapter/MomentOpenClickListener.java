/*
 * Opens a moment's detail screen when the view it is set on is clicked; bindPraiseIcons puts it on
 * the "+N" overflow avatar.
 */
package club.brivoza.app.moment.ui.adapter;

import android.content.Context;
import android.view.View;

import club.brivoza.app.moment.model.entity.SMomentItemVO;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class MomentOpenClickListener implements View.OnClickListener {
  private final Context context;
  private final SMomentItemVO vo;

  /**
   * The context must be an Activity, because openMomentDetail casts it to one.
   */
  MomentOpenClickListener(Context context, SMomentItemVO vo) {
    this.context = context;
    this.vo = vo;
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    // The click is reported to GrowingIO before the detail screen is opened.
    VdsAgent.onClick(this, v);
    MomentListAdapter.openMomentDetail(context, vo, v);
  }
}
