/*
 * Renders the images attached to a new post: an appIsNew item shows as the album-add tile, and
 * each other item loads its sticker image when present, falling back to the original path. Taps on
 * the delete button are reported through the adapter's item-child click listener.
 */
package club.brivoza.app.moment.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.MomentPic;

import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public final class PostImageAdapter extends BaseQuickAdapter {

    public PostImageAdapter() {
        super(R.layout.view_moment_post_image_item);
    }

    @Override
    protected final void convert(BaseViewHolder viewHolder, Object data) {
        MomentPic item = (MomentPic) data;
        Context context = viewHolder.itemView.getContext();
        ImageView image = (ImageView)viewHolder.getView(R.id.image);
        if (item.appIsNew) {
            // The delete button is hidden here, so the add tile cannot be removed.
            viewHolder.setGone(R.id.btn_del_img, false);
            image.setImageResource(R.mipmap.bg_album_add);
        } else {
            viewHolder.setGone(R.id.btn_del_img, true);
            // A non-empty sticker version takes priority over the original image path.
            if(!TextUtils.isEmpty(item._stickerPic)){
                GlideImageLoader.INSTANCE.loadImageWithDefault(context, item._stickerPic, 0, image);
            }else{
                GlideImageLoader.INSTANCE.loadImageWithDefault(context, item.appImgPath, 0, image);
            }
        }

        // The fire badge is visible only when the item's fire flag is set.
        viewHolder.setGone(R.id.image_fire, item.fire);
        // Registers the delete button so its taps reach the adapter's OnItemChildClickListener.
        viewHolder.addOnClickListener(R.id.btn_del_img);
    }
}
