/*
 * Shows a red-packet message as a card whose image and status label follow the attachment's state
 * string, and on tap fetches the packet's current info from the server before navigating.
 * bindContentView stores the RedPacketAttachment in the redPacket field, which onItemClick needs;
 * a tap with nothing stored does nothing. When the server state differs, the message is updated
 * locally and persisted. Outgoing packets go to the detail screen, while incoming available or
 * expired ones go to an open screen whose callback marks the packet finished.
 */
package com.obvatra.nim.session.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.obvatra.nim.R;
import com.obvatra.nim.app.NimCreator;
import com.obvatra.nim.app.model.result.RedPacketResult;
import com.obvatra.nim.redpacket.RedPacketOpenCallback;
import com.obvatra.nim.session.extension.RedPacketAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgViewHolderRedPacket extends MsgViewHolderBase {

    /**
     * Set in bindContentView when the message carries a RedPacketAttachment; onItemClick does
     * nothing while it is null.
     */
    RedPacketAttachment redPacket;

    public MsgViewHolderRedPacket(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.mp_nim_message_item_red_packet;
    }

    @Override
    protected void inflateContentView() {
    }

    @Override
    protected void bindContentView() {
        if (message.getAttachment() instanceof RedPacketAttachment) {
            redPacket = (RedPacketAttachment) message.getAttachment();
            // Only the listed state strings change the image and label. Any other state
            // leaves both views as they were.
            switch (redPacket.state) {
                // Both spellings of the available state produce the same waiting image and label.
                case "avaliable":
                case "available": {
                    ((ImageView) findViewById(R.id.message_item_sticker_image))
                            .setImageResource(R.drawable.bg_luckybagdialog);
                    ((TextView) findViewById(R.id.message_redpacket_state))
                            .setText("等待领取");
                    break;
                }
                case "expired": {
                    ((ImageView) findViewById(R.id.message_item_sticker_image))
                            .setImageResource(R.drawable.bg_luckybagdialog_d);
                    ((TextView) findViewById(R.id.message_redpacket_state))
                            .setText("红包已过期被退回");
                    break;
                }
                case "finished": {
                    ((ImageView) findViewById(R.id.message_item_sticker_image))
                            .setImageResource(R.drawable.bg_luckybagdialog_d);
                    ((TextView) findViewById(R.id.message_redpacket_state))
                            .setText("红包已被领取");
                    break;
                }
            }
            ((TextView) findViewById(R.id.message_redpacket_title)).setText(redPacket.title);
        }
    }

    /**
     * Both bubble background methods return 0 rather than a drawable resource id.
     */
    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void onItemClick() {
        if (redPacket != null) {
            // The packet and message are captured before the asynchronous request because the
            // holder may be rebound to another message before the callback runs; the later check
            // message == clickedMessage depends on these copies.
            final RedPacketAttachment clickedPacket = redPacket;
            final IMMessage clickedMessage = message;
            NimCreator.getNimController().getRedpacketInfo(redPacket.redPacketId, new ApiCallback<RedPacketResult>() {
                @Override
                public void onSuccess(RedPacketResult data) {
                    super.onSuccess(data);
                    // The comparison ignores case. When the states differ, the server state is
                    // stored on the message, persisted, refreshed in the adapter and rebound
                    // (if this holder still shows it) before navigating.
                    if (!clickedPacket.state.equalsIgnoreCase(data.state)) {
                        clickedPacket.state = data.state;
                        clickedMessage.setAttachment(clickedPacket);
                        NIMClient.getService(MsgService.class)
                                .updateIMMessageStatus(clickedMessage);
                        getMsgAdapter().updateItem(clickedMessage);
                        // Rebinding only when the same message instance is still shown keeps this
                        // packet's state from being drawn onto a different message.
                        if (message == clickedMessage) {
                            bindContentView();
                        }
                    }
                    // The sender always lands on the detail screen, whatever the packet's state.
                    if (clickedMessage.getDirect() == MsgDirectionEnum.Out) {
                        NimCreator.getNimFlow().enterRedPacketDetail(context, data);
                    } else {
                        // This switch uses the server's state string with an exact, case-sensitive
                        // match, unlike the earlier comparison: "available" or "expired" opens the
                        // open screen, and any other value, such as "finished", goes straight to
                        // detail.
                        switch (data.state) {
                            case "available":
                            case "expired": {
                                NimCreator.getNimFlow().enterRedPacketOpen(context, data, new RedPacketOpenCallback() {

                                    @Override
                                    public void onRedPacketOpen() {
                                        // After opening, the local copy is marked finished, saved
                                        // and refreshed in the adapter, and the event listener
                                        // gets the sender's userId and packet id. data.state is
                                        // also set to finished so the detail screen receives the
                                        // updated state.
                                        clickedPacket.state = "finished";
                                        clickedMessage.setAttachment(clickedPacket);
                                        NIMClient.getService(MsgService.class)
                                                .updateIMMessageStatus(clickedMessage);
                                        getMsgAdapter().updateItem(clickedMessage);
                                        getMsgAdapter().getEventListener().onRedPackOpen(data.sender.userId, data.id);
                                        data.state = "finished";
                                        NimCreator.getNimFlow().enterRedPacketDetail(context, data);
                                    }
                                });
                                break;
                            }
                            default: {
                                NimCreator.getNimFlow().enterRedPacketDetail(context, data);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                    // On failure only a short toast with the status message is shown, and no state
                    // changes.
                    ToastUtils.showShort(status.getMessage());
                }
            });
        }
    }

    @Override
    protected boolean onItemLongClick() {
        // Defers to the base class long-click handling unchanged.
        return super.onItemLongClick();
    }

}
