/*
 * Binds system message entries into list rows: each row shows an icon, the message text and its
 * time string. A tap routes by the message's type string to the certification center, the account
 * screen or, for likes, the sender's profile. The same type string picks both the tap target and
 * the icon.
 */
package club.brivoza.app.user.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.user.UserCreator;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.MessageDTO;

import com.ch.base.utils.glide.GlideUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class SysMsgAdapter extends BaseQuickAdapter<MessageDTO, BaseViewHolder> {


    public SysMsgAdapter() {
        super(R.layout.adapter_sysmsg_item);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MessageDTO item) {
        ImageView msg_avater = helper.getView(R.id.msg_avater);

        // Rows are recycled, so the old listener is cleared before a new one is set. The new
        // listener captures this item and helper, so a tap acts on the message bound most
        // recently.
        helper.itemView.setOnClickListener(null);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // item.type must not be null, because a switch on a String throws on null. An
                // unknown type makes the tap do nothing.
                switch (item.type) {
                    case "cert_success":
                    case "cert_fail":
                        UserCreator.getAppFlow().enterCertCenter(view.getContext());
                        break;
                    case "sugar_recharge":
                        UserCreator.getAppFlow().enterAccount(view.getContext());
                        break;
                    case "like":
                        // A like without redirect data has no user to open, so the tap is ignored.
                        if (item.redirect != null) {
                            UserModule.sharedFlow().openUserDetail(helper.itemView.getContext(), item.redirect.userId, EnterPathEnum.other);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        helper.itemView.setOnClickListener(clickListener);

        switch (item.type) {
            case "cert_success":
                msg_avater.setImageResource(R.mipmap.ic_recommend);
                break;
            case "cert_fail":
                msg_avater.setImageResource(R.mipmap.ic_recommendfail);
                break;
            case "sugar_recharge":
                msg_avater.setImageResource(R.mipmap.ic_charge);
                break;
            // Types without a fixed icon, including like, load iconUrl from the network. When
            // iconUrl is null or empty they fall back to a local icon.
            default:
                if (!TextUtils.isEmpty(item.iconUrl)) {
                    GlideUtils.loadNetImage(msg_avater.getContext(), item.iconUrl, msg_avater);
                } else {
                    msg_avater.setImageResource(R.mipmap.ic_verificationfail);

                }
                break;
        }

        TextView msg_content = helper.getView(R.id.msg_content);
        msg_content.setText(item.content);
        TextView msg_time = helper.getView(R.id.msg_time);
        msg_time.setText(item.timeStr);
    }

}
