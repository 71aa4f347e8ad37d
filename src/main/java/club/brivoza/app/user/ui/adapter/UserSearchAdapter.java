/*
 * Binds UserBrief search results to one row layout that shows the display name, the avatar, a
 * select button whose label and colour follow a per-position checked flag, and optionally a digest
 * of a recent chat message. The flags live in selectedMap, keyed by layout position, and change
 * only through setChecked and toggleChecked; convert reads them through isChecked, so callers must
 * refresh a row to see the change. Clicks on the select button, avatar and name are registered as
 * child clicks for the host to handle.
 */
package club.brivoza.app.user.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.BaseItemAdapter;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.ui.view.MomentListLoadEndView;
import com.ch.base.utils.glide.GlideImageLoader;

import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.HashMap;

public class UserSearchAdapter extends BaseItemAdapter<UserBrief, BaseViewHolder> {
    /**
     * Keyed by position, not by item, so a flag stays with its position if the data list changes;
     * a missing key counts as unchecked.
     */
    private HashMap<Integer, Boolean> selectedMap = new HashMap<>();

    public UserSearchAdapter() {
        super(R.layout.adapter_moment_user_search_list_item);
        setLoadMoreView(new MomentListLoadEndView());
    }

    @Override
    protected void convert(BaseViewHolder helper, UserBrief item) {

        Context context = helper.itemView.getContext();
        ((TextView) (helper.getView(2131299755))).setText(item.getShowName());


        // After one toggleChecked(3), row 3 shows the selected label in the half-transparent
        // variant of the colour; a second toggle brings back the opaque one.
        if (isChecked(helper.getLayoutPosition())) {
            helper.setText(R.id.btn_sel
                    , "已选择")
                    .setTextColor(R.id.btn_sel, Color.parseColor("#805856D6"));
        } else {
            helper.setText(R.id.btn_sel, "选择")
                    .setTextColor(R.id.btn_sel, Color.parseColor("#FF5856D6"));
        }

        View sexView = helper.getView(R.id.user_sex);
        sexView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(sexView, View.GONE);
        GlideImageLoader.INSTANCE.loadImageWithDefault(context, item.icon, R.drawable.avatar, (ImageView) (helper.getView(2131299736)));


        helper.addOnClickListener(R.id.btn_sel);
        helper.addOnClickListener(2131299736);
        helper.addOnClickListener(2131299755);


        // The message line is hidden on every bind and shown only when _extData is a
        // RecentContact, so a recycled row does not keep an old digest.
        helper.setGone(R.id.tv_message, false);
        if (item._extData != null && item._extData instanceof RecentContact) {
            RecentContact recent = (RecentContact) item._extData;
            helper.setText(R.id.tv_message, getMessageDigest(recent));
            helper.setGone(R.id.tv_message, true);
        }


    }


    public void setChecked(int position, boolean isChecked) {
        selectedMap.put(position, isChecked);
    }

    /**
     * An absent key becomes true and a present one flips, so the first toggle of any position
     * always checks it.
     */
    public void toggleChecked(int position) {
        if (selectedMap.containsKey(position)) {
            selectedMap.put(position, !selectedMap.get(position));
        } else {
            selectedMap.put(position, true);
        }

    }

    public boolean isChecked(int position) {
        if (selectedMap.containsKey(position)) {
            return selectedMap.get(position);
        } else {
            return false;
        }
    }

    /**
     * Text messages use their raw content, and tip messages use the UI kit's default digest. Other
     * types use that digest when they have an attachment, and a fixed placeholder otherwise.
     */
    String getMessageDigest(RecentContact recent) {
        String content = null;
        if (recent.getMsgType() == MsgTypeEnum.text) {
            content = recent.getContent();
        } else if (recent.getMsgType() == MsgTypeEnum.tip) {
            if (content == null) {
                content = NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent);
            }
        } else {
            if (recent.getAttachment() != null) {
                if (content == null) {
                    content = NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent);
                }

            } else {
                content = "[未知]";
            }
        }
        return content;
    }


}
