/*
 * Binds UserBrief entries to manage rows: a divider whose height depends on position, the avatar
 * with a default image and a border from MomentHelper, and the show name. Taps on the delete icon
 * are registered as child clicks for the owner to handle.
 */
package club.brivoza.app.user.ui.adapter;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.BaseItemAdapter;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.utils.MomentHelper;

import com.ch.base.utils.AppUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.uikit.common.ui.imageview.CircleImageView;

/**
 * 备注标签管理列表
 */
public class RemarkLabelManageAdapter extends BaseItemAdapter<UserBrief, BaseViewHolder> {

    public RemarkLabelManageAdapter() {
        super(R.layout.adapter_remark_label_manage_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserBrief userBrief) {
        Space line = helper.getView(R.id.space_line);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Layout position 1 gets a 5dp divider and every other row 1dp; layout position includes
        // any header views the adapter holds, so with one header this is the first data row.
        if (helper.getLayoutPosition() == 1) {
            params.height = AppUtils.dipToPx(5f);
        } else {
            params.height = AppUtils.dipToPx(1f);
        }
        line.setLayoutParams(params);
        helper.addOnClickListener(R.id.iv_remark_label_manage_item_del);

        CircleImageView avatar = helper.getView(R.id.iv_remark_label_manage_item_avatar);
        // The avatar is loaded before the border is set, and both read the same icon value.
        GlideImageLoader.INSTANCE.loadImageWithDefault(avatar.getContext(), userBrief.icon, R.drawable.avatar, avatar);
        MomentHelper.INSTANCE.setAvatarBorder(avatar, userBrief.icon);
        helper.setText(R.id.iv_remark_label_manage_item_user_name,
                userBrief.getShowName());
    }

}
