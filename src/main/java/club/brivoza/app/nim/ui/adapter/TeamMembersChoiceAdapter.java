/*
 * Binds team members into a choice list that shows each member's name and avatar. The avatar is
 * loaded into the item_check_btn view, falling back to the avatar drawable. The same view is
 * registered for child clicks, so it serves as the selection target.
 */
package club.brivoza.app.nim.ui.adapter;

import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.BaseItemAdapter;

import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.uikit.app.model.TeamUserItemVO;

public class TeamMembersChoiceAdapter extends BaseItemAdapter<TeamUserItemVO, BaseViewHolder> {

    public TeamMembersChoiceAdapter() {
        super(R.layout.adapter_team_members_choice_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, TeamUserItemVO item) {
        // Shows the alias when the item reports having one, otherwise its display name.
        if (item.isAlias())
            helper.setText(R.id.user_name, item.alias);
        else
            helper.setText(R.id.user_name, item.getShowName());
        ImageView imageView = helper.getView(R.id.item_check_btn);
        GlideImageLoader.INSTANCE.loadImageWithDefault(mContext, item.getShowIcon(), R.drawable.avatar, imageView);
        // The alias badge stays hidden in this list whatever isAlias returns.
        helper.setGone(R.id.iv_is_alias, false);
        helper.addOnClickListener(R.id.item_check_btn);
    }
}
