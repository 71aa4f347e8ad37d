/*
 * Binds each UserBrief to a list row by loading its icon through GlideImageLoader with a fallback
 * image and setting its display name. Which fallback is used depends first on whether alias is
 * set, then on gender.
 */
package club.brivoza.app.moment.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.BaseItemAdapter;
import club.brivoza.app.moment.model.entity.UserBrief;

import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseViewHolder;

public class AllPraiseUsersAdapter  extends BaseItemAdapter<UserBrief, BaseViewHolder> {

    /**
     * Every row inflates adapter_all_praise_users_item, which must contain both the icon view and
     * the name view that convert looks up.
     */
    public AllPraiseUsersAdapter() {
        super(R.layout.adapter_all_praise_users_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, UserBrief item) {
        Context context = holder.itemView.getContext();
        // anonymous users get a hidden avatar placeholder by gender
        if(item.alias!=null){
            // The female and male split applies only when alias is non-null; isFemale picks which
            // hidden-avatar image is passed as the default.
            if(item.isFemale()){
                GlideImageLoader.INSTANCE.loadImageWithDefault(context,item.icon,R.mipmap.img_hiddenavatarfemale,(ImageView) holder.getView(R.id.iv_all_praise_users_icon));
            }else {
                GlideImageLoader.INSTANCE.loadImageWithDefault(context,item.icon,R.mipmap.img_hiddenavatarmale,(ImageView) holder.getView(R.id.iv_all_praise_users_icon));
            }
        }else {
            // Users with a null alias always get the generic default image, whatever their gender.
            GlideImageLoader.INSTANCE.loadImageWithDefault(context,item.icon,R.mipmap.img_defaultimg,(ImageView) holder.getView(R.id.iv_all_praise_users_icon));
        }
        // The name text comes from getShowName, not from a raw field, so any fallback naming logic
        // lives in UserBrief.
        holder.setText(R.id.iv_all_praise_users_name,item.getShowName());
    }
}
