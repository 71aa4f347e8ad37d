/*
 * Binds each string of a selection list to one row layout and styles it by a mode chosen at
 * construction. Every row shows its text and hides the divider on the first row. Mode 1 highlights
 * and bolds the row at selectedIndex; modes 2 and 4 colour the last row differently from the rest;
 * mode 3 colours every row alike. Any other mode, including the default -1, sets text and divider
 * only.
 */
package club.brivoza.app.common.adapter;

import android.graphics.Typeface;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.BaseItemAdapter;

import com.chad.library.adapter.base.BaseViewHolder;

public class SelectListAdapter extends BaseItemAdapter<String, BaseViewHolder> {
    /**
     * Compared with adapter positions, which start at 0, so the default -1 matches no row.
     */
    int selectedIndex = -1;
    int mode = -1;

    /**
     * Leaves mode at -1, so convert applies none of the colour branches.
     */
    public SelectListAdapter() {
        super(R.layout.dialog_select_list_common_item);
    }

    public SelectListAdapter(int mode, int selectedIndex) {
        super(R.layout.dialog_select_list_common_item);
        this.selectedIndex = selectedIndex;
        this.mode = mode;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_dialog_select_list_common_text, item);
        // In this library setGone(id, true) shows the view and false hides it, so only the top row
        // has no divider above it.
        if (helper.getAdapterPosition() == 0) {
            helper.setGone(R.id.view_line, false);
        } else {
            helper.setGone(R.id.view_line, true);
        }
        // Both branches set colour and typeface, because a recycled row may still carry the bold
        // style from an earlier position.
        if (mode == 1) { // 选中项高亮加粗
            if (helper.getAdapterPosition() == selectedIndex) {
                helper.setTextColor(R.id.tv_dialog_select_list_common_text, mContext.getResources().getColor(R.color.sel_btn_1_n));
                helper.setTypeface(R.id.tv_dialog_select_list_common_text, Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                helper.setTextColor(R.id.tv_dialog_select_list_common_text, mContext.getResources().getColor(R.color.moment_nickname_color1));
                helper.setTypeface(R.id.tv_dialog_select_list_common_text, Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        } else if (mode == 2) { // 最后一项使用不同颜色
            // With three items, positions 0 and 1 get sel_btn_1_n and position 2 gets
            // moment_nickname_color1.
            if (helper.getAdapterPosition() == getItemCount() - 1) {
                helper.setTextColor(R.id.tv_dialog_select_list_common_text, mContext.getResources().getColor(R.color.moment_nickname_color1));
            } else {
                helper.setTextColor(R.id.tv_dialog_select_list_common_text, mContext.getResources().getColor(R.color.sel_btn_1_n));
            }
        } else if (mode == 3) {
            helper.setTextColor(R.id.tv_dialog_select_list_common_text, mContext.getResources().getColor(R.color.sel_btn_1_n));
        } else if (mode == 4) { // 最后一项使用不同颜色
            // Same last-row rule as mode 2, but the other rows use color_A0A0B2 instead of
            // sel_btn_1_n.
            if (helper.getAdapterPosition() == getItemCount() - 1) {
                helper.setTextColor(R.id.tv_dialog_select_list_common_text, mContext.getResources().getColor(R.color.moment_nickname_color1));
            } else {
                helper.setTextColor(R.id.tv_dialog_select_list_common_text, mContext.getResources().getColor(R.color.color_A0A0B2));
            }
        }
    }

}
