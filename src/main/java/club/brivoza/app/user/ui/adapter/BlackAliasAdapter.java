/*
 * Binds BlackAliasData rows in the shared remark-label manage layout: a 1dp divider, an avatar
 * with a default drawable, and a name chosen by mode. The delete icon is registered for child
 * clicks but kept hidden.
 */
package club.brivoza.app.user.ui.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.BaseItemAdapter;
import club.brivoza.app.user.model.entity.BlackAliasData;

import com.ch.base.utils.AppUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseViewHolder;

public class BlackAliasAdapter extends BaseItemAdapter<BlackAliasData, BaseViewHolder> {

    /**
     * Fixed at construction and compared against the literal "马甲" in convert, so it must not be
     * null.
     */
    String mode;

    public BlackAliasAdapter(String mode) {
        super(R.layout.adapter_remark_label_manage_item);
        this.mode=mode;
    }

    @Override
    protected void convert(BaseViewHolder helper, BlackAliasData blackAliasData) {
        Space line = helper.getView(R.id.space_line);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every row gets the same 1dp divider height, unlike the position-based height in
        // RemarkLabelManageAdapter.
        params.height = AppUtils.dipToPx(1f);
        line.setLayoutParams(params);
        helper.addOnClickListener(R.id.iv_remark_label_manage_item_del);
            helper.setGone(R.id.iv_remark_label_manage_item_del, false);

        ImageView avatar = helper.getView(R.id.iv_remark_label_manage_item_avatar);
        String showName = "";
            // In "马甲" mode the raw name field is shown; any other mode uses getShowName.
            if(mode.equals("马甲")){
                showName = blackAliasData.name;
            }
            else {
                showName = blackAliasData.getShowName();
            }
        GlideImageLoader.INSTANCE.loadImageWithDefault(avatar.getContext(), blackAliasData.icon, R.drawable.avatar, avatar);
        helper.setText(R.id.iv_remark_label_manage_item_user_name,
                showName) ;
    }

}
