/*
 * Lists user search results with a select button, a sex icon and an avatar, and tracks chosen rows
 * in a map keyed by row position. The host marks rows with setSelected and rebinds; convert reads
 * the map to label each button as selected or not, each with its own color.
 */
package club.brivoza.app.moment.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.CommonBaseAdapter;
import club.brivoza.app.moment.model.entity.UserBrief;

import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;

public final class UserSearchAdapter extends CommonBaseAdapter {

    /**
     * Keyed by position, not by user, so entries describe rows and need clearing with
     * clearSelected when the list contents change.
     */
    private HashMap<Integer, Boolean> selectedMap = new HashMap<>();

    public UserSearchAdapter() {
        super(R.layout.adapter_moment_user_search_list_item);
    }

    public final void setSelected(int position, boolean selected) {
        selectedMap.put(position, selected);
    }

    public final boolean isSelected(int position) {
        // Positions never set read as unselected, as does a stored false.
        if (selectedMap.containsKey(position)) {
            return selectedMap.get(position);
        }
        return false;
    }

    public final void clearSelected() {
        selectedMap.clear();
    }

    @Override
    protected final void convert(BaseViewHolder viewHolder, Object data) {
        UserBrief friend = (UserBrief) data;
        Context context = viewHolder.itemView.getContext();
        TextView name = ((TextView)viewHolder.getView(R.id.user_nickname));
        name.setText(friend.getShowName());
        // Lookup uses the layout position, so setSelected needs the same position index.
        if(isSelected(viewHolder.getLayoutPosition())){
            viewHolder.setText(R.id.btn_sel, "已选择")
                    .setTextColor(R.id.btn_sel, Color.parseColor("#66333333"));
        }else{
            viewHolder.setText(R.id.btn_sel, "选择")
                    .setTextColor(R.id.btn_sel, Color.parseColor("#FF5856D6"));
        }
        // Any user for whom isFemale is false gets the male icon.
        if(friend.isFemale()){
            ((ImageView)viewHolder.getView(R.id.user_sex)).setImageResource(R.mipmap.ic_femalebox);
        }else{
            ((ImageView)viewHolder.getView(R.id.user_sex)).setImageResource(R.mipmap.ic_malebox);
        }
        GlideImageLoader.INSTANCE.loadImageWithDefault(context, friend.icon, 0, (ImageView)viewHolder.getView(R.id.user_avatar));
    }
}
