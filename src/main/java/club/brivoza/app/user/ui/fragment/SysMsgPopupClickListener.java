/*
 * Click listener for a popup's delete button in SysMsgFragment: it reports the click to the
 * GrowingIO agent, then passes the popup, the message item it was built with and the clicked view
 * to the fragment's onPopupDeleteClick.
 */
package club.brivoza.app.user.ui.fragment;

import android.view.View;

import club.brivoza.app.user.model.entity.SMessageItemVO;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zyyoona7.popup.EasyPopup;

final class SysMsgPopupClickListener implements View.OnClickListener {
    private final SysMsgFragment fragment;
    private final EasyPopup popup;
    private final SMessageItemVO message;

    SysMsgPopupClickListener(SysMsgFragment fragment, EasyPopup popup, SMessageItemVO message) {
        this.fragment = fragment;
        this.popup = popup;
        this.message = message;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        fragment.onPopupDeleteClick(popup, message, v);
    }
}
