/*
 * Click listener for the avatar on a stealth row: it keeps the context and user captured at bind
 * time and, on a click, passes them to PrivacySettingAdapter.openUserProfile to open that user's
 * detail page.
 */
package club.brivoza.app.user.ui.adapter;

import android.content.Context;
import android.view.View;

import club.brivoza.app.user.model.entity.SStealthListItemVO;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class StealthUserClickListener implements View.OnClickListener {

    private final SStealthListItemVO user;
    private final Context context;


    StealthUserClickListener(Context context, SStealthListItemVO user) {
        this.context = context;
        this.user = user;
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        PrivacySettingAdapter.openUserProfile(context, user, v);

    }


}
