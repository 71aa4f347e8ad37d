/*
 * Shows a modal prompt asking an unverified user to complete identity verification before
 * continuing. The three variants build the same two-button dialog and differ only in the message
 * naming the blocked action. The negative button only closes the dialog. The positive button
 * closes it and opens the certification center through the shared user-module flow.
 */
package club.brivoza.app.user.ui.identity;

import android.content.Context;

import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.UserNavigator;

import com.ch.chui.dialog.DialogBuilder;

public final class IdentityDialogs {
    public static void showFeatureVerifyHint(Context context) {
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle("你还没完成身份认证");
        builder.setMessage("SUGAR是一个有门槛的保密社交平台，完成身份认证后，你才可以进一步操作哦");
        builder.setNegativeButton("我先逛逛", 
                (dialog, which) -> dialog.dismiss());
        // The dialog is dismissed before navigating, so it is not left open behind the
        // certification screen.
        builder.setPositiveButton("马上认证", (d, w) -> {
            d.dismiss();
            UserModule.sharedFlow().openCertCenter(context);
        });
        builder.create().show();
    }
    
    /**
     * The message names commenting as the blocked action.
     */
    public static void showCommentVerifyHint(Context context) {
            DialogBuilder builder = new DialogBuilder(context);
            builder.setTitle("你还没完成身份认证");
        builder.setMessage("SUGAR是一个有门槛的保密社交平台，完成身份认证后，你才可以评论别人哦");
            builder.setNegativeButton("我先逛逛", 
                    (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton("马上认证", (d, w) -> {
                d.dismiss();
                UserModule.sharedFlow().openCertCenter(context);
            });
            builder.create().show();
        }
        
        /**
         * The message refers to using an anonymous alias.
         */
        public static void showAnonymousVerifyHint(Context context) {
        DialogBuilder builder = new DialogBuilder(context);
            builder.setTitle("你还没完成身份认证");
        builder.setMessage("完成认证后，才可以使用马甲匿名噢");
            builder.setNegativeButton("我先逛逛", 
                    (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton("马上认证", (d, w) -> {
                d.dismiss();
                UserModule.sharedFlow().openCertCenter(context);
            });
            builder.create().show();
    }

    /**
     * Generic entry point that forwards to the feature hint, so editing that dialog changes this
     * one too.
     */
    public static void showVerifyHint(Context context) {
        showFeatureVerifyHint(context);
}
}
