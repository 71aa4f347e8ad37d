/*
 * Shows the chosen users as a row of avatars with delete buttons. The displayed data and
 * selectedIds change together through addUser and removeUser. setNewData clears selectedIds, so
 * the ids only reflect users added since the last setNewData. Neither method notifies the adapter,
 * so the caller must refresh the view.
 */
package club.brivoza.app.moment.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.UserBrief;

import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MomentUserSelectedAdapter extends BaseQuickAdapter<UserBrief, BaseViewHolder> {
    /**
     * selectedIds is the lookup list for containsId, and getSelectedIds hands it out as a live
     * list, not a copy.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();

    public MomentUserSelectedAdapter() {
        super(R.layout.adapter_moment_user_search_selected_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserBrief item) {
        Context context = helper.itemView.getContext();
        GlideImageLoader.INSTANCE.loadImageWithDefault(context, item.icon, R.drawable.avatar, (ImageView) helper.getView(R.id.icon));
        helper.addOnClickListener(R.id.icon);

        helper.addOnClickListener(R.id.btn_del);
    }

    @Override
    public void setNewData(List<UserBrief> data) {
        super.setNewData(data);
        selectedIds.clear();
    }

    public void addUser(UserBrief item) {
        // The user is inserted at the front, so the newest choice comes first. Nothing here
        // rejects duplicates, so callers check containsId first.
        getData().add(0, item);
        selectedIds.add(item.id);
    }

    public void removeUser(UserBrief item) {
        // Removes by equality from the data and removes the first matching id string.
        getData().remove(item);
        selectedIds.remove(item.id);
    }

    public boolean containsId(String oid) {
        return selectedIds.contains(oid);
    }

    public ArrayList<String> getSelectedIds() {
        return selectedIds;
    }
}
