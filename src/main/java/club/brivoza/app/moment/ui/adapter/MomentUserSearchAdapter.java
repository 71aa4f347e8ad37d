/*
 * Binds UserBrief search results to list rows. Each row shows the name, avatar and a select
 * button. The button reads "已选择" in the color at half alpha when the user is in the list passed to
 * setSelectedUsers, and "选择" otherwise, and it is visible only in multi-select mode. Rows carrying
 * a RecentContact in _extData show a message digest instead of the sex icon, and rows without
 * _extData show the sex icon and hide the message line.
 */
package club.brivoza.app.moment.ui.adapter;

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

import java.util.ArrayList;

public class MomentUserSearchAdapter extends BaseItemAdapter<UserBrief, BaseViewHolder> {
    private ArrayList<UserBrief> users = new ArrayList<>();
    private boolean multiSelect = false;

    public MomentUserSearchAdapter() {
        super(R.layout.adapter_moment_user_search_list_item);
        setLoadMoreView(new MomentListLoadEndView());
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserBrief item) {
        Context context = helper.itemView.getContext();
        ((TextView) helper.getView(R.id.tv_name)).setText(item.getShowName());
        // The membership check uses UserBrief equality against the list from setSelectedUsers.
        if (users.contains(item)) {
            helper.setText(R.id.btn_sel, "已选择").setTextColor(R.id.btn_sel, Color.parseColor("#805856D6"));
        } else {
            helper.setText(R.id.btn_sel, "选择").setTextColor(R.id.btn_sel, Color.parseColor("#FF5856D6"));
        }
        GlideImageLoader.INSTANCE.loadImageSimple(context, item.icon, (ImageView) helper.getView(R.id.icon));

        helper.addOnClickListener(R.id.icon);

        if (item._extData != null){
            View sexView = helper.getView(R.id.user_sex);
            sexView.setVisibility(View.GONE);
            // Each direct visibility change is reported to the GrowingIO agent as well.
            VdsAgent.onSetViewVisibility(sexView, View.GONE);
            // Any other non-null _extData type leaves tv_message's text and visibility as the
            // recycled row had them.
            if (item._extData instanceof RecentContact){
                helper.setText(R.id.tv_message, getMessageDigest((RecentContact) item._extData));
                helper.setGone(R.id.tv_message, true);
            }
        }else {
            helper.setGone(R.id.tv_message, false);

            View sexView = helper.getView(R.id.user_sex);
            sexView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(sexView, View.VISIBLE);
            if (item.isFemale()){
                ((ImageView)helper.getView(R.id.user_sex)).setImageResource(R.mipmap.ic_femalebox);
            }else {
                ((ImageView)helper.getView(R.id.user_sex)).setImageResource(R.mipmap.ic_malebox);
            }
        }

        // Applied last, so multi-select mode alone decides whether the select button shows,
        // whatever its text.
        helper.setGone(R.id.btn_sel, multiSelect);

    }

    public void setSelectedUsers(ArrayList<UserBrief> selectedUsers) {
        // Keeps the caller's list itself rather than a copy, so later changes to it show up the
        // next time rows are bound. Nothing here triggers a rebind.
        users = selectedUsers;
    }


    /**
     * Text messages show their content. Tips, and other types that have an attachment, use the UI
     * kit's default digest. Anything else shows "[未知]".
     */
    private String getMessageDigest (RecentContact recent) {
        String content = "";

        if (recent.getMsgType() == MsgTypeEnum.text) {
            content = recent.getContent();
        } else if (recent.getMsgType() == MsgTypeEnum.tip) {
            content = NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent);
        } else {
            if (recent.getAttachment() != null) {
                content = NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent);
            } else {
                content = "[未知]";
            }
        }
        return content;
    }
}
