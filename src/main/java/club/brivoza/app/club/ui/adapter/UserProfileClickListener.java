/*
 * Opens the user detail page, through SearchAdapter.openUserProfile, when the avatar of a
 * private-chat user row (record type 4) is tapped.
 */
package club.brivoza.app.club.ui.adapter;

import android.view.View;

import club.brivoza.app.user.model.entity.SNewClubVO;

import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class UserProfileClickListener implements View.OnClickListener {
    private final BaseViewHolder holder;
    /**
     * Only its id is read, and it is passed as a string to openUserDetail.
     */
    private final SNewClubVO club;

    UserProfileClickListener(BaseViewHolder holder, SNewClubVO club) {
        this.holder = holder;
        this.club = club;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        SearchAdapter.openUserProfile(holder, club, view);
    }
}
