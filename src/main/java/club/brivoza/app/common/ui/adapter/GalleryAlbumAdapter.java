/*
 * setData keeps the full list in images and fills the base class's displayItems with either all of
 * it or its first maxVisible entries. showAll clears the overflow marker and shows everything.
 * markFired flags images by id and refreshes their rows. bindItem draws the fire tag, mask and
 * buttons from each item's fire and fired flags.
 */
package club.brivoza.app.common.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import club.brivoza.app.R;
import club.brivoza.app.common.model.entity.SUserImageForDetailVO;
import club.brivoza.app.common.model.entity.SUserImageVO;

import com.ch.base.utils.glide.GlideImageLoader;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

/**
 * Album adapter that shows at most maxVisible images; the last visible one is marked with the number of hidden images.
 */
public class GalleryAlbumAdapter<T extends SUserImageVO> extends BaseAlbumAdapter<T> {
    /**
     * Zero or less means no cap, and setData then shows every image.
     */
    public int maxVisible = 0;
    /**
     * Full list from the last setData; displayItems holds the shown prefix of it.
     */
    public ArrayList<T> images;
    /** Set by the user detail screen when the album owner is uncertified. */
    public boolean uncertMode;
    /** Set by the user detail album screen for its compact grid. */
    public boolean isCompact;

    public GalleryAlbumAdapter(Context context, int setResId, int maxVisible, AlbumAdapter.AlbumActionListener actionListener) {
        super(context, setResId, actionListener);
        this.maxVisible = maxVisible;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.adapter_item_s_album_new;
    }

    @Override
    public void setData(ArrayList<T> data, boolean focus) {
        this.images = data;
        displayItems.clear();
        // A null list leaves displayItems empty and images null.
        if (null != data) {
            if (maxVisible <= 0) {
                showAll();
            } else {
                for (int i = 0; i < data.size(); i++) {
                    // Worked case: with maxVisible 3 and five images, indices 0 to 2 are added,
                    // and at index 2 _type becomes 2 and _typeText becomes "+2"; indices 3 and 4
                    // are skipped. displayItems.get(i) is the same object as data.get(i) here
                    // because displayItems is filled in order from empty.
                    if (data.size() > maxVisible) {
                        if (i <= maxVisible - 1) {
                            displayItems.add(data.get(i));
                        }
                        if (i == maxVisible - 1) {
                            // The marker is written on the shared item object, so it stays on that
                            // image until showAll resets it.
                            displayItems.get(i)._type = 2;
                            displayItems.get(i)._typeText = "+" + (data.size() - maxVisible);
                        }
                    } else {
                        // With no overflow, items are added without clearing any marker left from
                        // an earlier capped call.
                        displayItems.add(data.get(i));
                    }
                }
            }
        }
    }

    @Override
    public void showAll() {
        // Expects images to be set; setData calls this only after its null check.
        for (SUserImageForDetailVO image : images) {
            image._type = 0;
            image._typeText = "";
        }
        displayItems.clear();
        displayItems.addAll(images);
        notifyDataSetChanged();
    }

    /**
     * Marks every image whose id matches, not just the first. The index passed to
     * notifyItemChanged is the position in images, which matches the shown row because
     * displayItems is a prefix of images.
     */
    public void markFired(String item) {
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                SUserImageForDetailVO image = images.get(i);
                if (image.id.equals(item)) {
                    image.fired = true;
                    notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    protected void bindItem(ViewHolder holder, SUserImageVO item) {
        // Fire images show the tag and a mask. Fired ones get the fixed dark mask and the fired
        // layout instead of the fire button. Non-fire items hide the tag, mask and fire layouts.
        if (item.fire) {
            holder.fireTag.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.fireTag, View.VISIBLE);
            holder.fireTagText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.fireTagText, View.VISIBLE);
            if (item.fired) {
                holder.maskView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.maskView, View.VISIBLE);
                holder.maskView.setBackgroundColor(Color.parseColor("#A8474766"));
                holder.fireButtonLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.fireButtonLayout, View.GONE);
                holder.firedLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.firedLayout, View.VISIBLE);
            } else {
                holder.maskView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.maskView, View.VISIBLE);
                // Unfired fire items use their own mask colour from getFireColor.
                holder.maskView.setBackgroundColor(item.getFireColor());
                holder.fireButtonLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.fireButtonLayout, View.VISIBLE);
                holder.firedLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.firedLayout, View.GONE);
            }
            // Only fire items load an image in this method, from thumFurUrl with img_defaultimg as
            // the fallback.
            GlideImageLoader.INSTANCE.loadImageWithDefault(context, item.thumFurUrl, R.mipmap.img_defaultimg, holder.imageView);
        } else {
            holder.fireTag.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.fireTag, View.GONE);
            holder.fireTagText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.fireTagText, View.GONE);
            holder.maskView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.maskView, View.GONE);
            holder.fireButtonLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.fireButtonLayout, View.GONE);
            holder.firedLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.firedLayout, View.GONE);
        }
    }
}
