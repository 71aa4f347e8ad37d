/*
 * Backs a list of SelectData rows. Entries whose type is 1 show a checkbox that toggles isChecked
 * on tap; other rows are plain, unclickable labels. Rows reuse a ViewHolder kept in the view tag.
 * An optional OnItemCheckListener can veto a check, and getSelectedList gathers the checked
 * entries afterwards.
 */
package club.brivoza.app.common.select.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.select.model.SelectData;

import java.util.ArrayList;

public class ListDataAdapter extends BaseAdapter {

    private ArrayList<SelectData> mDataList = new ArrayList<>();
    private LayoutInflater mInflater;
    private OnItemCheckListener mOnItemCheckListener;

    public ListDataAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A recycled view already carries its ViewHolder in its tag, set by the ViewHolder
        // constructor, so only new views are inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dialog_select_window_item, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SelectData selectData = mDataList.get(position);
        if (selectData.type == 1) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(selectData.isChecked);
            ViewHolder finalHolder = holder;
            // The handler is rebound on every getView with the current position, so a recycled row
            // never toggles the item it showed before.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state flips before the listener is asked, so the listener sees the new
                    // value. A veto forces false rather than restoring the old value: vetoing a
                    // false-to-true click puts it back to false, and vetoing a true-to-false click
                    // leaves it false.
                    final boolean newChecked = !mDataList.get(position).isChecked;
                    mDataList.get(position).isChecked = newChecked;
                    finalHolder.checkBox.setChecked(newChecked);
                    // With no listener set, every change is allowed.
                    final boolean isAllowChange = mOnItemCheckListener == null ? true : mOnItemCheckListener.itemCheckChanged(position, newChecked);
                    if (!isAllowChange) {
                        mDataList.get(position).isChecked = false;
                        finalHolder.checkBox.setChecked(false);
                    }
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
            // Cleared because a recycled view may carry a checkbox row's click handler;
            // setClickable(false) runs after it so the row ends up not clickable.
            holder.rootView.setOnClickListener(null);
            holder.rootView.setClickable(false);
        }
        holder.title.setText(selectData.name);

        return convertView;
    }

    /**
     * Keeps the caller's list itself, so checkbox toggles also change the caller's SelectData
     * objects.
     */
    public void setData(ArrayList<SelectData> mDataList) {
        this.mDataList = mDataList;
    }

    /**
     * Returns a new list of the checked entries in their original order; it is empty if none is
     * checked.
     */
    public ArrayList<SelectData> getSelectedList() {
        ArrayList<SelectData> selectedList = new ArrayList<>();
        for (SelectData sd : mDataList) {
            if (sd.isChecked) {
                selectedList.add(sd);
            }
        }
        return selectedList;
    }

    public void setOnItemCheckListener(OnItemCheckListener mOnItemCheckListener) {
        this.mOnItemCheckListener = mOnItemCheckListener;
    }

    public interface OnItemCheckListener {
        boolean itemCheckChanged(int position, boolean checekd);
    }

    public class ViewHolder {
        public View rootView;
        public TextView title;
        public CheckBox checkBox;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.title = (TextView) rootView.findViewById(R.id.dialog_select_title);
            this.checkBox = (CheckBox) rootView.findViewById(R.id.dialog_select_checkbox);
            rootView.setTag(this);
        }
    }

}
