/*
 * Template text whose highlighted parts become styled, clickable spans. getAttrSSB first swaps
 * user highlights for memo names from the app provider. It then builds the SpannableStringBuilder
 * from the rewritten txt, attaching a click span chosen by op and a color span to each highlight
 * it finds. The three inner span classes share one fixed color and no underline. Their clicks open
 * a user's detail page or show one of two alias toasts.
 */
package com.netease.nim.uikit.app.model;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.ch.base.BaseConfig;
import com.ch.base.utils.ToastUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.api.NimUIKit;

import java.io.Serializable;
import java.util.ArrayList;

public class SGNotifierMsgAttr implements Serializable {
    public String txt;//文字
    public int op;//1为用户，2为马甲
    public String opv;//op为1或2时为uid
    public ArrayList<SGNotifierMsgAttr> hl;//高亮部分的集合


    /**
     * Mutates this object: txt and each renamed hl item's txt keep the memo name, so a repeat call
     * finds the earlier memo name and rewrites it. Example: txt "Ann invited Bob" with hl {txt
     * "Bob", op 1, opv "u2"} and memo "Bobby" becomes "Ann invited Bobby", and the spans cover 12
     * to 17.
     */
    public SpannableStringBuilder getAttrSSB() {
        if (hl != null) {
            for (SGNotifierMsgAttr hlItem : hl) {
                if (hlItem.op == 1) {
                    String memoName = NimUIKit.getSugarAppProvider().getMemoName(hlItem.opv);
                    // An empty memo leaves both txt and the item's txt unchanged.
                    if (!TextUtils.isEmpty(memoName)) {
                        // Replaces only the first occurrence in txt, the one that gets spans below.
                        int nameStart = txt.indexOf(hlItem.txt);
                        if (nameStart >= 0) {
                            txt = txt.substring(0, nameStart) + memoName + txt.substring(nameStart + hlItem.txt.length());
                        }
                        hlItem.txt = memoName;
                    }
                }
            }
        }

        // Built only after the rewrite so that span offsets index the final text.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(txt);
        if (hl != null) {
            for (SGNotifierMsgAttr hlItem : hl) {
                // Only the first occurrence is styled, so two highlights with the same text share
                // one range. A highlight absent from txt gets no span.
                int textStart = txt.indexOf(hlItem.txt);
                if (textStart >= 0) {
                    if (hlItem.op == 1) {
                        stringBuilder.setSpan(new UserDetailSpan(hlItem.opv), textStart, textStart + hlItem.txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//处理点击
                    } else if (hlItem.op == 2) {
                        // With no uid set, an op 2 highlight gets the color but no click span. Op
                        // values other than 1 and 2 are only colored.
                        if (BaseConfig.uid != null) {
                            if (BaseConfig.uid.equalsIgnoreCase(hlItem.opv)) {//我的马甲
                                stringBuilder.setSpan(new IsMyAliasSpan(), textStart, textStart + hlItem.txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//处理点击
                            } else {
                                stringBuilder.setSpan(new IsAliasSpan(), textStart, textStart + hlItem.txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//处理点击
                            }
                        }
                    }
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#007AFF")), textStart, textStart + hlItem.txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//处理颜色
                }

            }
        }
        return stringBuilder;
    }

    /**
     * Holds the uid from the highlight's opv and opens that user's detail page through the app
     * provider on click.
     */
    class UserDetailSpan extends ClickableSpan {

        private String uid;

        UserDetailSpan(String uid) {
            this.uid = uid;
        }

        /**
         * Overrides ClickableSpan's default link color and underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#007AFF"));
            ds.setUnderlineText(false);    //设置下划线
        }

        @Override
        @Instrumented
        public void onClick(View widget) {
            VdsAgent.onClick(this, widget);
            NimUIKit.getSugarAppProvider().enterUserDetail(widget.getContext(), this.uid);
        }

    }

    /**
     * Clicking shows the toast for an alias that is not the current user's;
     * TeamUserItemVO.aliasToast returns the same text.
     */
    class IsAliasSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#007AFF"));
            ds.setUnderlineText(false);    //设置下划线
        }

        @Override
        @Instrumented
        public void onClick(View widget) {
            VdsAgent.onClick(this, widget);
            ToastUtils.showShort("这是一个马甲");
        }

    }

    /**
     * Counterpart for the current user's own alias, chosen when BaseConfig.uid matches opv
     * ignoring case.
     */
    class IsMyAliasSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#007AFF"));
            ds.setUnderlineText(false);    //设置下划线
        }

        @Override
        @Instrumented
        public void onClick(View widget) {
            VdsAgent.onClick(this, widget);
            ToastUtils.showShort("这是你的马甲");
        }

    }
}
