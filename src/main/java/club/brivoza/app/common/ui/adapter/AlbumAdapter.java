/*
 * Binds album images to a RecyclerView, with an optional trailing add tile, and turns taps into
 * AlbumActionListener calls. bindItem resets the recycled views, picks add tile, more tile or
 * normal image from _type, then applies video, blur, tag and review-status overlays. Fired images
 * go to bindFireItem instead. The three listener classes call back into the package-private
 * handlers at the end, and these do nothing when listener is null.
 */
package club.brivoza.app.common.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.R;
import club.brivoza.app.common.model.entity.SUserImageVO;

import com.ch.base.utils.glide.GlideImageLoader;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

// 添加 “添加”相册
public class AlbumAdapter<T extends SUserImageVO> extends RecyclerView.Adapter {

    protected Context context;
    public AlbumActionListener listener;
    /**
     * Every row is created exactly this many pixels tall; with the default 0 the rows have no
     * height.
     */
    public int itemHeight = 0;
    public ArrayList<T> items = new ArrayList<>();
    /**
     * When false, sensitive items show their image and tags like any other item.
     */
    public boolean blurSensitive = true;  // 是否模糊化敏感图片
    /**
     * When true, video items also show videoLength next to the video icon.
     */
    public boolean showVideoDuration = false;

    public AlbumAdapter(Context context, int itemHeight, AlbumActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.itemHeight = itemHeight;
    }

