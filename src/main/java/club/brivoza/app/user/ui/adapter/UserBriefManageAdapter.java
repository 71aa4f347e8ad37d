/*
 * Binds label members to the same row layout as the club list, but leaves the delete icon visible.
 * Taps on that icon are reported as item child clicks so a member can be removed. The spacer above
 * each row is 5dp at layout position 1 and 1dp elsewhere.
 */
package club.brivoza.app.user.ui.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.CommonBaseAdapter;
import club.brivoza.app.moment.model.entity.UserBrief;

import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 标签成员管理列表
 */
public final class UserBriefManageAdapter extends CommonBaseAdapter {

    public UserBriefManageAdapter() {
        super(R.layout.adapter_remark_label_manage_item);
    }

    @Override
    protected final void convert(final BaseViewHolder helper, Object item) {
        // Items must be UserBrief; other types throw ClassCastException here.
        UserBrief vo = (UserBrief) item;

        Space space = helper.getView(R.id.space);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Layout position counts header views, so with one header, position 1 is the first member
        // and gets the wider 5dp gap.
        if (helper.getLayoutPosition() == 1)
            lp.height = AndroidUtils.dp2px(5.0F);
        else
            lp.height = AndroidUtils.dp2px(1.0F);
        space.setLayoutParams(lp);

        helper.addOnClickListener(R.id.iv_remark_label_manage_item_del);
        ImageView imageView = helper.getView(R.id.iv_remark_label_manage_item_avatar);
        GlideImageLoader.INSTANCE.loadImageWithDefault(imageView.getContext(), vo.icon, R.mipmap.avatar, imageView);
        helper.setText(R.id.iv_remark_label_manage_item_user_name, vo.getShowName());
    }
}
