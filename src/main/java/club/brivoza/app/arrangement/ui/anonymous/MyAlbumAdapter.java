package club.brivoza.app.arrangement.ui.anonymous;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.R;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.common.ui.adapter.AlbumAdapterContract;
import club.brivoza.app.common.ui.adapter.GalleryAlbumAdapter;

import com.ch.base.utils.AppUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class MyAlbumAdapter<T extends SUserImageVO> extends GalleryAlbumAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AlbumAdapterContract.ImageViewHolder)holder, position);
    }

    public MyAlbumAdapter(Context context, int pageCode, int gender,
                          AlbumAdapterContract.AlbumActionListener actionListener) {
        super(context, pageCode, gender, actionListener);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.adapter_item_my_album;
    }

    @Override
    public void bindItem(AlbumAdapterContract.ImageViewHolder holder, int position) {
        super.bindItem(holder, position);
        holder.thumbView.getLayoutParams().width = AppUtils.dipToPx(30.0f);
        holder.thumbView.getLayoutParams().height = AppUtils.dipToPx(30.0f);
        holder.tagView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.tagView, View.GONE);
        holder.nameView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.nameView, View.GONE);
    }
}
