/*
 * Shows a user's album as a fixed run of cells on top of ClubUserImageAdapter. setData keeps the
 * full list in images and builds items, the cells actually shown: at most maxVisible images, with
 * the last of them turned into a show-all cell when more exist, then add cells up to maxVisible.
 * onBindViewHolder lets the base class bind and wire taps, then bindItem switches each cell
 * between an add button and an image with at most one tag badge. Taps on the add button reach the
 * listener through AlbumAddClickListener and onAddClicked.
 */
package club.brivoza.app.usercenter.ui.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.R;
import club.brivoza.app.club.ui.adapter.ClubUserImageAdapter;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.common.ui.adapter.ImageAdapter;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

public class AlbumAdapter<T extends SUserImageVO> extends ClubUserImageAdapter {

    /**
     * maxVisible is the number of cells setData builds, with zero or less meaning no limit; every
     * argument is handed to the base class.
     */
    public AlbumAdapter(Context context, int maxVisible, int itemTotalCount, ImageAdapter.AlbumActionListener listener) {
        super(context, maxVisible, itemTotalCount, listener);
    }

    @Override
    protected int getItemLayoutId() {
        // Album cells use their own layout in place of the base one.
        return R.layout.adapter_item_my_album;
    }

    @Override
    public void setData(ArrayList data, boolean clear) {
        // The full list is kept in images, while items holds only the cells shown; items is
        // cleared first so repeated calls do not pile up cells.
        this.images = data;
        items.clear();

        if (data != null) {
            // With no limit, showAll builds the cells instead and no add cells are appended.
            if (maxVisible <= 0) {
                showAll();
            } else {
                for (int i = 0; i < data.size(); i++) {
                    boolean showMore = false;//是否有查看全部按钮
                    // True only when the images outnumber the cells, so the result is the same on
                    // every pass.
                    if (data.size() > maxVisible) {
                        showMore = true;
                    }

                    if (showMore) {
                        if (i <= maxVisible - 1) {
                            ((ArrayList) items).add(data.get(i));
                        }
                        // Example: 7 images with maxVisible 4 keep images 0 to 3, and image 3
                        // becomes the show-all cell labelled +3. The cell is the image object
                        // itself, so _type and _typeText also change on that entry in images.
                        if (i == maxVisible - 1) {
                            items.get(i)._type = 2;//查看全部类型
                            //未显示的图片数量
                            int other = data.size() - maxVisible;
                            items.get(i)._typeText = "+" + other;
                        }
                    } else {
                        ((ArrayList) items).add(data.get(i));
                    }
                }

                //填充默认的占位item
                int extraItem = maxVisible - items.size();
                // Example: 2 images with maxVisible 4 give 2 add cells; when the images fill or
                // exceed the limit, extraItem is zero or less and none are added.
                if (extraItem > 0) {
                    for (int i = 0; i < extraItem; i++) {
                        // Each placeholder is a fresh, empty image object, and only its _type of 4
                        // marks it as an add cell.
                        SUserImageVO defaultAlbumItem = new SUserImageVO();
                        defaultAlbumItem._type = 4;
                        ((ArrayList) items).add(defaultAlbumItem);
                    }
                }
            }

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binding runs first and bindItem second, so this adapter's visibility settings
        // are applied last.
        ImageAdapter.ImageViewHolder vh = (ImageAdapter.ImageViewHolder) holder;
        // the base binding sets the cell's tap and long press (onAlbumClick, onAlbumShowAll, onAlbumLongClick)
        super.onBindViewHolder(vh, position);
        bindItem(vh, position);
    }

    @Override
    public void bindItem(ImageAdapter.ImageViewHolder holder, int position) {
        // 绑定相册Item
        super.bindItem(holder, position);
        // Type 4 marks the add cells built in setData; every other type, the show-all cell of type
        // 2 included, is drawn as an image.
        SUserImageVO tmp = items.get(position);

        //加入添加按钮
        if (tmp._type == 4) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.GONE);
            // Each hide or show here is also reported to VdsAgent alongside the view call.
            VdsAgent.onSetViewVisibility(holder.imageLayout, View.GONE);
        } else {
            holder.imageLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.imageLayout, View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            super.bindItem(holder, position);

            //隐藏查看更多按钮
            holder.typeText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.typeText, View.GONE);
            // Both badges start hidden so that a recycled cell keeps no badge from an earlier
            // item.
            holder.currentTagBadge.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.currentTagBadge, View.GONE);
            holder.selfTagBadge.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.selfTagBadge, View.GONE);
            // Sensitive images get no badge; otherwise currentTag wins over selfTag, so at most
            // one badge shows.
            if (!tmp.sensitive) {
                if (tmp.currentTag) {
                    holder.currentTagBadge.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.currentTagBadge, View.VISIBLE);
                } else if (tmp.selfTag) {
                    holder.selfTagBadge.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.selfTagBadge, View.VISIBLE);
                }
            }
        }

        // A new listener is set on every bind, so a recycled cell's add button always calls back
        // into this adapter.
        holder.addButton.setOnClickListener(new AlbumAddClickListener(this));
    }

    /**
     * Passes an add tap on to the album listener, and does nothing when no listener was given.
     */
    final void onAddClicked(View view) {
        if (listener != null) {
            listener.onAlbumAdd();
        }
    }
}
