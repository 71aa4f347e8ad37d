/*
 * Shows a grid of picture tiles: an item flagged appIsNew renders as an add button, and each other
 * item as a thumbnail card. A tap reports the picture through onPicClick and a long press through
 * onPicDelete, leaving the outcome to the listener, while appSelected only sets the card's
 * background color.
 */
package club.brivoza.app.moment.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import androidx.cardview.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.MomentPic;

import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.uikit.common.util.string.StringUtil;

public final class PicSelectAdapter extends BaseQuickAdapter {
    /**
     * Dereferenced on every tap without a null check, so the constructor needs a non-null
     * listener.
     */
    PicSelectListener listener;

    public PicSelectAdapter(PicSelectListener listener) {
        super(R.layout.adapter_moment_pic_sel_item);
        this.listener = listener;
    }

    @Override
    protected final void convert(BaseViewHolder viewHolder, Object data) {
        MomentPic momentPic = (MomentPic)data;
        Context context = viewHolder.itemView.getContext();
        // The listeners are set again on each bind so a recycled holder reports the picture
        // currently bound, not an earlier one.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                listener.onPicClick(momentPic);
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                int adapterPosition = viewHolder.getAdapterPosition();
                listener.onPicDelete(momentPic);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        // Each branch hides the other's view, so a recycled holder never shows both the add button
        // and a thumbnail.
        if (momentPic.appIsNew) {
            viewHolder.getView(R.id.thumbnail).setVisibility(View.GONE);
            viewHolder.getView(R.id.btn_add).setVisibility(View.VISIBLE);
        } else {
            CardView thumbCv = (CardView)viewHolder.getView(R.id.thumbnail);
            thumbCv.setVisibility(View.VISIBLE);
            if(momentPic.appSelected){
                thumbCv.setBackgroundColor(Color.parseColor("#5856D6"));
            }else{
                thumbCv.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            viewHolder.getView(R.id.btn_add).setVisibility(View.GONE);
            // The image load is skipped when the picture has no path.
            if (!StringUtil.isEmpty(momentPic.appImgPath)) {
                GlideImageLoader.INSTANCE.loadImageWithDefault(context, momentPic.appImgPath, 0, (ImageView)viewHolder.getView(R.id.img));
            }
        }
    }

    public interface PicSelectListener {
        void onPicClick(MomentPic pic);

        void onPicDelete(MomentPic pic);
    }
}
