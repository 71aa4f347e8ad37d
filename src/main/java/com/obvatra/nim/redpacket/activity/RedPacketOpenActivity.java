/*
 * Shows an unopened red packet from an SRedPacketVO extra and lets the user open it through the
 * NIM controller. initData fills the sender's avatar and name, then the state string chooses the
 * layout. "available" shows the open button and hides the tips, while "expired" and "finished"
 * swap the background, hide the button and show a fixed tip. Tapping open shows progress and posts
 * the packet id. On success it notifies the static callback or shows a toast, then finishes; on
 * failure it hides progress and toasts the returned message.
 */
package com.obvatra.nim.redpacket.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.ui.activity.BaseActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.obvatra.nim.R;
import com.obvatra.nim.app.NimCreator;
import com.obvatra.nim.app.model.entity.SRedPacketVO;
import com.obvatra.nim.app.model.result.RedPacketResult;
import com.obvatra.nim.redpacket.RedPacketOpenCallback;
import com.obvatra.nim.redpacket.view.CenterImageSpan;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class RedPacketOpenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so a caller sets it before starting this screen; onDestroy sets it back to null.
     */
    public static RedPacketOpenCallback callback;
    public static final String EXTRA_DATA = "extra_data";

    SRedPacketVO mSRedPacketVO;
    /**
     * Background view whose resource is swapped in the expired and finished states.
     */
    private View bg_redopen;

    @Override
    protected int provideLayoutResId() {
        return R.layout.mp_activity_redpacket_open;
    }

    @Override
    protected void initView(Bundle bundle) {
        bg_redopen = mRootView.findViewById(R.id.bg_redopen);
    }

    @Override
    protected void initListener() {

        mRootView.findViewById(R.id.btn_close).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_redpacket_open).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        mSRedPacketVO = (SRedPacketVO) getIntent().getExtras().getSerializable(EXTRA_DATA);

        if (mSRedPacketVO != null) {
            if (mSRedPacketVO.sender != null) {
                HeadImageView iv_showicon = mRootView.findViewById(R.id.iv_user_avatar);
                // An alias sender uses its own show icon; any other sender loads the buddy avatar
                // by user id.
                if(mSRedPacketVO.sender.isAlias()) {
                    iv_showicon.loadAvatar(mSRedPacketVO.sender.getShowIcon());
                }else {
                    iv_showicon.loadBuddyAvatar(mSRedPacketVO.sender.userId);
                }
                // Same alias marker as the detail screen but with no prefix text. Example: alias
                // "Ann" puts the dot at index 3 and the image span over [3, 4).
                int realcount = -1;
                SpannableStringBuilder spanFrom = new SpannableStringBuilder();
                if (mSRedPacketVO.sender.isAlias()) {
                    spanFrom.append(mSRedPacketVO.sender.getShowName());
                    realcount = spanFrom.length();
                    spanFrom.append(".");
                } else {
                    spanFrom.append(NimCreator.getNimController().getUserShowName(mSRedPacketVO.sender.userId, mSRedPacketVO.sender.getShowName()));
                }
                if (realcount >= 0) {
                    spanFrom.setSpan(new CenterImageSpan(getActivity(), R.drawable.ic_fakeid), realcount, realcount + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                TextView tv_nickname = mRootView.findViewById(R.id.iv_user_nickname);
                tv_nickname.setText(spanFrom);
            }

            ((TextView) mRootView.findViewById(R.id.tv_redpacket_title)).setText("“ " + mSRedPacketVO.title + " ”");
            // A state other than these three cases leaves the button and tips as the layout
            // defines them.
            switch (mSRedPacketVO.state) {
                case "available": {
                    View openButton = mRootView.findViewById(R.id.btn_redpacket_open);
                    openButton.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(openButton, View.VISIBLE);
                    View tipsView = mRootView.findViewById(R.id.tv_redpacket_tips);
                    tipsView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(tipsView, View.GONE);
                    break;
                }
                case "expired": {
                    // Expired and finished differ only in the tip text; both use the same opened
                    // background.
                    bg_redopen.setBackgroundResource(R.drawable.mp_bg_luckybag_open);
                    View openButton = mRootView.findViewById(R.id.btn_redpacket_open);
                    openButton.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(openButton, View.GONE);
                    View tipsView = mRootView.findViewById(R.id.tv_redpacket_tips);
                    tipsView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(tipsView, View.VISIBLE);
                    ((TextView) mRootView.findViewById(R.id.tv_redpacket_tips)).setText("因24小时内未被领取，这个红包已过期");
                    break;
                }
                case "finished": {
                    bg_redopen.setBackgroundResource(R.drawable.mp_bg_luckybag_open);
                    View openButton = mRootView.findViewById(R.id.btn_redpacket_open);
                    openButton.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(openButton, View.GONE);
                    View tipsView = mRootView.findViewById(R.id.tv_redpacket_tips);
                    tipsView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(tipsView, View.VISIBLE);
                    ((TextView) mRootView.findViewById(R.id.tv_redpacket_tips)).setText("红包已被领取");
                    break;
                }
            }
        }
    }

    @Instrumented
    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.btn_close) {
            finish();
        } else if (view.getId() == R.id.btn_redpacket_open) {
            showProgress();
            // Posts the id of the packet loaded in initData.
            NimCreator.getNimController().postRedpacketOpen(mSRedPacketVO.id, new ApiCallback<RedPacketResult>() {
                @Override
                public void onSuccess(RedPacketResult data) {
                    // Both branches hide progress and finish. With a callback set, it runs before
                    // finish and the "已领取" toast is skipped.
                    if (callback != null) {
                        callback.onRedPacketOpen();
                        hideProgress();
                        finish();
                    } else {
                        hideProgress();
                        ToastUtils.showShort("已领取");
                        finish();
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    // On failure the screen stays open with the button still shown, so the user
                    // can tap open again.
                    hideProgress();
                    ToastUtils.showShort(status.getMessage());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static so a later launch does not fire a callback left over from this
        // one.
        callback = null;
    }
}
