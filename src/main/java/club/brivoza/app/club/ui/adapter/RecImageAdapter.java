/*
 * Shows recommendation images at the content width, which is the screen width minus 40 dp, with
 * each height scaled to that picture's proportions, loading each picture through Glide into a
 * custom target.
 */
package club.brivoza.app.club.ui.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.club.model.entity.RecImageEntity;

import com.bumptech.glide.Glide;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ch.base.utils.AndroidUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class RecImageAdapter extends BaseQuickAdapter<RecImageEntity,BaseViewHolder>{

    int width=0;

    public RecImageAdapter() {
        super(R.layout.adapter_rec_image_item);
        width=AndroidUtils.getScreenWidth()- AndroidUtils.dp2px(40);
    }

    @Override
    protected void convert(BaseViewHolder helper, final RecImageEntity item) {
        final ImageView rec_image=helper.getView(R.id.rec_image);
        // The bound item is stored as a tag so the asynchronous callback can tell whether the view
        // has since been rebound to another item.
        rec_image.setTag(R.id.rec_image, item);
        Glide.with(helper.itemView.getContext()).load(item.img).dontAnimate().into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                // A result that arrives after the view was rebound is dropped, so it cannot
                // overwrite the newer item's picture.
                if (rec_image.getTag(R.id.rec_image) != item) {
                    return;
                }
                ViewGroup.LayoutParams params=rec_image.getLayoutParams();
                    // Example: with width 1000 and an 800×600 image, height = 1000*600/800 = 750;
                    // multiplying before dividing keeps integer precision.
                    params.height=width*resource.getIntrinsicHeight()/resource.getIntrinsicWidth();
                    rec_image.setImageDrawable(resource);
            }
        });
    }

}
