/*
 * Shows a red packet's details from an SRedPacketVO passed as a serializable extra. When the
 * current user owns the packet, the header shows the recipient; otherwise it shows the sender. The
 * header is skipped when that party is null. The name line is a spannable string: an alias name
 * gets a trailing dot covered by an ic_fakeid image span, and a non-alias name is resolved through
 * the NIM controller. The title, amount, state text and tips come from the value object, and the
 * back button finishes the screen.
 */
package com.obvatra.nim.redpacket.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.ch.chui.ui.activity.BaseActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.immersionbar.ImmersionBar;
import com.obvatra.nim.R;
import com.obvatra.nim.app.NimCreator;
import com.obvatra.nim.app.model.entity.SRedPacketVO;
import com.obvatra.nim.redpacket.view.CenterImageSpan;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class RedPacketDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Intent extras key for the serializable SRedPacketVO read in initData.
     */
    public static final String EXTRA_DATA = "extra_data";

    SRedPacketVO mSRedPacketVO;

    @Override
    protected int provideLayoutResId() {
        return R.layout.mp_activity_redpacket_detail;
    }

    @Override
    protected void initView(Bundle bundle) {
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        mSRedPacketVO = (SRedPacketVO) getIntent().getExtras().getSerializable(EXTRA_DATA);

        // A null value under EXTRA_DATA leaves every view at its layout default.
        if (mSRedPacketVO != null) {
            if (mSRedPacketVO.owner) {
                // 自己发的
                if (mSRedPacketVO.toUser != null) {//有接收者的
                    HeadImageView iv_showicon = mRootView.findViewById(R.id.iv_user_avatar);
                    iv_showicon.loadAvatar(mSRedPacketVO.toUser.getShowIcon());

                    // realcount stays -1 unless the name is an alias, in which case it holds the
                    // index of the appended dot. Example: "给" plus alias "Ann" has length 4, so
                    // the dot sits at index 4 and the image span covers [4, 5).
                    int realcount = -1;
                    SpannableStringBuilder spanFrom = new SpannableStringBuilder();
                    spanFrom.append("给");
                    if (mSRedPacketVO.toUser.isAlias()) {
                        spanFrom.append(mSRedPacketVO.toUser.getShowName());
                        realcount = spanFrom.length();
                        spanFrom.append(".");
                    } else {
                        // For a non-alias name the controller returns the text from the user id,
                        // with getShowName given as its second argument, and no image span is
                        // added.
                        spanFrom.append(NimCreator.getNimController().getUserShowName(mSRedPacketVO.toUser.userId, mSRedPacketVO.toUser.getShowName()));
                    }
                    spanFrom.append("的红包");
                    // The span is added only in the alias case, after "的红包" has been appended, so
                    // the offsets still point at the dot.
                    if (realcount >= 0) {
                        spanFrom.setSpan(new CenterImageSpan(getActivity(), R.drawable.ic_fakeid), realcount, realcount + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    TextView tv_nickname = mRootView.findViewById(R.id.iv_user_nickname);
                    tv_nickname.setText(spanFrom);
                }

            } else {
                // 别人发的
                if (mSRedPacketVO.sender != null) {
                    HeadImageView iv_showicon = mRootView.findViewById(R.id.iv_user_avatar);
                    iv_showicon.loadAvatar(mSRedPacketVO.sender.getShowIcon());

                    int realcount = -1;
                    SpannableStringBuilder spanFrom = new SpannableStringBuilder();
                    spanFrom.append("来自");
                    if (mSRedPacketVO.sender.isAlias()) {
                        spanFrom.append(mSRedPacketVO.sender.getShowName());
                        realcount = spanFrom.length();
                        spanFrom.append(".");
                    } else {
                        spanFrom.append(NimCreator.getNimController().getUserShowName(mSRedPacketVO.sender.userId, mSRedPacketVO.sender.getShowName()));
                    }
                    spanFrom.append("的红包");
                    if (realcount >= 0) {
                        spanFrom.setSpan(new CenterImageSpan(getActivity(), R.drawable.ic_fakeid), realcount, realcount + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    TextView tv_nickname = mRootView.findViewById(R.id.iv_user_nickname);
                    tv_nickname.setText(spanFrom);
                }
            }

            ((TextView) mRootView.findViewById(R.id.tv_redpacket_title)).setText("“ " + mSRedPacketVO.title + " ”");
            ((TextView) mRootView.findViewById(R.id.tv_redpacket_price_show)).setText("￥" + mSRedPacketVO.getMoney());

            ((TextView) mRootView.findViewById(R.id.tv_redpacket_state)).setText(mSRedPacketVO.getDetailStateString());
            ((TextView) mRootView.findViewById(R.id.tv_redpacket_tips)).setText(mSRedPacketVO.getDetailStateTips());
        }
    }

    @Instrumented
    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void initImmersionBar() {
        // Ties the immersion status bar to the immersion_status_bar_view placeholder in this
        // layout.
        ImmersionBar.with(getActivity()).statusBarView(R.id.immersion_status_bar_view).init();
    }
}
