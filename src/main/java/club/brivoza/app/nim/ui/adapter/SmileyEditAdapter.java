/*
 * Binds SmileyItem entries into a grid of images that Glide loads from each item's url. Each
 * image's height is forced to the value given at construction. The delete control is visible only
 * while the item's _isEdit flag is set, and taps on it reach the adapter's child click listener.
 */
package club.brivoza.app.nim.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.nim.model.SmileyItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ch.base.utils.UrlUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class SmileyEditAdapter extends BaseQuickAdapter<SmileyItem, BaseViewHolder> {
    Context context;
    int imageHeight;

    public SmileyEditAdapter(Context context, int imageHeight) {
        super(R.layout.adapter_smiley_edit_item);
        this.context = context;
        this.imageHeight = imageHeight;
    }

    @Override
    protected void convert(final BaseViewHolder helper, SmileyItem item) {
        // setGone with true makes the view visible and with false hides it, so the delete control
        // tracks _isEdit on every bind.
        if (item._isEdit)
            helper.setGone(R.id.smiley_del, true);
        else
            helper.setGone(R.id.smiley_del, false);

        // The height is written on every bind so recycled cells always match imageHeight.
        helper.getView(R.id.smiley_image).getLayoutParams().height = imageHeight;

        // Shared Glide options from GlideImageLoader, with nim_default_img_failed shown when a
        // load fails.
        RequestOptions options = GlideImageLoader.INSTANCE.getOption(true).error(R.drawable.nim_default_img_failed);
        // GIF urls load through asGif so they animate; all other urls load as static images.
        if (UrlUtils.isGif(item.url))
            Glide.with(context).asGif().load(item.url).apply(options).into((ImageView) helper.getView(R.id.smiley_image));
        else
            Glide.with(context).load(item.url).apply(options).into((ImageView) helper.getView(R.id.smiley_image));

        // Registers the delete control so its taps are delivered as child clicks with the item's
        // position.
        helper.addOnClickListener(R.id.smiley_del);
    }
}
