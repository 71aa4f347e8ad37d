/*
 * Binds emoji items into a quick-adapter grid. Each cell's image height is forced to the height
 * given at construction, and Glide loads the picture from the item's url. The delete view's
 * visibility follows the item's edit flag, and its taps go to the adapter's child-click listener.
 */
package club.brivoza.app.nim.ui.emoji;

import android.content.Context;
import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.nim.model.SmileyItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 自定义emoji表情的适配器
 */
public final class SmileyAdapter extends BaseQuickAdapter {

    Context context;
    /**
     * item的高度
     */
    int itemHeight;

    public SmileyAdapter(Context context, int itemHeight) {
        super(R.layout.adapter_smiley_edit_item);
        this.context = context;
        this.itemHeight = itemHeight;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        // Items must be SmileyItem, or this cast throws ClassCastException.
        final SmileyItem smileyItem = (SmileyItem) o;
        if (smileyItem._isEdit) {
            holder.setGone(R.id.smiley_del, true);
        } else {
            holder.setGone(R.id.smiley_del, false);
        }

        // Set on every bind so that recycled cells also take itemHeight.
        holder.getView(R.id.smiley_image).getLayoutParams().height = itemHeight;

        // A failed load shows the default failed-image drawable, and animation is turned off.
        RequestOptions options = new RequestOptions().error(R.drawable.nim_default_img_failed).dontAnimate();
        Glide.with(context).load(smileyItem.url).apply(options).into((ImageView) holder.getView(R.id.smiley_image));

        holder.addOnClickListener(R.id.smiley_del);
    }

}
