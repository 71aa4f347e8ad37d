/*
 * Binds BaseClubItemVO entries to interest rows with an optional new-item background, the time
 * detail, and the show name. The nickname is shown only when it differs from the show name. Each
 * row also gets a cert icon, an avatar with a logged-out fallback, and a like button whose text,
 * color and icon follow the interest status. Taps on the like button go to the adapter's
 * child-click listener.
 */
package club.brivoza.app.user.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.club.model.entity.BaseClubItemVO;
import club.brivoza.app.common.ui.adapter.BaseItemAdapter;
import club.brivoza.app.moment.utils.MomentHelper;
import club.brivoza.app.user.model.entity.EnumInterestStatus;

import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.uikit.common.ui.imageview.CircleImageView;

public class InterestAdapter extends BaseItemAdapter<BaseClubItemVO, BaseViewHolder> {

    /**
     * When false, the row background is not set here and stays as the layout or an earlier bind
     * left it.
     */
    public boolean highlight = true;
    /** Whether the list that owns this adapter is loading a page. */
    public boolean loading;

    public InterestAdapter() {
        super(R.layout.adapter_interest_item);
    }

    @Override
    protected void convert(final BaseViewHolder rhs, final BaseClubItemVO item) {
        if (highlight) {
            rhs.setBackgroundRes(R.id.rl_item_interest, item.isNewTag() ? R.color.bg_intereting_new : R.color.bg_intereting);
        }
        ((TextView) rhs.getView(R.id.ins_time))
                .setText(item.interestOperationDetail);
        ((TextView) rhs.getView(R.id.ins_showName)).setText(item.getShowName());
        ((TextView) rhs.getView(R.id.tv_nikename)).setText(item.getNickName());

        // getShowName must be non-null here; when it equals the nickname, the separate nickname
        // view is hidden so the same name is not shown twice.
        if (item.getShowName().equals(item.getNickName())) rhs.setGone(R.id.tv_nikename, false);
        else rhs.setGone(R.id.tv_nikename, true);
        // The cert icon view is made visible for every row, then setCertIcon picks its image from
        // certMode.
        rhs.setGone(R.id.img_female_renzheng, true);

        MomentHelper.INSTANCE.setCertIcon(item.certMode, (ImageView) rhs.getView(R.id.img_female_renzheng));

        CircleImageView avater = rhs.getView(R.id.ins_avater);
        MomentHelper.INSTANCE.setAvatarBorder(avater, item.icon);
        // An empty or null icon shows the logged-out placeholder instead of loading an image.
        if (TextUtils.isEmpty(item.icon))
            avater.setImageResource(R.drawable.img_logoutuser);
        else GlideImageLoader.INSTANCE.loadImageSimple(avater.getContext(), item.icon, avater);

        TextView like = rhs.getView(R.id.ins_like_text);
        // The background and default text color are reset before the switch because rows are
        // recycled; only EACH_OTHER overrides the color.
        rhs.getView(R.id.ins_like).setBackgroundResource(R.drawable.bg_ins_button_3);
        like.setTextColor(Color.parseColor("#474766"));
        // Any status that maps to neither EACH_OTHER nor SINGLE falls to the default "感兴趣" state.
        switch (EnumInterestStatus.getEnum(item.interestStatus)) {
            case EACH_OTHER:
                like.setText("互感兴趣");
                like.setTextColor(Color.parseColor("#FF67C6"));
                ((ImageView) rhs.getView(R.id.ins_like_icon)).setImageResource(R.drawable.ic_bothinterested);
                break;
            case SINGLE:
                like.setText("已感兴趣");
                ((ImageView) rhs.getView(R.id.ins_like_icon)).setImageResource(R.drawable.ic_following_userdetail);
                break;
            default:
                like.setText("感兴趣");
                ((ImageView) rhs.getView(R.id.ins_like_icon)).setImageResource(R.mipmap.ic_interest_black);
                break;
        }
        rhs.addOnClickListener(R.id.ins_like);

    }
}
