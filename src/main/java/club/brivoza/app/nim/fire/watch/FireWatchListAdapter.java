package club.brivoza.app.nim.fire.watch;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.BaseItemAdapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ch.base.utils.glide.GlideImageLoader;
import com.netease.nim.uikit.app.model.TeamUserItemVO;

import java.util.List;

/**
 * Marks the first row of the current data; rows are matched to it by id, so a later row with the
 * same id is marked too.
 */
public class FireWatchListAdapter extends BaseItemAdapter<TeamUserItemVO, BaseViewHolder> {
    // id of the first item in the list, marked as top
    private String topId;

    public FireWatchListAdapter() {
        super(R.layout.adapter_fire_watch_list_item);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, TeamUserItemVO item) {
        Context context = viewHolder.itemView.getContext();
        String user = item.getShowName();
        TextView userName = viewHolder.getView(R.id.user_name);
        userName.setText(user);
        String imagePath = item.getShowIcon();
        ImageView headImage = viewHolder.getView(R.id.head_image);
        GlideImageLoader.INSTANCE.loadImageWithDefault(context, imagePath, R.drawable.avatar, headImage);
        // equals is called on item.id, so every item needs a non-null id. When topId is null no
        // row matches.
        viewHolder.setGone(R.id.is_top, item.id.equals(topId));
        viewHolder.addOnClickListener(R.id.head_image);
    }

    @Override
    public void setNewData(List<TeamUserItemVO> data) {
        // topId is set before super.setNewData so rows bound from this data compare against its first
        // item. Null or empty data clears it.
        if (null == data || data.isEmpty()) {
            topId = null;
        } else {
            topId = data.get(0).id;
        }
        super.setNewData(data);
    }
}
