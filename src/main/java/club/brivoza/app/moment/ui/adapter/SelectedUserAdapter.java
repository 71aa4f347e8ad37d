/*
 * Shows the users already picked as a strip of avatars, binding only each user's icon.
 */
package club.brivoza.app.moment.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.UserBrief;

import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public final class SelectedUserAdapter extends BaseQuickAdapter {

    public SelectedUserAdapter() {
        super(R.layout.adapter_moment_user_search_selected_item);
    }

    @Override
    protected final void convert(BaseViewHolder viewHolder, Object data) {
        UserBrief friend = (UserBrief) data;
        Context context = viewHolder.itemView.getContext();
        Log.e("dev", "po:" + viewHolder.getAdapterPosition());
        GlideImageLoader.INSTANCE.loadImageWithDefault(context, friend.icon, 0, (ImageView)viewHolder.getView(R.id.user_avatar));
    }
}
