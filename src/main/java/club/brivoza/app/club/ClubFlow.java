/*
 * Starts the main tab screen and the search screens from any Context. Each main-tab entry point
 * builds an Intent for MainTabActivity with FLAG_ACTIVITY_NEW_TASK and extras for a tab name, a
 * Bundle or a jump entity. All of them except the jump entry first send a local broadcast with the
 * SUGAR_SESSION_CLEAN action. The upload openers set one boolean in a Bundle and go through
 * ClubHost.currentFlow(), so the flow the host holds does the start. The search openers start
 * their own activities directly.
 */
package club.brivoza.app.club;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.club.ui.SearchActivity;
import club.brivoza.app.club.ui.SearchNewActivity;
import club.brivoza.app.common.StatisEvents;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.push.model.EnumJumpActionType;
import club.brivoza.app.push.model.JumpActionEntity;

import com.ch.base.LocalBroadcasts;

public class ClubFlow {

    /**
     * The broadcast goes out before the activity starts. FLAG_ACTIVITY_NEW_TASK is what lets a
     * non-Activity context, such as the application context, start an activity; Android rejects
     * the start otherwise.
     */
    public void startMainTab(Context context, final String tabName) {
        LocalBroadcasts.sendAction("SUGAR_SESSION_CLEAN");

        final Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("EXTRA_SEL_TAB", tabName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Works like startMainTab, but bundle also rides along as EXTRA_SEL_BUNDLE; the upload openers
     * below use this to hand their one flag to the ME or MOMENT tab.
     */
    public void startMainTabWithBundle(Context context, final String tabName, final Bundle bundle) {
        LocalBroadcasts.sendAction("SUGAR_SESSION_CLEAN");

        final Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("EXTRA_SEL_TAB", tabName);
        intent.putExtra("EXTRA_SEL_BUNDLE", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Unlike the other entry points, this sends no session-clean broadcast. It tracks a jump
     * event, then passes the whole entity to MainTabActivity. jumpActionEntity and its type must
     * be non-null. A MAIN_REDIRECT with a null redirect or redirect type tracks nothing.
     */
    public void startMainTabForJump(Context context, JumpActionEntity jumpActionEntity) {
        if (jumpActionEntity.type == EnumJumpActionType.MAIN_REDIRECT) {
            if (jumpActionEntity.redirect != null && jumpActionEntity.redirect.type != null) {
                // This fallback label covers redirect types the switch does not list, so every
                // MAIN_REDIRECT with a non-null type is tracked exactly once.
                String event_name = "其他";
                switch (jumpActionEntity.redirect.type) {
                    case msg_chat:
                        event_name = "私聊";
                        break;
                    case sys_message:
                        event_name = "系统消息";
                        break;
                    case comment_detail:
                        event_name = "评论详情页";
                        break;
                    case moment_home:
                        event_name = "显摆";
                        break;
                    case certification:
                        event_name = "认证中心";
                        break;
                    case imteam_detail:
                        event_name = "群聊";
                        break;
                    case user_detail:
                        event_name = "用户详情页";
                        break;
                    case moment_detail:
                        event_name = "显摆详情页";
                        break;
                    case msg_vest_chat:
                        event_name = "马甲聊天";
                        break;
                    default:
                        break;
                }
                GrowingTracker.newEventBuilder(EventNames.JUMP_ACTION).addProperty(EventNames.JUMP_ACTION_PAGE, event_name).track2();
            }
        } else {
            // Every other type is tracked under the literal property key page, using the type's
            // own name, whereas the redirect branch uses EventNames.JUMP_ACTION_PAGE.
            GrowingTracker.newEventBuilder(EventNames.JUMP_ACTION).addProperty("page", jumpActionEntity.type.getName()).track2();
        }

        // The entity is put whole as EXTRA_JUMP_ACTION, so it must be Parcelable or Serializable
        // for a putExtra overload to accept it.
        final Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("EXTRA_JUMP_ACTION", jumpActionEntity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens MainTabActivity with no tab extra, after the same session-clean broadcast.
     */
    public void startHome(Context context) {
        LocalBroadcasts.sendAction("SUGAR_SESSION_CLEAN");
        final Intent intent = new Intent(context, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The older club search, by city or user id.
     */
    public void enterSearch(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    /**
     * Starts the newer search with its interest source, then logs the meLikeRecSearch stats event.
     */
    public void openSearch(Context context) {
        SearchNewActivity.Companion.start(context, SearchNewActivity.Companion.getInterestSource());
        StatisEvents.logEvent(context, StatisEvents.meLikeRecSearch);
    }

    /**
     * This is avatar upload with showCartoon set to false.
     */
    public void openAvatarPicker(Context context) {
        openAvatarUpload(context, false);
    }

    public void openAvatarUpload(Context context, boolean showCartoon) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("MY_UPLOAD_AVATAR", true);
        bundle.putBoolean("AVATAR_DIALOG_SHOW_CARTOON", showCartoon);
        // The start goes through the host's current flow rather than through this object, so a
        // ClubFlow subclass created by the host handles it.
        ClubHost.currentFlow().startMainTabWithBundle(context, MainTabNameConstant.ME, bundle);
    }

    public void openPhotoUpload(Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("MY_UPLOAD_PHOTO", true);
        ClubHost.currentFlow().startMainTabWithBundle(context, MainTabNameConstant.ME, bundle);
    }

    /**
     * Follows the same pattern as photo upload, but targets the MOMENT tab and sets the
     * MOMENT_UPLOAD flag.
     */
    public void openMomentUpload(Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("MOMENT_UPLOAD", true);
        ClubHost.currentFlow().startMainTabWithBundle(context, MainTabNameConstant.MOMENT, bundle);
    }
}
