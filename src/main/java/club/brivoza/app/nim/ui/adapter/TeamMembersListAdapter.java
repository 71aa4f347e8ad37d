/*
 * Binds team members into grid cells sized from the itemSize passed in. Add and delete entries,
 * marked by _itemType, show the btn_addmember or btn_reducemember drawable in place of the avatar.
 * The nested MemberItemDecoration spaces the grid with 15 dp gaps above the first row, to the left
 * of each cell and below it.
 */
package club.brivoza.app.nim.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.R;

import com.ch.base.utils.AppUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.uikit.app.model.TeamUserItemVO;

public class TeamMembersListAdapter extends BaseQuickAdapter<TeamUserItemVO, BaseViewHolder>  {

    private int itemSize;

    public TeamMembersListAdapter(Context context, int itemSize) {
        super(R.layout.adapter_team_members_list_item);
        this.itemSize = itemSize;
    }

    @Override
    protected void convert(BaseViewHolder helper, TeamUserItemVO item) {
        // The root width and both image heights follow itemSize on every bind, so each cell
        // matches the size the caller computed.
        helper.getView(R.id.item_root).getLayoutParams().width = itemSize;
        helper.getView(R.id.item_check_btn).getLayoutParams().height = itemSize;
        helper.getView(R.id.user_icon).getLayoutParams().height = itemSize;
        switch (item._itemType) {
            // Add and delete entries hide the avatar view and show user_icon with a fixed
            // drawable.
            case TeamUserItemVO.TYPE_ADD:
                //添加群成员
                helper.setGone(R.id.item_check_btn, false);
                helper.setGone(R.id.user_icon, true);
                helper.setImageResource(R.id.user_icon, R.drawable.btn_addmember);
                break;
            case TeamUserItemVO.TYPE_DEL:
                //删除群成员
                helper.setGone(R.id.item_check_btn, false);
                helper.setGone(R.id.user_icon, true);
                helper.setImageResource(R.id.user_icon, R.drawable.btn_reducemember);
                break;
            default:
                // Regular members show the avatar view and hide user_icon.
                helper.setGone(R.id.item_check_btn, true);
                helper.setGone(R.id.user_icon, false);
                break;
        }
        // The name and avatar are bound for every type, including add and delete entries, whose
        // avatar view is hidden; a failed or missing icon falls back to getDefaultRes.
        helper.setText(R.id.user_name, item.getShowName());
        ImageView imageView = helper.getView(R.id.item_check_btn);
        GlideImageLoader.INSTANCE.loadImageWithDefault(mContext, item.getShowIcon(), item.getDefaultRes(), imageView);
    }

    public static class MemberItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Converted from 15 dp, so the gap scales with screen density.
         */
        int spacing = AppUtils.dipToPx(15.0F);
        int spanCount = 5;
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // spanCount starts at 5, so the span count is read from the GridLayoutManager only if
            // spanCount has first been set to 0.
            if (spanCount == 0 && parent.getLayoutManager() instanceof GridLayoutManager) {
                spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            }
            outRect.bottom = spacing;
            // Only the first spanCount positions get a top gap: with spanCount 5, that is
            // positions 0 to 4.
            if (parent.getChildAdapterPosition(view) < spanCount) {
                outRect.top = spacing;
            }
            // Every item gets left and bottom gaps but no right gap.
            outRect.left = spacing;

        }
    }
}
