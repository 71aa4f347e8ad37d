/*
 * Opens user-related screens by building an explicit Intent from the given Context and starting
 * it, with any data added as extras under fixed string keys. Every method except enterUserDetail
 * starts its screen at once. enterUserDetail works asynchronously. It shows progress when it can,
 * asks the app controller for the cached current user, and then either opens the detail screen or
 * shows a dialog that leads to certification. Its onFinish callback undoes the progress display.
 */
package club.brivoza.app.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.common.ui.activity.GalleryActivity;
import club.brivoza.app.common.ui.activity.ImageActivity;
import club.brivoza.app.male.ui.activity.CertCenterActivity;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.SUserVO;
import club.brivoza.app.user.ui.activity.AccountActivity;
import club.brivoza.app.user.ui.activity.FemaleUserActivity;
import club.brivoza.app.user.ui.activity.InterestActivity;
import club.brivoza.app.user.ui.activity.MaleUserActivity;
import club.brivoza.app.user.ui.activity.MyTagActivity;
import club.brivoza.app.user.ui.activity.PreviewActivity;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;

import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.CustomDialogBuilder;

import java.io.File;

public class UserFlow {

    /**
     * The screen is chosen only from the caller's flag. Nothing about the current user is read
     * here.
     */
    public void enterEditUserInfo(Context activity, boolean isFemale) {
        if (isFemale) {
            Intent intent = new Intent(activity, FemaleUserActivity.class);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, MaleUserActivity.class);
            activity.startActivity(intent);
        }
    }

    public void enterMyTag(Context activity, SUserVO userVO, int tagType) {
        Intent intent = new Intent(activity, MyTagActivity.class);
        // For putExtra to accept SUserVO, it must be Serializable or Parcelable. The same holds
        // for the BaseUserVO passed in enterGallery.
        intent.putExtra("INTENT_USER_VO", userVO);
        intent.putExtra("INTENT_TAG_TYPE", tagType);
        activity.startActivity(intent);
    }

    /**
     * File is Serializable, so the file object itself travels in the Intent, not its path string.
     */
    public void enterPhotoPreview(Context activity, File file) {
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra("EXTRA_FILE", file);
        activity.startActivity(intent);
    }

    public void enterAccount(Context activity) {
        Intent intent = new Intent(activity, AccountActivity.class);
        activity.startActivity(intent);
    }

    public void enterInterest(Context activity) {
        Intent intent = new Intent(activity, InterestActivity.class);
        activity.startActivity(intent);
    }

    public void enterGallery(Context activity, BaseUserVO userVO, int position) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("EXTRA_USER_INFO", userVO);
        intent.putExtra("EXTRA_POSITION", position);
        activity.startActivity(intent);
    }

    public void enterImageViewer(Context activity, String url) {
        Intent intent = new Intent(activity, ImageActivity.class);
        intent.putExtra("EXTRA_IMAGE_URL", url);
        activity.startActivity(intent);
    }

    /**
     * The progress shown here is hidden in onFinish, and both calls happen only when the context
     * is an AppBaseActivity. A plain Context gets the same lookup with no progress indicator.
     */
    public void enterUserDetail(final Context activity, final int femaleId) {
        if (activity instanceof AppBaseActivity) {
            ((AppBaseActivity) activity).showProgress();
        }
        UserCreator.getAppController().getCacheUser(new APICallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // This cast assumes getCacheUser delivers a BaseUserVO. Any other type would throw
                // ClassCastException inside the callback.
                BaseUserVO baseUser = (BaseUserVO) data;
                // This is the viewing gate: a male user who is not certified never reaches
                // the detail screen from here. It is the one UserNavigator opens.
                if (baseUser.isCerted() || baseUser.isFemale()) {
                    // femaleId goes in as a string, so 42 becomes "42". EnterPathEnum.other
                    // records the entry point for the detail screen.
                    UserModule.sharedFlow().openUserDetail(activity, String.valueOf(femaleId), EnterPathEnum.other);
                } else {
                    // The dialog is built on the same context the caller passed in. The right
                    // button only dismisses it. The middle button dismisses it and then opens the
                    // certification screen through the app flow.
                    CustomDialogBuilder cdb = new CustomDialogBuilder(activity);
                    cdb.title("你还没完成身份认证");
                    cdb.text("完成身份认证后，你才可以查看女士详情哦");
                    cdb.rightBtn("我先逛逛", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    cdb.midBtn("马上认证", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            UserCreator.getAppFlow().enterCertCenter(activity);
                        }
                    });
                    cdb.build().show();
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                // On failure only a short toast appears and no screen is opened.
                ToastUtils.showShort("数据异常，暂不能查看");
            }

            @Override
            public void onFinish() {
                // This repeats the showProgress type check so that hideProgress is only called on
                // a context that could have shown it.
                if (activity instanceof AppBaseActivity) {
                    ((AppBaseActivity) activity).hideProgress();
                }
            }
        });
    }

    public void enterCertCenter(Context activity) {
        Intent intent = new Intent(activity, CertCenterActivity.class);
        activity.startActivity(intent);
    }
}
