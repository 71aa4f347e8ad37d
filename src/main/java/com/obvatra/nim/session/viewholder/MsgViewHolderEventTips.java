/*
 * Shows a tip line for an EventTipsAttachment and hides it when the tip came from the current user
 * or its event is null. For the "report" event the text invites the user to report, with a
 * clickable action; any other event asks the user to upgrade. The clickable span starts either an
 * update check or a confirmation dialog. The reported flag, reset on each bind, stops a second
 * report from the message currently bound.
 */
package com.obvatra.nim.session.viewholder;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.ch.base.BaseConfig;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.obvatra.nim.R;
import com.obvatra.nim.session.extension.EventTipsAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import io.reactivex.functions.Consumer;

public class MsgViewHolderEventTips extends MsgViewHolderTip {

    /**
     * Kept as a field so the click handler reads the event of the message currently bound.
     */
    EventTipsAttachment tipsAttachment;

    /**
     * The flag is per holder and cleared on every bind, so it only blocks repeat reports while
     * this holder shows the same message.
     */
    private boolean reported = false;

    public MsgViewHolderEventTips(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void bindContentView() {
        reported = false;
        if (message.getAttachment() instanceof EventTipsAttachment) {
            tipsAttachment = (EventTipsAttachment) message.getAttachment();
            // Without an attachment or a known current uid the row is hidden, since the sender
            // cannot be compared.
            if (tipsAttachment != null && BaseConfig.uid != null) {
                // 自己发出的提示不显示
                if (tipsAttachment.from != null && BaseConfig.uid.equals(tipsAttachment.from)) {
                    msgItemRoot.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(msgItemRoot, View.GONE);
                } else {
                    setNotificationTextView(tipsAttachment.event);
                }
            } else {
                msgItemRoot.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(msgItemRoot, View.GONE);
            }
        }
    }


    @Override
    protected void setReadReceipt() {
        // Tip rows never show a read receipt.
        readReceiptTextView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(readReceiptTextView, View.GONE);
    }

    void setNotificationTextView(String event) {
        if (event == null) {
            msgItemRoot.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(msgItemRoot, View.GONE);
        } else {
            msgItemRoot.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(msgItemRoot, View.VISIBLE);

            // Example: the event "report" gives a prompt asking whether the user is being harassed
            // plus the action "one-tap report"; any other value, such as "unknow", gives an
            // upgrade notice plus "upgrade now".
            String content = "";
            if (event != null && event.equals("report")) {
                content = "受到骚扰了吗？";
            } else {
                content = "请升级App后查阅！";
            }

            String actionText = "";
            if (event != null && event.equals("report")) {
                actionText = "一键举报";
            } else {
                actionText = "立即升级";
            }
            String result = content + actionText;

            SpannableStringBuilder sb = new SpannableStringBuilder(result);
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Removes the default link underline; the color comes from the separate
                    // ForegroundColorSpan.
                    ds.setUnderlineText(false);
                }

                @Override
                @Instrumented
                public void onClick(View widget) {
                    VdsAgent.onClick(this, widget);
                    // The switch uses the attachment's event and not the displayed text; only
                    // "unknow" and "report" have a tap action.
                    switch (tipsAttachment.event) {
                        case "unknow":
                            NimUIKit.getSugarAppProvider().checkUpdate(context);
                            break;
                        case "report":
                            if (reported) {
                                ToastUtils.showShort("已经举报过了");
                            } else {
                                DialogUtils.showConfirmDialog(context, "是否举报这个用户？", null,
                                        "确定", "取消", new Consumer<EnumConfirmDialogButton>() {
                                    @Override
                                    public void accept(EnumConfirmDialogButton button) throws Exception {
                                        // reported is set only after the user confirms and before
                                        // reportIMUser runs; context must be an Activity for the
                                        // cast to work.
                                        if (button == EnumConfirmDialogButton.MIDDLE) {
                                            reported = true;
                                            NimUIKit.getSugarAppProvider().reportIMUser((Activity) context, MsgViewHolderEventTips.this.message);
                                        }
                                    }
                                });
                            }
                            break;
                    }
                }
            };


            // Both spans begin at content.length(), so only the action text is clickable and
            // colored; with the 7-character report prompt and the 4-character action they cover
            // indices 7 to 11.
            sb.setSpan(clickableSpan, content.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan buttonSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_green_007AFF));
            sb.setSpan(buttonSpan, content.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            notificationTextView.setText(sb);
            // LinkMovementMethod is what lets the TextView pass taps to the ClickableSpan.
            notificationTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

}
