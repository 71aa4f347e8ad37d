/*
 * Click listener for the clear button in a system-message group popup: it reports the click to the
 * GrowingIO agent, then hands the popup, the pressed row and the clicked view to the fragment's
 * onClearClicked.
 */
package club.brivoza.app.user.ui.fragment;

import android.view.View;

import club.brivoza.app.user.model.entity.SUnReadDetailVO;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zyyoona7.popup.EasyPopup;

final class SysMsgGroupPopupClickListener implements View.OnClickListener {
    private final SysMsgGroupFragmet fragment;
    private final EasyPopup popup;
    private final SUnReadDetailVO vo;

    SysMsgGroupPopupClickListener(SysMsgGroupFragmet fragment, EasyPopup popup, SUnReadDetailVO vo) {
        this.fragment = fragment;
        this.popup = popup;
        this.vo = vo;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        fragment.onClearClicked(popup, vo, v);
    }
}
