/*
 * Binds each club item to the label-manage row layout: a 1dp spacer, the avatar with a fallback
 * image, and the display name. The delete icon is hidden, so these rows offer no removal.
 */
package club.brivoza.app.user.ui.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import club.brivoza.app.R;
import club.brivoza.app.club.model.entity.BaseClubItemVO;
import club.brivoza.app.common.ui.adapter.CommonBaseAdapter;

import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 用户列表项（不可删除）
 */
public final class ClubItemManageAdapter extends CommonBaseAdapter {

    public ClubItemManageAdapter() {
        super(R.layout.adapter_remark_label_manage_item);
    }

    @Override
    protected final void convert(final BaseViewHolder helper, Object item) {
        // Items must be BaseClubItemVO; any other type fails this cast with ClassCastException.
        BaseClubItemVO vo = (BaseClubItemVO) item;

        Space space = helper.getView(R.id.space);
        // New params on every bind replace whatever a recycled row held, so every gap stays at
        // 1dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.height = AndroidUtils.dp2px(1.0F);
        space.setLayoutParams(lp);

        helper.addOnClickListener(R.id.iv_remark_label_manage_item_del);
        // Passing false means not visible, so the icon is GONE even though its click was
        // registered just above.
        helper.setGone(R.id.iv_remark_label_manage_item_del, false);
        ImageView imageView = helper.getView(R.id.iv_remark_label_manage_item_avatar);
        GlideImageLoader.INSTANCE.loadImageWithDefault(imageView.getContext(), vo.icon, R.mipmap.avatar, imageView);
        helper.setText(R.id.iv_remark_label_manage_item_user_name, vo.getShowName());
    }
}
