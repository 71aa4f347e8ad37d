package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.GroupUserVO;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/** A round avatar: of a user by IM account, of a team, or from a url. */
public class HeadImageView extends CircleImageView {
    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadBuddyAvatar(String account) {
        UserInfo userInfo = NimUIKit.getUserInfoProvider() == null ? null : NimUIKit.getUserInfoProvider().getUserInfo(account);
        loadAvatar(R.drawable.nim_avatar_default, userInfo == null ? null : userInfo.getAvatar(), false);
    }

    /** A team's icon; an alias chat's other member's picture (her alias's when she wears one). */
    public void loadTeamIconByTeam(Team team) {
        GroupUserVO other = TeamHelper.getOtherMember(team);
        if (other != null) loadAvatar(other.getShowIcon());
        else loadAvatar(R.drawable.nim_avatar_group, team == null ? null : team.getIcon(), false);
    }

    public void loadAvatar(String url) {
        loadAvatar(R.drawable.nim_avatar_default, url, false);
    }

    /** Loads the url, showing the default picture meanwhile and when there is none; gif plays the animation. */
    public void loadAvatar(int defaultRes, String url, boolean gif) {
        showBorder(!TextUtils.isEmpty(url) && url.contains("gif_icon"));
        if (TextUtils.isEmpty(url)) {
            Glide.with(getContext().getApplicationContext()).clear(this);
            setImageResource(defaultRes);
            return;
        }
        RequestOptions options = new RequestOptions().placeholder(defaultRes).error(defaultRes).centerCrop();
        if (gif) {
            Glide.with(getContext().getApplicationContext()).load(url).apply(options).into(this);
        } else {
            Glide.with(getContext().getApplicationContext()).asBitmap().load(url).apply(options).into(this);
        }
    }
}
