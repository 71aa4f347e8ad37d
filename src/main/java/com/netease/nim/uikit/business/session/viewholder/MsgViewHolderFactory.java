package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Which row shows a message: by its kind, and for custom messages by the class of its attachment. */
public class MsgViewHolderFactory {
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders = new LinkedHashMap<>();
    private static Class<? extends MsgViewHolderBase> tipMsgViewHolder = MsgViewHolderTip.class;

    public static void register(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(attach, viewHolder);
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        tipMsgViewHolder = viewHolder;
    }

    public static Class<? extends MsgViewHolderBase> getViewHolderByType(IMMessage message) {
        if (MsgViewHolderCustomService.isQuestionList(message)) return MsgViewHolderCustomService.class;
        if (message.getMsgType() == MsgTypeEnum.text) return MsgViewHolderText.class;
        if (message.getMsgType() == MsgTypeEnum.tip) return tipMsgViewHolder;
        if (message.getMsgType() == MsgTypeEnum.image) return MsgViewHolderPicture.class;
        if (message.getMsgType() == MsgTypeEnum.video) return MsgViewHolderVideo.class;
        MsgAttachment attachment = message.getAttachment();
        for (Class<?> c = attachment == null ? null : attachment.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Class<? extends MsgViewHolderBase> holder = viewHolders.get(c);
            if (holder != null) return holder;
        }
        return MsgViewHolderUnknown.class;
    }

    public static List<Class<? extends MsgViewHolderBase>> getAllViewHolders() {
        List<Class<? extends MsgViewHolderBase>> list = new ArrayList<>();
        list.add(MsgViewHolderCustomService.class);
        list.add(MsgViewHolderText.class);
        list.add(MsgViewHolderPicture.class);
        list.add(MsgViewHolderVideo.class);
        list.add(MsgViewHolderUnknown.class);
        list.add(tipMsgViewHolder);
        for (Class<? extends MsgViewHolderBase> c : viewHolders.values()) if (!list.contains(c)) list.add(c);
        return list;
    }
}
