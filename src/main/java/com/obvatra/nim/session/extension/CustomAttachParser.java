package com.obvatra.nim.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * Packs a custom attachment as {"type": code, "data": {...}} and builds the attachment of a
 * received custom message back from that text.
 */
public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            int type = object.getInteger(KEY_TYPE);
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (type) {
                case CustomAttachmentType.SnapChat:
                    return new SnapChatAttachment(data);
                case CustomAttachmentType.Sticker:
                    attachment = new StickerAttachment();
                    break;
                case CustomAttachmentType.RedPacket:
                    attachment = new RedPacketAttachment();
                    break;
                case CustomAttachmentType.RedPacketTip:
                    attachment = new RedPacketTipAttachment();
                    break;
                case CustomAttachmentType.ShareMoment:
                    attachment = new ShareMomentAttachment();
                    break;
                case CustomAttachmentType.TipMsg:
                    attachment = new TipMsgAttachemt();
                    break;
                case CustomAttachmentType.TruthCard:
                    attachment = new TruthCardAttachment();
                    break;
                case CustomAttachmentType.LovePoint:
                    attachment = new LovePointAttachment();
                    break;
                case CustomAttachmentType.EventTip:
                    attachment = new EventTipsAttachment();
                    break;
                case CustomAttachmentType.VoiceCall:
                    attachment = new VoiceCallAttachment();
                    break;
                case CustomAttachmentType.NotifierMsg:
                    return new NotifierMsgAttachemt(data.toJSONString());
                case CustomAttachmentType.Candy:
                    attachment = new CandyAttachment();
                    break;
                case CustomAttachmentType.TeamInvite:
                    attachment = new TeamInviteAttachment();
                    break;
                case CustomAttachmentType.FireImage:
                    attachment = new FireImageAttachment();
                    break;
                case CustomAttachmentType.MomentTopic:
                    attachment = new MomentTopicAttachment();
                    break;
                default:
                    return null;
            }
            attachment.fromJson(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }

    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
