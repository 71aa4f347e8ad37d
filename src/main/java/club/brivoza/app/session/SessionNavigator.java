/*
 * Opens each session screen with an explicit Intent; SessionComponent.getNavigator hands out one
 * shared instance. Most methods only start an activity, while a few add extras, one writes a
 * preference first and one starts for a result. The later methods are aliases that forward to
 * earlier ones, so a change to how a screen is launched belongs in the method they call.
 */
package club.brivoza.app.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import club.brivoza.app.session.ui.activity.ActivateAccountActivity;
import club.brivoza.app.session.ui.activity.BindMobileActivity;
import club.brivoza.app.session.ui.activity.FindPasswordActivity;
import club.brivoza.app.session.ui.activity.GenderActivity;
import club.brivoza.app.session.ui.activity.LoginActivity;
import club.brivoza.app.session.ui.activity.MobileRegisterActivity;
import club.brivoza.app.session.ui.activity.ModifyPasswordActivity;
import club.brivoza.app.session.ui.activity.OnePassLoadingActivity;
import club.brivoza.app.user.ui.activity.ChangePhoneActivity;
import club.brivoza.app.utils.PreferenceUtils;

public class SessionNavigator {

    /**
     * Accepts any Context, as startOnePassLoading and startBindMobile do, while the other screens
     * require an Activity.
     */
    public void startLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public void startFindPassword(Activity activity) {
        Intent intent = new Intent(activity, FindPasswordActivity.class);
        activity.startActivity(intent);
    }

    public void startModifyPassword(Activity activity) {
        Intent intent = new Intent(activity, ModifyPasswordActivity.class);
        activity.startActivity(intent);
    }

    public void startMobileRegister(Activity activity) {
        Intent intent = new Intent(activity, MobileRegisterActivity.class);
        activity.startActivity(intent);
    }

    public void startMobileRegisterWithPhone(Activity activity, String phone, String areaCode) {
        Intent intent = new Intent(activity, MobileRegisterActivity.class);
        // A null phone or areaCode leaves that extra unset instead of writing a null value.
        if (phone != null) intent.putExtra("phone", phone);
        if (areaCode != null) intent.putExtra("areaCode", areaCode);
        activity.startActivity(intent);
    }

    public void startGender(Activity activity, boolean isForce) {
        // With isForce, -1 is stored under the bind-mobile-next-time preference key before the
        // gender screen opens; without it, the preference is left as it was.
        if (isForce) {
            PreferenceUtils.putValue("SPKeys_SP_BIND_MOBILE_NEXT_TIME", -1);
        }
        GenderActivity.Companion.start(activity);
    }

    public void startOnePassLoading(Context context, boolean showNextTime) {
        Intent intent = new Intent(context, OnePassLoadingActivity.class);
        // isLogin is always false from here; only showNextTime varies with the caller.
        intent.putExtra("isLogin", false);
        intent.putExtra("showNextTime", showNextTime);
        context.startActivity(intent);
    }

    public void startBindMobile(Context context, boolean needFinishProfile) {
        Intent intent = new Intent(context, BindMobileActivity.class);
        // needFinishProfile true sends 20333 under FROM and false sends 0; no other extras are
        // added.
        intent.putExtra("FROM", needFinishProfile ? 20333 : 0);
        context.startActivity(intent);
    }

    public void startChangePhoneForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ChangePhoneActivity.class);
        // The requestCode comes back to this activity's onActivityResult once ChangePhoneActivity
        // finishes with a result.
        activity.startActivityForResult(intent, requestCode);
    }

    public void startActivateAccount(Activity activity) {
        Intent intent = new Intent(activity, ActivateAccountActivity.class);
        activity.startActivity(intent);
    }

    /*
     * The same screens under the names other callers use.
     */
    public void startChangePassword(Activity activity) {
        startModifyPassword(activity);
    }

    public void openPasswordSetting(Activity activity) {
        startModifyPassword(activity);
    }

    public void startChangePhone(Activity activity, int requestCode) {
        startChangePhoneForResult(activity, requestCode);
    }

    /**
     * startBindPhone, openBindPhone and bindPhone each pass needFinishProfile straight to
     * startBindMobile, so FROM is always chosen there.
     */
    public void startBindPhone(Context context, boolean needFinishProfile) {
        startBindMobile(context, needFinishProfile);
    }

    public void openBindPhone(Context context, boolean needFinishProfile) {
        startBindMobile(context, needFinishProfile);
    }

    public void bindPhone(Context context, boolean needFinishProfile) {
        startBindMobile(context, needFinishProfile);
    }
}
