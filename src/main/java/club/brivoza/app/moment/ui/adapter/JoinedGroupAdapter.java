/*
 * Shows coterie names as tags, drawing any found in joinedList with a distinct text color and
 * background and with the delete icon hidden. Other tags show the delete icon only while
 * showDelete is on.
 */
package club.brivoza.app.moment.ui.adapter;

import android.graphics.Color;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.CommonBaseAdapter;
import club.brivoza.app.moment.model.entity.SCoterieVO;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public final class JoinedGroupAdapter extends CommonBaseAdapter {

    /**
     * Toggled by the host; rows show a change only after they are rebound.
     */
    public boolean showDelete = false;
    /**
     * Membership is tested with contains, so it relies on SCoterieVO equality.
     */
    private ArrayList<SCoterieVO> joinedList;

    @Override
    protected final void convert(BaseViewHolder viewHolder, Object data) {
        SCoterieVO item = (SCoterieVO)data;
        if(showDelete){
            viewHolder.setGone(R.id.iv_joined_group_del, true);
        }else{
            viewHolder.setGone(R.id.iv_joined_group_del, false);
        }
        // Runs after the showDelete branch, so a joined item always ends with its delete icon
        // gone, whatever showDelete is.
        if(joinedList != null && joinedList.contains(item)){
            viewHolder.setTextColor(R.id.tv_joined_group_content, Color.parseColor("#FFFF2D55"));
            viewHolder.getView(R.id.tv_joined_group_content).setBackgroundResource(R.drawable.shape_bg_joined_group_top);
            viewHolder.setGone(R.id.iv_joined_group_del, false);
        }else{
            viewHolder.setTextColor(R.id.tv_joined_group_content, Color.parseColor("#FF007AFF"));
            viewHolder.getView(R.id.tv_joined_group_content).setBackgroundResource(R.drawable.shape_bg_group);
        }
        viewHolder.setText(R.id.tv_joined_group_content, item.name);
    }

    public final void setJoinedList(ArrayList<SCoterieVO> joinedList) {
        this.joinedList = joinedList;
        // Rebinds all rows so colors follow the new list; null means no item is treated as joined.
        notifyDataSetChanged();
    }

    public JoinedGroupAdapter() {
        super(R.layout.adapter_joined_group_item);
    }
}
