/*
 * Binds each string to a label chip, styled by public fields the caller sets before binding: the
 * text color, the background resource, and whether the delete icon shows.
 */
package club.brivoza.app.common.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;

import club.brivoza.app.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public final class LabelAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Drawable resource id applied to the label text background on every bind.
     */
    public int backgroundRes;

    /**
     * Must be a format Color.parseColor accepts; null or empty falls back to opaque white.
     */
    public String colorText;
public  boolean showDelete=false;


    public LabelAdapter() {
        super(R.layout.adapter_common_labels);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Both branches set visibility explicitly, since a recycled holder keeps the last item's
        // state.
        if(showDelete){

            helper.setVisible(R.id.iv_common_labels_del, true);
        }
        else{

            helper.setVisible(R.id.iv_common_labels_del, false);
        }


        if (!TextUtils.isEmpty(colorText)) {
            helper.setTextColor(R.id.tv_common_labels_content, Color.parseColor(colorText));
        } else {
            helper.setTextColor(R.id.tv_common_labels_content, Color.parseColor("#FFFFFFFF"));
        }

        helper.getView(R.id.tv_common_labels_content).setBackgroundResource(backgroundRes);
        helper.setText(R.id.tv_common_labels_content, item);
    }
}
