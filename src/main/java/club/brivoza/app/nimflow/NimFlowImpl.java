/*
 * Routes the chat UI kit's navigation requests into the app: a user's profile, the smiley editor
 * and the remark-name editor. Opening a profile first loads the current user asynchronously, so
 * tapping one's own avatar does nothing. If that load fails, a short toast is shown instead.
 */
package club.brivoza.app.nimflow;

import android.content.Context;
import android.content.Intent;

import club.brivoza.app.nim.ui.activity.SmileyEditActivity;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.BaseApplication;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.ToastUtils;
import com.netease.nim.uikit.app.NimFlow;

public final class NimFlowImpl extends NimFlow {

    @Override
    public void enterUserProfile(final Context context, final String userId) {
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {

            @Override
            public void onSuccess(BaseUserVO data) {
                // 点击自己的头像时不跳转
                if (!userId.equals(String.valueOf(data.id))) {
                    // userId must parse as an int or parseInt throws. The parse also normalises
                    // the id, e.g. "007" becomes "7"; the check above compares the raw string, so
                    // "007" does not match an own id of 7.
                    UserModule.sharedFlow().openUserDetail(context, String.valueOf(Integer.parseInt(userId)), EnterPathEnum.other);
                }
            }

            @Override
            public void onError(ApiResponse response) {
                ToastUtils.showShort("暂时无法跳转");
            }
        });
    }

    @Override
    public void enterSmileyEdit() {
        Intent intent = new Intent(BaseApplication.getAppContext(), SmileyEditActivity.class);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getAppContext().startActivity(intent);
    }

    @Override
    public void enterEditRemarksName(Context context, String targetAccountId) {
        UserModule.sharedFlow().openEditRemarksName(context, targetAccountId);
    }
}
