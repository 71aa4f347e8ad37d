/*
 * Album adapter for the user's own anonymous album, built on the gallery album adapter. It uses
 * its own item layout and, after the base binding, makes each thumbnail a 30dp square and hides
 * the fire tag and the extra-count text.
 */
package club.brivoza.app.arrangement.ui.anonymous;

import android.content.Context;
import android.view.View;

import club.brivoza.app.R;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.common.ui.adapter.AlbumAdapter;
import club.brivoza.app.common.ui.adapter.GalleryAlbumAdapter;

import com.ch.base.utils.AppUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class MyAlbumAdapter<T extends SUserImageVO> extends GalleryAlbumAdapter<T> {

    /**
     * Adds nothing; binding goes straight to the base adapter.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    /**
     * Passes the context, page code, gender and action listener unchanged to the base adapter.
     */
    public MyAlbumAdapter(Context context, int pageCode, int gender,
                          AlbumAdapter.AlbumActionListener actionListener) {
        super(context, pageCode, gender, actionListener);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.adapter_item_my_album;
    }

    @Override
    protected void bindItem(ViewHolder holder, SUserImageVO item) {
        // The base binding runs first, so the size and visibility set below replace whatever it
        // set.
        super.bindItem(holder, item);
        holder.imageView.getLayoutParams().width = AppUtils.dipToPx(30.0f);
        holder.imageView.getLayoutParams().height = AppUtils.dipToPx(30.0f);
        holder.fireTag.setVisibility(View.GONE);
        // Mirrors the visibility change to the GrowingIO agent, as done after each visibility
        // change here.
        VdsAgent.onSetViewVisibility(holder.fireTag, View.GONE);
        holder.moreText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.moreText, View.GONE);
    }
}
