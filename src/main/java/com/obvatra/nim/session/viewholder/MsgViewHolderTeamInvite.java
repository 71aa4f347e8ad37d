/*
 * Shows a team invitation card with the name, introduction and icon from TeamInviteAttachment, and
 * opens the team detail screen on tap. The views are filled in inflateContentView while
 * bindContentView is empty, and both bubble backgrounds return 0.
 */
package com.obvatra.nim.session.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ch.base.utils.glide.GlideImageLoader;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.obvatra.nim.R;
import com.obvatra.nim.session.extension.TeamInviteAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderTeamInvite extends MsgViewHolderBase {

    public MsgViewHolderTeamInvite(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.sg_nim_message_item_team_invite;
    }

    @Override
    protected void inflateContentView() {

        TextView txtTeamName = (TextView) findViewById(R.id.message_team_name);
        TextView txtTeamInfo = (TextView) findViewById(R.id.message_team_intro);
        ImageView imgTeam = (ImageView) findViewById(R.id.img_team);

        if (message.getAttachment() != null) {
            TeamInviteAttachment attachment = ((TeamInviteAttachment) message.getAttachment());
            // An empty name clears the label rather than leaving text from earlier content.
            if (TextUtils.isEmpty(attachment.name)) {
                txtTeamName.setText("");
            } else {
                txtTeamName.setText(attachment.name);
            }

            // An empty introduction hides its view entirely, leaving just name and icon. A
            // non-empty one sets the view visible again, which matters when it was hidden earlier.
            if (TextUtils.isEmpty(attachment.introduce)) {
                txtTeamInfo.setText("");
                txtTeamInfo.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(txtTeamInfo, View.GONE);
            } else {
                txtTeamInfo.setText(attachment.introduce);
                txtTeamInfo.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(txtTeamInfo, View.VISIBLE);
            }

            // img_groupavatar is passed to the loader as the default image alongside
            // attachment.icon.
            GlideImageLoader.INSTANCE.loadImageWithDefault(
                    imgTeam.getContext(),
                    attachment.icon,
                    R.drawable.img_groupavatar,
                    imgTeam);
        }
    }

    @Override
    protected void bindContentView() {
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void onItemClick() {
        if (message.getAttachment() != null) {
            TeamInviteAttachment attachment = ((TeamInviteAttachment) message.getAttachment());
            // context is cast to Activity because showTeamDetail is given an Activity.
            NimUIKit.getSugarAppProvider().showTeamDetail((Activity) context, attachment.teamId);
        }
    }
}
