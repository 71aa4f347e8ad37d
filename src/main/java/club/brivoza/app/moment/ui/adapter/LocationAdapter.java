/*
 * Lists nearby places and lets the user pick one, marked by a check icon and stored in each item's
 * isSel flag. Tapping a row clears the flag on every item in the adapter's data, sets it on the
 * tapped one, and rebinds the list.
 */
package club.brivoza.app.moment.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.MomentPois;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public final class LocationAdapter extends BaseQuickAdapter {

    public LocationAdapter() {
        super(R.layout.adapter_moment_loaction);
    }

    @Override
    protected final void convert(BaseViewHolder viewHolder, final Object data) {
        MomentPois item = (MomentPois) data;
        ((TextView)viewHolder.getView(R.id.tv_loc_name)).setText(item.name);
        // An empty description hides its view so the row collapses to the name; the other branch
        // makes it visible again for recycled holders.
        if(TextUtils.isEmpty(item.desc)){
            viewHolder.getView(R.id.tv_loc_desc).setVisibility(View.GONE);
        }else{
            viewHolder.getView(R.id.tv_loc_desc).setVisibility(View.VISIBLE);
            ((TextView)viewHolder.getView(R.id.tv_loc_desc)).setText(item.desc);
        }
        if(item.isSel){
            viewHolder.getView(R.id.img_check).setVisibility(View.VISIBLE);
        }else{
            viewHolder.getView(R.id.img_check).setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an already selected row skips the clearing pass; its flag stays true and
                // the list just refreshes.
                if(!item.isSel){
                    for (Object npoi : mData) {
                        ((MomentPois) npoi).isSel = false;
                    }
                }
                item.isSel = true;
                // Rebinds every row so the previously checked place loses its icon.
                notifyDataSetChanged();
            }
        });
    }
}
