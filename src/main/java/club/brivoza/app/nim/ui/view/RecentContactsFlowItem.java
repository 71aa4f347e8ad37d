package club.brivoza.app.nim.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import club.brivoza.app.R;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * Avatar cell for one recent contact, showing the head image, an unread red point and a
 * certificate icon. The whole cell is hidden when it is bound to null.
 */
public class RecentContactsFlowItem extends RelativeLayout {
    HeadImageView avatarView;
    View redPointView;
    RecentContact contact;
    ImageView certIconView;


    public RecentContactsFlowItem(Context context) {
        super(context);
        initViews(context);
    }

    public RecentContactsFlowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RecentContactsFlowItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * All three constructors inflate here, so the child views exist before any bindContact call.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.view_recent_contacts_item, this);
        avatarView = findViewById(R.id.img_head);
        redPointView = findViewById(R.id.red_point);
        certIconView = findViewById(R.id.iv_user_cert);
    }

    /**
     * The icon shows only for a NimUserInfo whose resource id is nonzero. Null, any other UserInfo
     * type, or id 0 hides it.
     */
    private void updateCertIcon(final UserInfo info) {
        if (info == null || !(info instanceof NimUserInfo)) {
            certIconView.setVisibility(View.GONE);
            return;
        }
        int iconId = NimUIKit.getSugarAppProvider().getUserInfoIconRes((NimUserInfo) info);
        if (iconId != 0) {
            certIconView.setVisibility(View.VISIBLE);
            certIconView.setImageResource(iconId);
        } else {
            certIconView.setVisibility(View.GONE);
        }
    }

    public void bindContact(RecentContact recent) {
        contact = recent;
        if (recent != null) {
            if (NimUserInfoCache.getInstance().hasUser(recent.getContactId())) {
                avatarView.loadBuddyAvatar(recent.getContactId());
                updateCertIcon(NimUserInfoCache.getInstance().getUserInfo(recent.getContactId()));
            } else {
                // On a cache miss the lookup runs asynchronously. The callback uses the recent
                // passed in, not the contact field. A null result leaves the avatar and icon as
                // they were.
                NimUIKit.getUserInfoProvider().getUserInfoAsync(recent.getContactId(), new SimpleCallback<UserInfo>() {
                    @Override
                    public void onResult(boolean success, UserInfo result, int code) {
                        if (result != null) {
                            avatarView.loadBuddyAvatar(recent.getContactId());
                            updateCertIcon(result);
                        }
                    }
                });
            }
            // The red point shows only while the unread count is above zero.
            int redPointVisibility = recent.getUnreadCount() > 0 ? VISIBLE : GONE;
            redPointView.setVisibility(redPointVisibility);
            // Each visibility change is passed to VdsAgent with the same value.
            VdsAgent.onSetViewVisibility(redPointView, redPointVisibility);
            setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(this, VISIBLE);
        } else {
            setVisibility(GONE);
            VdsAgent.onSetViewVisibility(this, GONE);
        }
    }

    /**
     * Rebinds the stored contact and reads the cache again. It does nothing until a non-null
     * contact has been bound.
     */
    public void refresh() {
        if (contact != null) {
            bindContact(contact);
        }
    }
}
