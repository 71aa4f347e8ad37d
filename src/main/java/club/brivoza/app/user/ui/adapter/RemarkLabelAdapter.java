/*
 * Binds each SUserLabelVO to a row showing a formatted title with the label name and member count,
 * and below it the members' show names joined by commas. The member line is hidden first and shown
 * only when the label has at least one target, so recycled rows do not keep a stale list.
 */
package club.brivoza.app.user.ui.adapter;

import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.BaseItemAdapter;
import club.brivoza.app.user.model.entity.SUserLabelVO;

import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 备注标签列表
 */
public class RemarkLabelAdapter extends BaseItemAdapter<SUserLabelVO, BaseViewHolder> {

    public RemarkLabelAdapter() {
        super(R.layout.adapter_remark_label_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, SUserLabelVO item) {
        TextView remarkLabelName = helper.getView(R.id.tv_remark_label_name);
        TextView remarkLabelUser = helper.getView(R.id.tv_remark_label_user);

        // The count is 0 when getLabelTargetResult is null; otherwise it is the size of its data
        // list, which must then be non-null.
        remarkLabelName.setText(remarkLabelName.getContext().getResources().getString(R.string.remark_label_title,
                item.getLabelName(),(item.getLabelTargetResult() == null ? 0 : item.getLabelTargetResult().getData().size())));
        remarkLabelUser.setVisibility(View.GONE);
        // VdsAgent is told of each visibility change made directly on the view.
        VdsAgent.onSetViewVisibility(remarkLabelUser, View.GONE);
        if (item.getLabelTargetResult() != null && item.getLabelTargetResult().getData().size()>0){

            StringBuilder sb = new StringBuilder();
            // Commas go only between names, so three names A, B and C give "A,B,C".
            for (int i = 0; i < item.getLabelTargetResult().getData().size(); i++) {
                sb.append(item.getLabelTargetResult().getData().get(i).getShowName());
                if (i != item.getLabelTargetResult().getData().size() -1){
                    sb.append(",");
                }
            }
            remarkLabelUser.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(remarkLabelUser, View.VISIBLE);
            remarkLabelUser.setText(sb.toString());
        }
    }

}
