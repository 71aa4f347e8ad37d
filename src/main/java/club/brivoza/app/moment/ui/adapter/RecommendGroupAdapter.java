/*
 * Renders each recommended category as a list row with a title and a wrapping row of tappable
 * coterie chips, and reports a chip tap through OnGroupItemChildClickListener. convert rebuilds
 * the chips from the item's coteries list each time a row is bound. The listener registered
 * through the setter is read at tap time, so it can be set or replaced after rows are bound.
 */
package club.brivoza.app.moment.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.CommonBaseAdapter;
import club.brivoza.app.moment.model.entity.SCoterieVO;
import club.brivoza.app.moment.model.entity.SRecommendCoterieVO;

import com.ch.base.utils.AndroidUtils;
import com.ch.chui.widget.FlowLayout;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 推荐群组
 */
public final class RecommendGroupAdapter extends CommonBaseAdapter {

    /**
     * Receiver for chip taps; null until setOnGroupItemChildClickListener is called, and taps are
     * ignored while it is null.
     */
    OnGroupItemChildClickListener groupItemChildClickListener;

    @Override
    protected final void convert(BaseViewHolder helper, Object o) {
        // Every item handed to this adapter must be an SRecommendCoterieVO, or this cast throws
        // ClassCastException.
        final SRecommendCoterieVO vo = (SRecommendCoterieVO) o;
        Context context = helper.itemView.getContext();
        helper.setText(R.id.tv_group_list_item_title, vo.title);
        FlowLayout flowLayout = helper.getView(R.id.flow_group_list_item_content);
        // Rows are recycled, so the old chips are cleared first; without this a rebound row would
        // keep the previous item's chips and add the new ones after them.
        flowLayout.removeAllViews();
        for (int i = 0; i < vo.coteries.size(); i++) {
            // The loop index is copied into a final local so the click listener looks up the
            // coterie for its own chip.
            final int index = i;
            TextView textView = new TextView(context);
            textView.setTextSize(14);
            textView.setTextColor(Color.parseColor("#FF007AFF"));
            textView.setPadding(AndroidUtils.dp2px(4f), AndroidUtils.dp2px(2f), AndroidUtils.dp2px(4f), AndroidUtils.dp2px(2f));
            textView.setBackgroundResource(R.drawable.shape_bg_group);
            textView.setText(vo.coteries.get(i).name);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    if (groupItemChildClickListener != null) {
                        // The coterie is looked up in vo.coteries when the tap happens, not when
                        // the chip is built.
                        groupItemChildClickListener.onCoterieClick(vo.coteries.get(index));
                    }
                }
            });
            flowLayout.addView(textView);
        }
    }

    public RecommendGroupAdapter() {
        // Every row inflates adapter_group_list_item, which must contain the title TextView and
        // the FlowLayout looked up in convert.
        super(R.layout.adapter_group_list_item);
    }

    public final void setOnGroupItemChildClickListener(OnGroupItemChildClickListener groupItemChildClickListener) {
        this.groupItemChildClickListener = groupItemChildClickListener;
    }

    public interface OnGroupItemChildClickListener {
        /**
         * 点击圈子
         * @param coterie s圈子vo
         */
        void onCoterieClick(SCoterieVO coterie);
    }
}
