package club.brivoza.app.common.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.model.entity.SUserImageVO;

import java.util.ArrayList;

/**
 * The album grid under the names the my-album adapter uses: its listener is BaseAlbumAdapter's
 * AlbumActionListener, a cell is an ImageViewHolder (the base cell plus the add button and the
 * current/self tags) and the shown cells are an Items list.
 */
public abstract class ImageAdapter<T extends SUserImageVO> extends BaseAlbumAdapter<T> {

    public ImageAdapter(Context context, int itemSize, AlbumAdapter.AlbumActionListener listener) {
        super(context, itemSize, listener);
    }

    /**
     * The shown cells, typed so that a subclass that names its base without type arguments still
     * reads SUserImageVO items.
     */
    public static class Items extends ArrayList<SUserImageVO> {
    }

    public static class ImageViewHolder extends BaseAlbumAdapter.ViewHolder {
        public View addButton;
        public View imageLayout;
        public TextView typeText;
        public View currentTagBadge;
        public View selfTagBadge;

        public ImageViewHolder(View view) {
            super(view);
            addButton = view.findViewById(R.id.iv_album_add);
            imageLayout = view.findViewById(R.id.cl_album_content);
            typeText = moreText;
            currentTagBadge = view.findViewById(R.id.tv_album_current_tag);
            selfTagBadge = view.findViewById(R.id.tv_album_self_tag);
        }
    }
}
