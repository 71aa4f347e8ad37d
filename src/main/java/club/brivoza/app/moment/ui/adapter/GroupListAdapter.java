/*
 * Renders each recommended category as a title plus a FlowLayout of tappable chips, one per
 * coterie, and tracks the user's picks in the shared selectedIds list. A chip tap toggles its id
 * in that list, tells the optional listener, then rebinds every row so each chip's selected state
 * is recomputed from selectedIds.
 */
package club.brivoza.app.moment.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.CommonBaseAdapter;
import club.brivoza.app.moment.model.entity.SRecommendCoterieVO;

import com.ch.base.utils.AndroidUtils;
import com.ch.chui.widget.FlowLayout;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public final class GroupListAdapter extends CommonBaseAdapter {

    /**
     * Ids of the chosen coteries across all rows; public so the hosting screen can read or preset
     * the picks. Taps add only absent ids and remove present ones, so a tap never creates a
     * duplicate.
     */
    public ArrayList<String> selectedIds = new ArrayList<>();
    OnGroupItemChildClickListener itemClickListener;

    public interface OnGroupItemChildClickListener{
        void onChildClick();
    }

    public final void setOnGroupItemChildClickListener(OnGroupItemChildClickListener listener) {
        this.itemClickListener = listener;
    }

    public GroupListAdapter() {
        super(R.layout.adapter_group_list_item);
    }

    @Override
    protected final void convert(BaseViewHolder viewHolder, Object data) {
        SRecommendCoterieVO dealRecord = (SRecommendCoterieVO)data;
        Context context = viewHolder.itemView.getContext();
        int position = viewHolder.getAdapterPosition();
        viewHolder.setText(R.id.tv_group_list_item_title, dealRecord.title);
        FlowLayout flGroup = (FlowLayout)viewHolder.getView(R.id.flow_group_list_item_content);
        // The holder is recycled, so chips from a previously bound category must be dropped before
        // the new ones are added.
        flGroup.removeAllViews();

        for(int i = 0; i < dealRecord.coteries.size(); i++) {
            // Captured for the click listener, which runs later and needs this chip's index into
            // coteries.
            final int cposition = i;
            TextView childView = new TextView(context);
            childView.setTextSize(14F);
            childView.setPadding(AndroidUtils.dp2px(4F), AndroidUtils.dp2px(2F), AndroidUtils.dp2px(4F), AndroidUtils.dp2px(2F));
            childView.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_first_enter_moment_check_text));
            childView.setBackgroundResource(R.drawable.selector_first_enter_moment_check_bg);
            childView.setText(dealRecord.coteries.get(cposition).name);
            // Selection state comes solely from selectedIds, so it survives rebinding and
            // scrolling.
            if (selectedIds.contains(dealRecord.coteries.get(cposition).id)) {
                childView.setSelected(true);
            } else {
                childView.setSelected(false);
            }

            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Toggle: with selectedIds empty, a first tap adds the id and the chip shows
                    // selected after the refresh; a second tap removes it again.
                    if (selectedIds.contains(dealRecord.coteries.get(cposition).id)) {
                        selectedIds.remove(dealRecord.coteries.get(cposition).id);
                    } else {
                        selectedIds.add(dealRecord.coteries.get(cposition).id);
                    }
                    if(itemClickListener != null){
                        itemClickListener.onChildClick();
                    }
                    // Rebinds every row, which rebuilds all chips and applies the new selected
                    // states.
                    notifyDataSetChanged();
                }
            });
            flGroup.addView(childView);
        }

    }
}
