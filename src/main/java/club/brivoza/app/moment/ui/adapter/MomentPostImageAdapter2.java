/*
 * Binds each MomentPic to a post-image grid cell. An entry whose appIsNew flag is set shows only
 * the add icon. Any other entry shows its picture with a delete button, plus badge icons switched
 * on by its flags.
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

public class MomentPostImageAdapter2 extends BaseQuickAdapter<MomentPic, BaseViewHolder> {

    public MomentPostImageAdapter2() {
        super(R.layout.view_moment_post_image_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentPic item) {
        Context context = helper.itemView.getContext();
        ImageView imageView = (ImageView) helper.getView(R.id.image);

        // setGone(id, true) makes a view visible and false hides it, so a new entry hides both the
        // picture and the delete button.
        if (item.appIsNew){
            helper.setGone(R.id.button_delete, false);
            helper.setGone(R.id.image_add, true);
            helper.setGone(R.id.image, false);
        }else {
            helper.setGone(R.id.image_add, false);
            helper.setGone(R.id.image, true);
            helper.setGone(R.id.button_delete, true);

            // A non-empty _stickerPic path wins over appImgPath, so the image with stickers
            // applied is shown when it exists.
            if (!TextUtils.isEmpty(item._stickerPic)){
                GlideImageLoader.INSTANCE.loadImageSimple(context, item._stickerPic, imageView);
            }else {
                GlideImageLoader.INSTANCE.loadImageSimple(context, item.appImgPath, imageView);
            }
        }


        // The badges are set for every entry, including add-placeholder entries.
        helper.setGone(R.id.image_post_gif_tag, item.isGif());
        //Fire
        helper.setGone(R.id.image_fire, item.fire);
        helper.setGone(R.id.imageview_fire, item.selfTag);
        helper.setGone(R.id.imageview_sugar, item.currentTag);
        // Routes delete taps to the adapter's child-click listener, where the item position is
        // available.
        helper.addOnClickListener(R.id.button_delete);
    }
}