    /**
     * Replaces items with the list's entries and treats null as empty. With addBtn, an add tile is
     * appended only for 1 to 19 entries: 5 images give 6 items, while 0 or 20 give no tile. The
     * tile is a new SUserImageVO with _type USER_IMG_ADD, so it exists only in items. There is no
     * notify call here, so the RecyclerView redraws only after the caller notifies the adapter.
     */
    public void setData(ArrayList<T> list, boolean addBtn) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        if (!addBtn) {
            return;
        }
        if (items.size() < 20 && items.size() > 0) {
            SUserImageVO addView = new SUserImageVO();
            addView._type = SUserImageVO.USER_IMG_ADD;
            items.add((T) addView);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Id of the item last bound to this holder; the click and long-click handlers read it when
         * the tap happens.
         */
        public String albumId;
        public ImageView image;
        public ImageView nullImage;
        public View selfTag;
        public View currentTag;
        public TextView moreText;
        public LinearLayout isFire;
        public LinearLayout hasFired;
        public TextView fireText;
        public TextView firedText;
        public TextView fireForMeText;
        public View fireForMe;
        public View fireForOther;
        public FrameLayout moreMask;
        public TextView checkingStatus;
        public ImageView imageNull;
        public ConstraintLayout contentLayout;
        public ImageView videoIcon;
        public TextView videoDuration;

        public ImageViewHolder(View view) {
            super(view);
            selfTag = view.findViewById(R.id.album_self_tag);
            currentTag = view.findViewById(R.id.album_current_tag);
            checkingStatus = view.findViewById(R.id.tv_album_checking_status);
            image = view.findViewById(R.id.tv_album_image);
            nullImage = view.findViewById(R.id.image_cover);
            moreText = (TextView) view.findViewById(R.id.tv_album_more);
            fireForMe = view.findViewById(R.id.ll_fire_for_me);
            fireForOther = view.findViewById(R.id.ll_fire_for_other);
            isFire = (LinearLayout) view.findViewById(R.id.is_fire);
            hasFired = (LinearLayout) view.findViewById(R.id.has_fired);
            fireText = (TextView) view.findViewById(R.id.tv_fire);
            firedText = (TextView) view.findViewById(R.id.tv_fired);
            fireForMeText = (TextView) view.findViewById(R.id.tv_fire_for_me);
            moreMask = view.findViewById(R.id.fl_album_more_mask);
            imageNull = view.findViewById(R.id.iv_album_image_null);
            contentLayout = view.findViewById(R.id.cl_album_content);
            videoIcon = view.findViewById(R.id.iv_album_video);
            videoDuration = view.findViewById(R.id.tv_album_video_duration);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public ImageViewHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(getItemLayoutId(), viewGroup, false);
        // Replaces the inflated layout params so each row fills the parent's width and is exactly
        // itemHeight tall.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        return new ImageViewHolder(view);
    }

    public void showAll() {
    }

    /**
     * Binds in stages: reset, tile type and handlers, video overlay, blur or tag, then image and
     * review status. A later stage can hide what an earlier one showed.
     */
    public void bindItem(ImageViewHolder holder, int position) {
        SUserImageVO item = items.get(position);
        // Hides tags and fire badges left over from the holder's previous item; each change is
        // also reported to VdsAgent.
        holder.fireForMe.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.fireForMe, View.GONE);
        holder.fireForOther.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.fireForOther, View.GONE);
        holder.currentTag.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.currentTag, View.GONE);
        holder.selfTag.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.selfTag, View.GONE);
        // A null entry stops here and keeps the image, handlers and overlays of the previous bind.
        if (item == null) {
            return;
        }
        holder.albumId = item.id;
        holder.checkingStatus.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.checkingStatus, View.GONE);
        holder.moreMask.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.moreMask, View.GONE);
        // Type 1 is USER_IMG_ADD: shows the add drawable, sends taps to onAlbumAdd, drops
        // long-click and hides the cover and video views; nothing below runs for it.
        if (item._type == 1) {
            holder.image.setImageDrawable(context.getResources().getDrawable(R.mipmap.bg_album_add));
            holder.image.setOnClickListener(new AddClickListener(this));
            holder.image.setOnLongClickListener(null);
            holder.nullImage.setVisibility(View.GONE);
            holder.videoIcon.setVisibility(View.GONE);
            holder.videoDuration.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.videoDuration, View.GONE);
        } else {
            // Type 2 is USER_IMG_MORE, which shows _typeText and sends taps to onAlbumShowAll.
            // Every other type, 0, 3 and 4 included, gets normal click and long-click handling.
            if (item._type == 2) {
                holder.moreMask.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.moreMask, View.VISIBLE);
                holder.moreText.setText(item._typeText);
                holder.image.setOnClickListener(new ShowAllClickListener(this));
                holder.image.setOnLongClickListener(null);
            } else {
                holder.image.setLongClickable(true);
                // Reads albumId at tap time but uses the position captured at bind time; returning
                // true consumes the long press.
                holder.image.setOnLongClickListener(view -> {
                    if (listener != null) {
                        listener.onAlbumLongClick(holder.albumId, position);
                    }
                    return true;
                });
                holder.image.setOnClickListener(new ItemClickListener(this, holder, position));
            }

            if (item.isVideo()) {
                holder.videoIcon.setVisibility(View.VISIBLE);
                if (showVideoDuration) {
                    holder.videoDuration.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.videoDuration, View.VISIBLE);
                    holder.videoDuration.setText(item.videoLength);
                } else {
                    holder.videoDuration.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.videoDuration, View.GONE);
                }

            } else {
                holder.videoIcon.setVisibility(View.GONE);
                holder.videoDuration.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.videoDuration, View.GONE);
            }

            // 是否显示模糊化图片
            if (item.sensitive && blurSensitive) {
                holder.nullImage.setVisibility(View.VISIBLE);
                holder.videoIcon.setVisibility(View.GONE);
                holder.videoDuration.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.videoDuration, View.GONE);
            } else {
                holder.nullImage.setVisibility(View.GONE);
                if (item.currentTag) {
                    holder.currentTag.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.currentTag, View.VISIBLE);
                } else if (item.selfTag) {
                    holder.selfTag.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.selfTag, View.VISIBLE);
                }
            }

            if (item.fire) {
                bindFireItem(holder, item);
            } else {

                // When the item has no URL at all, getShowUrl returns an empty string and that is
                // what the loader receives.
                GlideImageLoader.INSTANCE.loadImageWithDefault(context, item.getShowUrl(), R.mipmap.img_defaultimg, holder.image);

                // Only DOING (white) and UNPASS (red) show a status, and any other value keeps it
                // hidden from the reset above. Compound drawables are cleared so none carry over
                // from another item.
                if (item.checkStatus != null) {
                    switch (item.checkStatus) {
                        case "DOING":
                            holder.checkingStatus.setText("审核中");
                            holder.checkingStatus.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(holder.checkingStatus, View.VISIBLE);
                            holder.checkingStatus.setCompoundDrawables(null, null, null, null);
                            holder.checkingStatus.setTextColor(Color.parseColor("#FFFFFFFF"));
                            break;
                        case "UNPASS":
                            holder.checkingStatus.setText("审核未通过");
                            holder.checkingStatus.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(holder.checkingStatus, View.VISIBLE);
                            holder.checkingStatus.setCompoundDrawables(null, null, null, null);
                            holder.checkingStatus.setTextColor(Color.parseColor("#FFFF2D55"));
                            break;
                    }
                }
            }
        }
    }

    /**
     * Loads thumUrl directly rather than a masked URL. A DOING or UNPASS status is shown and
     * returns early, so no fire badge appears. Otherwise the status is hidden and fireForMe is
     * shown, while fireForOther stays hidden from the reset.
     */
    protected void bindFireItem(ImageViewHolder holder, SUserImageVO item) {
        GlideImageLoader.INSTANCE.loadImageWithDefault(context, item.thumUrl, R.mipmap.img_defaultimg, holder.image);
        if (item.checkStatus != null) {
            switch (item.checkStatus) {
                case "DOING":
                    holder.checkingStatus.setText("审核中");
                    holder.checkingStatus.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.checkingStatus, View.VISIBLE);
                    holder.checkingStatus.setCompoundDrawables(null, null, null, null);
                    holder.checkingStatus.setTextColor(Color.parseColor("#FFFFFFFF"));
                    return;
                case "UNPASS":
                    holder.checkingStatus.setText("审核未通过");
                    holder.checkingStatus.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.checkingStatus, View.VISIBLE);
                    holder.checkingStatus.setCompoundDrawables(null, null, null, null);
                    holder.checkingStatus.setTextColor(Color.parseColor("#FFFF2D55"));
                    return;
            }
        }
        holder.checkingStatus.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.checkingStatus, View.GONE);
        holder.fireForMe.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(holder.fireForMe, View.VISIBLE);
    }

    /**
     * A subclass may return another layout, but it must contain every id ImageViewHolder looks up,
     * because bindItem uses those views without null checks.
     */
    protected int getItemLayoutId() {
        return R.layout.adapter_item_s_album;
    }

    /**
     * Called from AddClickListener; this handler and the two below do nothing when listener is
     * null.
     */
    final void onAddClicked(View v) {
        if (listener != null) {
            listener.onAlbumAdd();
        }
    }

    final void onShowAllClicked(View v) {
        if (listener != null) {
            listener.onAlbumShowAll();
        }
    }

    /**
     * Reports holder.albumId as read at tap time, together with the position captured at bind
     * time.
     */
    final void onItemClicked(ImageViewHolder holder, int position, View v) {
        if (listener != null) {
            listener.onAlbumClick(holder.albumId, position);
        }
    }

    // 相册事件接口
    public interface AlbumActionListener {
        /**
         * Gets the tapped image's id and the adapter position it had when it was bound.
         */
        void onAlbumClick(String id, int position);

        void onAlbumLongClick(String id, int position);

        void onAlbumAdd();

        void onAlbumShowAll();
    }
}
