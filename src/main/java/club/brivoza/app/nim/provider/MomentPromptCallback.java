/*
 * Fills a prompt bar in a one-to-one chat from a BaseUserVO response. Too few album photos prompts
 * an upload; otherwise too few or stale moments prompts a post. The chosen prompt sets the bar's
 * texts, logs a show event and attaches OpenClubClickListener or PublishMomentClickListener. Those
 * listeners call back into the static open methods here, using the anchor view's context to start
 * the next screen.
 */
package club.brivoza.app.nim.provider;

import club.brivoza.app.common.EventConstants;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.club.ClubHost;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.DateUtils;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.growingio.android.sdk.autoburry.VdsAgent;

class MomentPromptCallback extends ApiCallback {
    final NimSugarAppProvider provider;
    final View anchor;
    final View container;
    final TextView titleText;
    final TextView actionText;

    MomentPromptCallback(
            NimSugarAppProvider provider,
            View container,
            TextView titleText,
            TextView actionText, View anchor) {
        this.provider = provider;
        this.container = container;
        this.titleText = titleText;
        this.actionText = actionText;
        this.anchor = anchor;
    }

    @Override
    public void onSuccess(Object data) {
        applyUserInfo((BaseUserVO) data);
    }

    @Override
    public void onFailed(APIStatus sacError) {
        super.onFailed(sacError);
    }

    /**
     * Rules in order: null or at most 2 pics shows the photo prompt. Otherwise, with at most 2
     * open moments and either no last moment (time 0) or one more than 7 days ago, the moment
     * prompt is shown. Example: 5 pics, 1 moment, last posted 10 days ago gives the moment prompt,
     * while 2 pics always gives the photo prompt. In every other case, and for a null result, the
     * container is left as it was.
     */
    public void applyUserInfo(BaseUserVO result) {
        if (result != null) {
            if (result.pics == null || result.pics.size() <= 2) {
                // 提示多补充照片
                container.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(container, View.VISIBLE);
                GrowingTracker.newEventBuilder(EventConstants.P2P_PHOTO_TIP_SHOW).track2();
                titleText.setText("多补充一些相册照片，可以提高Ta对你的兴趣和回复机会哦~");
                actionText.setText("立即上传照片");
                container.setOnClickListener(new OpenClubClickListener(anchor));
            } else {
                if (result.openMomentCount <= 2) {
                    // 提示发布显摆
                    if (result.lastMomentTime == 0 || DateUtils
                            .daysBetween(result.lastMomentTime, System.currentTimeMillis()) > 7) {
                        container.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(container, View.VISIBLE);
                        GrowingTracker.newEventBuilder(EventConstants.P2P_MOMENT_TIP_SHOW).track2();
                        titleText.setText("在显摆分享你的近况，会让Ta对你更有安全感哦~");
                        actionText.setText("点击发布显摆");
                        container.setOnClickListener(new PublishMomentClickListener(anchor));
                    }
                }
            }
        }
    }

    /**
     * Logs the photo-tip click event, then opens photo upload with the anchor's context.
     */
    static final void openClubPage(View anchor, View clickedView) {
        GrowingTracker.newEventBuilder(EventConstants.P2P_PHOTO_TIP_CLICK).track2();
        ClubHost.currentFlow().openPhotoUpload(anchor.getContext());
    }

    static final void openMomentPublish(View anchor, View clickedView) {
        GrowingTracker.newEventBuilder(EventConstants.P2P_MOMENT_TIP_CLICK).track2();
        // Publishing starts from the moments tab of the main screen.
        ClubHost.currentFlow().openMomentUpload(anchor.getContext());
    }

    /**
     * Fills the tip bar from a tip banner instead of the user's own info.
     */
    public abstract static class Stub extends ApiCallback<STabLinkConfig> {
        @Override
        public void onSuccess(STabLinkConfig data) {
            setBanner(data);
        }

        /**
         * Subclasses receive the response data here; onSuccess passes it straight through.
         */
        public abstract void setBanner(STabLinkConfig tbc);
    }
}
