/*
 * Binds location search results to rows that show the name, an optional description, and a check
 * mark on the selected entry.
 */
package club.brivoza.app.common.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;

import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.obvatra.nim.location.model.MomentPois;

public class LocationSearchAdapter extends BaseItemAdapter<MomentPois, BaseViewHolder> {

    public LocationSearchAdapter() {
        super(R.layout.adapter_nim_loaction_search);
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentPois item) {
        ((TextView) helper.getView(R.id.tv_loc_name)).setText(item.name);
        // Rows are recycled, so both branches set visibility explicitly; a null or empty
        // description hides its view.
        if (TextUtils.isEmpty(item.desc)) {
            View descView = helper.getView(R.id.tv_loc_desc);
            descView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(descView, View.GONE);
        } else {
            View descView = helper.getView(R.id.tv_loc_desc);
            descView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(descView, View.VISIBLE);
            ((TextView) helper.getView(R.id.tv_loc_desc)).setText(item.desc);
        }
        // isSel alone decides the check mark, and each visibility change is also reported to
        // VdsAgent.
        if (item.isSel) {
            View checkView = helper.getView(R.id.img_check);
            checkView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(checkView, View.VISIBLE);
        } else {
            View checkView = helper.getView(R.id.img_check);
            checkView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(checkView, View.GONE);
        }

    }
}
