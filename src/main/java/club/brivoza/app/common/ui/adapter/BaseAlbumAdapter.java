package club.brivoza.app.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.R;
import club.brivoza.app.common.model.entity.SUserImageVO;

import com.ch.base.utils.glide.GlideImageLoader;

import java.util.ArrayList;

/**
 * Square album tiles of a fixed size. The tile marked _type 2 carries the "+N" text of the images
 * left out, and tapping it asks the listener to show them all.
 */
public class BaseAlbumAdapter<T extends SUserImageVO> extends RecyclerView.Adapter<BaseAlbumAdapter.ViewHolder> {

    /**
     * The album events under this adapter's name; it is AlbumAdapter's listener.
     */
    public interface AlbumActionListener extends AlbumAdapter.AlbumActionListener {
    }

    protected Context context;
    protected int itemSize;
    protected AlbumAdapter.AlbumActionListener listener;
    protected ArrayList<T> displayItems = new ArrayList<>();

    public BaseAlbumAdapter(Context context, int itemSize, AlbumAdapter.AlbumActionListener listener) {
        this.context = context;
        this.itemSize = itemSize;
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View contentView;
        public View fireView;
        public View fireTag;
        public TextView fireTagText;
        public View maskView;
        public View fireButtonLayout;
        public View firedLayout;
        public TextView fireStatusText;
        public TextView statusText;
        public TextView moreText;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_album_image);
            contentView = view.findViewById(R.id.cl_album_content);
            fireView = view.findViewById(R.id.ll_album_fire);
            fireTag = view.findViewById(R.id.iv_album_fire_tag);
            fireTagText = view.findViewById(R.id.tv_album_fire_tag);
            maskView = view.findViewById(R.id.v_album_mask);
            fireButtonLayout = view.findViewById(R.id.is_fire);
            firedLayout = view.findViewById(R.id.has_fired);
            fireStatusText = view.findViewById(R.id.tv_album_fire_status);
            statusText = view.findViewById(R.id.tv_album_checking_status);
            moreText = view.findViewById(R.id.tv_album_more);
        }
    }

    public void setData(ArrayList<T> data, boolean focus) {
        displayItems.clear();
        if (data != null) {
            displayItems.addAll(data);
        }
    }

    public void showAll() {
    }

    protected int getItemLayoutId() {
        return R.layout.adapter_item_s_album_new;
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T item = displayItems.get(position);
        holder.itemView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (item._type == 2) {
                listener.onAlbumShowAll();
            } else {
                listener.onAlbumClick(item.id, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onAlbumLongClick(item.id, holder.getAdapterPosition());
            }
            return true;
        });
        // the picture and the "+N" text bind here, since a subclass's bindItem need not call this one
        GlideImageLoader.INSTANCE.loadImageWithDefault(context, item.getShowUrl(), R.mipmap.img_defaultimg, holder.imageView);
        if (holder.moreText != null) {
            holder.moreText.setVisibility(item._type == 2 ? View.VISIBLE : View.GONE);
            holder.moreText.setText(item._typeText);
        }
        bindItem(holder, item);
    }

    /**
     * Subclasses add the fire and review marks over the picture and the "+N" text.
     */
    protected void bindItem(ViewHolder holder, SUserImageVO item) {
    }
}
