/*
 * Displays a centred share card for either a shared moment (ShareMomentAttachment) or a shared
 * love-point view (LovePointAttachment), with a label naming the sharer and a content line holding
 * the title. For moments, the sharer's name comes from the vest group, the sg_from remote
 * extension or UserInfoHelper, depending on whether the sender is the current uid and on the
 * session type. The moment title is shortened while keeping its media tag. Tapping opens the
 * moment detail or the sharer's love page, and long presses are consumed without action.
 */
package com.obvatra.nim.session.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ch.base.BaseConfig;
import com.ch.base.utils.AppUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.obvatra.nim.R;
import com.obvatra.nim.session.extension.LovePointAttachment;
import com.obvatra.nim.session.extension.ShareMomentAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;

public class MsgViewHolderShareMoment extends MsgViewHolderBase {
    /**
     * Character budget for the shortened moment title, not counting the bracketed prefix or the
     * trailing media tag.
     */
    private static int MAX_TEXT = 40;
    protected TextView message_item_share_content, message_item_notification_label;

    public MsgViewHolderShareMoment(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_share_moment;
    }

    @Override
    protected void inflateContentView() {
        message_item_share_content = (TextView) view.findViewById(R.id.message_item_share_content);
        message_item_notification_label = (TextView) view.findViewById(R.id.message_item_notification_label);
    }

    @Override
    protected void bindContentView() {
        // 60dp of horizontal padding on each side is applied on every bind, narrowing the card
        // within the row.
        findViewById(R.id.message_item_body).setPadding(AppUtils.dipToPx(60.0F), 0, AppUtils.dipToPx(60.0F), 0);
        if (message.getAttachment() instanceof ShareMomentAttachment) {
            ShareMomentAttachment attachment = (ShareMomentAttachment) message.getAttachment();
            // Items whose from field is "vest" get a fixed source label with no sharer name.
            if ("vest".equals(attachment.from)) {
                message_item_notification_label.setText("来自显摆");
            } else {
                String nickName = "";

                // BaseConfig.uid is compared as a string, ignoring case, to tell whether the
                // current user is the sharer.
                if (attachment.senderId.equalsIgnoreCase(String.valueOf(BaseConfig.uid))) {
                    nickName = UserInfoHelper.getUserDisplayName(attachment.senderId);
                    // For the current user in a team, a vest-group name overrides the display
                    // name. If the team is not in the vest list, an alias in sg_from wins over
                    // teamNick, and either one overrides the display name.
                    if (message.getSessionType() == SessionTypeEnum.Team) {
                        if (NimUIKit.getSugarAppProvider().isInVestList(message.getSessionId())) {
                            GroupItemVO vestItem = NimUIKit.getSugarAppProvider().getVestInfo(message.getSessionId());
                            if (vestItem != null && vestItem.getThisUser(attachment.senderId) != null) {
                                nickName = vestItem.getThisUser(attachment.senderId).getShowName();
                            }
                        } else if (message.getRemoteExtension() != null && message.getRemoteExtension().containsKey("sg_from")
                                && message.getRemoteExtension().get("sg_from") instanceof Map) {
                            Map<String, Object> sg_from = (Map<String, Object>) message.getRemoteExtension().get("sg_from");
                            if (sg_from.containsKey("alias")) {
                                nickName = sg_from.get("alias").toString();
                            } else if (sg_from.containsKey("teamNick")) {
                                nickName = sg_from.get("teamNick").toString();
                            }
                        }
                    }
                } else if (message.getSessionType() == SessionTypeEnum.Team) {
                    if (NimUIKit.getSugarAppProvider().isInVestList(message.getSessionId())) {
                        GroupItemVO vestItem = NimUIKit.getSugarAppProvider().getVestInfo(message.getSessionId());
                        if (vestItem != null && vestItem.getThisUser(attachment.senderId) != null) {
                            nickName = vestItem.getThisUser(attachment.senderId).getShowName();
                        }
                    } else if (message.getRemoteExtension() != null && message.getRemoteExtension().containsKey("sg_from")
                            && message.getRemoteExtension().get("sg_from") instanceof Map) {
                        Map<String, Object> sg_from = (Map<String, Object>) message.getRemoteExtension().get("sg_from");
                        if (sg_from.containsKey("alias")) {
                            nickName = sg_from.get("alias").toString();
                        }
                    }
                } else {
                    // Outside team sessions the name is UserInfoHelper's title name for the
                    // session type.
                    nickName = UserInfoHelper.getUserTitleName(attachment.senderId, message.getSessionType());
                }

                message_item_notification_label.setText(nickName + "分享显摆");
            }

            // The first matching tag is kept, checked in the order image, voice, video; endTag
            // stays empty when none matches.
            String endTag = "";
            if (attachment.title != null) {
                if (attachment.title.contains("(图片)")) {
                    endTag = "(图片)";
                } else if (attachment.title.contains("(语音)")) {
                    endTag = "(语音)";
                } else if (attachment.title.contains("(视频)")) {
                    endTag = "(视频)";
                }
            }
            // title may be null; length() is only called on it when it is set.
            String text = attachment.title;
            // With "[显摆]" being 4 characters and no tag, titles longer than 44 are cut, so a
            // 50-character title becomes its first 44 characters plus "...". With a 4-character
            // tag the threshold is 48 but the cut stays at 44, so a 60-character title becomes 44
            // characters, "..." and the tag.
            if (attachment.title != null && attachment.title.length() > MAX_TEXT + endTag.length() + "[显摆]".length()) {
                text = attachment.title.substring(0, MAX_TEXT + "[显摆]".length()) + "..." + endTag;
            }
            message_item_share_content.setText(text);
        } else if (message.getAttachment() instanceof LovePointAttachment) {
            LovePointAttachment attachment = (LovePointAttachment) message.getAttachment();
            // Love-point labels use the display name for the current user and the P2P title name
            // otherwise, whatever the session type.
            String nickName = attachment.senderId.equalsIgnoreCase(String.valueOf(BaseConfig.uid)) ? UserInfoHelper.getUserDisplayName(attachment.senderId) : UserInfoHelper.getUserTitleName(attachment.senderId, SessionTypeEnum.P2P);
            message_item_notification_label.setText(nickName + "分享爱情观");
            message_item_share_content.setText(attachment.title);
        }
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected void setReadReceipt() {
        readReceiptTextView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(readReceiptTextView, View.GONE);
    }

    @Override
    protected void onItemClick() {
        // Attachments of any other type are ignored on tap.
        if (message.getAttachment() != null) {
            if (message.getAttachment() instanceof ShareMomentAttachment) {
                ShareMomentAttachment attachment = (ShareMomentAttachment) message.getAttachment();
                NimUIKit.getSugarAppProvider().jumpMomentDetail(context, attachment.itemId);
            } else if (message.getAttachment() instanceof LovePointAttachment) {
                LovePointAttachment attachment = (LovePointAttachment) message.getAttachment();
                NimUIKit.getSugarAppProvider().jumpLoveForOther(context, attachment.senderId);
            }
        }
    }

    @Override
    protected boolean onItemLongClick() {
        // Consumes the long press without calling the base class handler.
        return true;
    }
}
