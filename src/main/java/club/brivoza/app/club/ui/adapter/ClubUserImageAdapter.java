package club.brivoza.app.club.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import club.brivoza.app.R;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.common.ui.adapter.AlbumAdapter;
import club.brivoza.app.common.ui.adapter.BaseAlbumAdapter;
import club.brivoza.app.common.ui.adapter.GalleryAlbumAdapter;

import com.ch.base.utils.glide.GlideImageLoader;

import java.util.ArrayList;

/**
 * Album adapter that adds fire-image display and review-status labels on top of
 * GalleryAlbumAdapter's binding.
 */
public class ClubUserImageAdapter<T extends SUserImageVO> extends GalleryAlbumAdapter<T> {

    /**
     * The shown cells under the name this adapter's users read and fill: the same list as
     * displayItems.
     */
    public final ArrayList<T> items = displayItems;

    public ClubUserImageAdapter(Context context, int layoutId, int offset, AlbumAdapter.AlbumActionListener mActionListener) {
        super(context, layoutId, offset, mActionListener);
    }

    @Override
    protected void bindItem(BaseAlbumAdapter.ViewHolder holder, SUserImageVO item) {
        // The base binding runs first, so the changes below override what it set.
        super.bindItem(holder, item);
        // Fire images hide the content view and show fireView, loading the thumbnail with the
        // default image as fallback.
        if (item.fire) {
            holder.fireView.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.GONE);
            holder.contentView.setBackgroundColor(Color.TRANSPARENT);
            GlideImageLoader.INSTANCE.loadImageWithDefault(context, item.thumUrl, R.mipmap.img_defaultimg, holder.imageView);
        }
        // Only DOING and UNPASS change labels, and other statuses keep the base binding. Fire
        // images use fireStatusText, the others use statusText with icons cleared.
        if (item.checkStatus != null) {
            switch (item.checkStatus) {
                case "DOING":
                    if (item.fire) {
                        holder.fireStatusText.setText("审核中");
                    } else {
                        holder.statusText.setText("审核中");
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.statusText.setCompoundDrawables(null, null, null, null);
                        // In-review text is white, and UNPASS below uses red.
                        holder.statusText.setTextColor(Color.parseColor("#FFFFFFFF"));
                    }
                    break;
                case "UNPASS":
                    if (item.fire) {
                        holder.fireStatusText.setText("审核未通过");
                    } else {
                        holder.statusText.setText("审核未通过");
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.statusText.setCompoundDrawables(null, null, null, null);
                        holder.statusText.setTextColor(Color.parseColor("#FFFF2D55"));
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
