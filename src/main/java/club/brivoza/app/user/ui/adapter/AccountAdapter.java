/*
 * Binds each account record to a list row: it loads the record's icon URL into the avatar with a
 * fallback drawable, fills the content and time text, and colours the amount by its sign. Tapping
 * a row opens a user detail screen only when the record has a jump of one of the two detail types.
 * A null jump or any other type does nothing.
 */
package club.brivoza.app.user.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.user.UserCreator;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.AccountRecordVO;

import com.ch.base.utils.glide.GlideUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class AccountAdapter extends BaseQuickAdapter<AccountRecordVO, BaseViewHolder> {

    public AccountAdapter() {
        super(R.layout.adapter_account_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, AccountRecordVO item) {
        GlideUtils.loadNetImage(helper.getView(R.id.account_avatar).getContext(), item.iconUrl, R.mipmap.ic_charge,
                (ImageView) helper.getView(R.id.account_avatar));
        ((TextView) helper.getView(R.id.account_content)).setText(item.content);
        ((TextView) helper.getView(R.id.account_time)).setText(item.timeStr);
        TextView account_increment = ((TextView) helper.getView(R.id.account_increment));
        // Zero counts as a gain, so an increment of 0 is drawn in the green colour.
        if (item.increment >= 0) {
            account_increment.setTextColor(Color.parseColor("#1ABD87"));
        } else {
            account_increment.setTextColor(Color.parseColor("#FC6656"));
        }
        // The unit suffix follows the raw number, and negatives keep their sign, so -5 renders as
        // -5 followed by the suffix.
        account_increment.setText(item.increment + "颗");

        // The listener is set again on every bind because rows are recycled, so each tap acts on
        // the item currently bound.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.jump != null) {
                    switch (item.jump.type) {
                        case female_detail:
                        case male_detail:
                            UserModule.sharedFlow().openUserDetail(helper.itemView.getContext(), item.jump.userId, EnterPathEnum.other);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }
}
