/*
 * Binds a selectable list of location entries, where each row shows a name, an optional
 * description and a check mark for the selected entry. A click on a row moves the selection to
 * that row and redraws the whole list.
 */
package club.brivoza.app.moment.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.BaseItemAdapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.obvatra.nim.location.model.MomentPois;

/**
 * Each row is filled from a MomentPois, reading its name, desc and isSel fields.
 */
public class LocationAdapter2 extends BaseItemAdapter<MomentPois, BaseViewHolder> {

    public LocationAdapter2() {
        super(R.layout.adapter_moment_loaction);
    }

    @Override
    protected void convert(BaseViewHolder holder, final MomentPois item) {

	    ((TextView)holder.getView(R.id.tv_loc_name)).setText(item.name);
	    // Visibility is set in both branches because rows are recycled, so a row reused from an
	    // entry with a description would otherwise keep showing it.
	    if(TextUtils.isEmpty(item.desc)) {
	        View descView = holder.getView(R.id.tv_loc_desc);
	        descView.setVisibility(View.GONE);
	        // Each visibility change is also reported to the GrowingIO agent, so the tracked state
	        // matches the view.
	        VdsAgent.onSetViewVisibility(descView, View.GONE);
        }else{
            View descView = holder.getView(R.id.tv_loc_desc);
            descView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(descView, View.VISIBLE);
            ((TextView)holder.getView(R.id.tv_loc_desc)).setText(item.desc);
        }

        // The check mark follows isSel on the data, so the selection survives recycling and
        // rebinding.
        if(item.isSel) {
	        View checkView = holder.getView(R.id.img_check);
	        checkView.setVisibility(View.VISIBLE);
	        VdsAgent.onSetViewVisibility(checkView, View.VISIBLE);
        }else{
            View checkView = holder.getView(R.id.img_check);
            checkView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(checkView, View.GONE);
        }

	    // A new listener is set on every bind so that it captures the item now shown in this
	    // recycled row.
	    holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
               VdsAgent.onClick(this, v);
               // Clicking an unselected item clears isSel across the data first, so only the clicked
               // item stays selected. Clicking the selected item keeps it selected, and there is
               // no way to toggle it off.
               if(!item.isSel) {
                   for(MomentPois p: getData()) {
                       p.isSel = false;
                   }
               }
               item.isSel = true;
               // The whole list is redrawn because the previously selected row, wherever it sits,
               // has to hide its check mark.
               notifyDataSetChanged();
            }
        });
    }

}
