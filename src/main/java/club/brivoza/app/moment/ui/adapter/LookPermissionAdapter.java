/*
 * Shows each user with a visibility permission as an avatar and display name, passing the default
 * avatar resource to the image loader.
 */
package club.brivoza.app.moment.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.CommonBaseAdapter;
import club.brivoza.app.moment.model.entity.UserBrief;

import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseViewHolder;

public final class LookPermissionAdapter extends CommonBaseAdapter {

    public LookPermissionAdapter() {
        super(R.layout.adapter_moment_look_permissions_item);
    }

    @Override
    protected final void convert(BaseViewHolder viewHolder, Object data) {
        UserBrief user= (UserBrief)data;
        ImageView ivAvatar = (ImageView)viewHolder.getView(R.id.iv_moment_look_permission_item_avatar);
        // The context is taken from the avatar view itself, so the adapter keeps no context of its
        // own.
        Context context = ivAvatar.getContext();
        GlideImageLoader.INSTANCE.loadImageWithDefault(context, user.icon, R.mipmap.avatar, ivAvatar);
        viewHolder.setText(R.id.iv_moment_look_permission_item_user_name, user.getShowName());

    }
}
