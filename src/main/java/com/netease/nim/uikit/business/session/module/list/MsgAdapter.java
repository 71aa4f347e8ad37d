package com.netease.nim.uikit.business.session.module.list;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.util.List;

/** The rows of a chat, oldest first; a row's kind comes from MsgViewHolderFactory. */
public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, BaseViewHolder> {
    /** What rows report back to the chat. */
    public interface ViewHolderEventListener {
        void onFailedBtnClick(IMMessage resendMessage);

        void onRedPackOpen(String senderId, String redPacketId);

        /** A long press on a row's bubble that the row did not take for itself: true if a menu opened. */
        boolean onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item);
    }

    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000L;
    private final List<Class<? extends MsgViewHolderBase>> holderClasses;
    private final Container container;
    private ViewHolderEventListener eventListener;

    public MsgAdapter(RecyclerView recyclerView, List<IMMessage> data, Container container) {
        super(recyclerView, data);
        this.container = container;
        holderClasses = MsgViewHolderFactory.getAllViewHolders();
        for (int i = 0; i < holderClasses.size(); i++) addItemType(i, R.layout.nim_message_item, holderClasses.get(i));
    }

    @Override
    protected int getViewType(IMMessage message) {
        return holderClasses.indexOf(MsgViewHolderFactory.getViewHolderByType(message));
    }

    @Override
    protected String getItemKey(IMMessage item) {
        return item.getUuid();
    }

    public Container getContainer() {
        return container;
    }

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(ViewHolderEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** The time shows over the first message and over one sent five minutes or more after the one before. */
    public boolean needShowTime(IMMessage message) {
        int i = indexOf(message);
        return i <= 0 || message.getTime() - getData().get(i - 1).getTime() >= SHOW_TIME_INTERVAL;
    }

    public boolean isLastOwnMessage(IMMessage message) {
        for (int i = getData().size() - 1; i >= 0; i--) {
            IMMessage m = getData().get(i);
            if (m.getDirect() == MsgDirectionEnum.Out) return m.isTheSame(message);
        }
        return false;
    }

    public int indexOf(IMMessage message) {
        for (int i = 0; i < getData().size(); i++) if (getData().get(i).isTheSame(message)) return i;
        return -1;
    }

    /** Shows a message again after it changed (state, attachment, extension). */
    public void updateItem(IMMessage message) {
        int i = indexOf(message);
        if (i >= 0) {
            getData().set(i, message);
            notifyItemChanged(i + getHeaderLayoutCount());
        }
    }
}
