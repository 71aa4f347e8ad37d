/*
 * Album adapter that shows at most nine images from setData. When there are more, the ninth is
 * marked type 2 with a "+N" count of the hidden ones, and showAll swaps in the full list and
 * clears every marker.
 */
package club.brivoza.app.common.ui.adapter;

import android.content.Context;

import club.brivoza.app.R;
import club.brivoza.app.common.model.entity.SUserImageVO;

import java.util.ArrayList;

public final class LimitedAlbumAdapter extends AlbumAdapter<SUserImageVO> {


    public LimitedAlbumAdapter(Context context, int itemHeight, AlbumActionListener listener) {
        super(context, itemHeight, listener);
    }

    /**
     * The caller's own list, not a copy, kept so showAll can restore it.
     */
    ArrayList<SUserImageVO> allImages;

    @Override
    public void setData(ArrayList<SUserImageVO> data, boolean showAdd) {
        this.allImages = data;

        // Cleared before the null check, so null data leaves the list empty.
        items.clear();
        if (data == null) return;
        for (int i = 0; i < data.size(); i++) {
            // Markers are reset first because these objects are shared and may carry an earlier
            // "+N".
            data.get(i)._type = 0;
            data.get(i)._typeText = "";

            if (data.size() > 9) {
                if (i <= 8)
                    this.items.add(data.get(i));
                // Example: with 12 images, indexes 0 to 8 are kept, and index 8 gets "+3".
                if (i == 8) {
                    items.get(i)._type = 2;//展示所有
                    items.get(i)._typeText = "+" + (data.size() - 9);
                }
            } else
                this.items.add(data.get(i));

        }



    }

    @Override
    public void showAll() {
        // Clearing the markers removes the overlay from the ninth image once every image is
        // visible.
        for (SUserImageVO item : allImages) {
            item._type = 0;
            item._typeText = "";
        }
        items.clear();
        items.addAll(allImages);

        this.notifyDataSetChanged();
    }


    @Override
    protected int getItemLayoutId() {
        return R.layout.adapter_item_s_album_new;
    }

}
