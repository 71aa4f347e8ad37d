/*
 * Turns a deep-link URI delivered as the intent's data into a JumpActionEntity and hands it to
 * PushJumpHandler.dispatchJump, then closes itself without showing anything. parseAction maps the
 * URI path to an EnumJumpActionType in two stages: first substring checks for share links that
 * carry an id in the last path segment, then exact matches on the whole path, some of which copy
 * query parameters into the entity's params map. The activity keeps no state; each launch parses
 * once in onCreate and finishes.
 */
package club.brivoza.app.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import club.brivoza.app.push.PushJumpHandler;
import club.brivoza.app.push.model.EnumJumpActionType;
import club.brivoza.app.push.model.JumpActionEntity;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class JumpDistributeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // parseAction returns null only when there is no URI or no path; any other URI yields an
        // entity, with type NONE for paths it does not recognise, and that entity is still
        // dispatched.
        JumpActionEntity entity = parseAction(uri);
        if (entity != null) {
            PushJumpHandler.dispatchJump(this, entity, null);
        }
        // finish runs whether or not anything was dispatched, so this screen never stays in the
        // back stack.
        finish();
    }



    /**
     * Returns null for a null URI or a null path; otherwise a new entity whose type comes from the
     * first matching rule below.
     */
    public static JumpActionEntity parseAction(Uri uri) {
        JumpActionEntity entity = null;

        if (uri != null) {
            // lastIndexOf on the full URI string is at least 0 whenever the string contains any
            // slash, so in practice the path null check decides whether an entity is built.
            int index = uri.toString().lastIndexOf("/");
            if (index >= 0 && uri.getPath() != null) {
                entity = new JumpActionEntity();
                String encodedPath = uri.getEncodedPath();
                // The id is the raw, still percent-encoded text after the last slash of the
                // encoded path. For /share/user/123 it is 123, and for a path ending in a slash it
                // is the empty string.
                String pathId = encodedPath.substring(encodedPath.lastIndexOf("/") + 1);
                // These checks use contains, not equality, and run in this order, so the first
                // fragment found anywhere in the path wins. For example, /foo/share/user/7 also
                // becomes USER_DETAIL with id 7.
                if (uri.getPath().contains("/share/user/")) {
                    entity.type = EnumJumpActionType.USER_DETAIL;
                    entity.id = pathId;
                } else if (uri.getPath().contains("/share/moment/")) {
                    entity.type = EnumJumpActionType.MOMENT_DETAIL;
                    entity.id = pathId;
                } else if (uri.getPath().contains("/share/coterie/")) {
                    entity.type = EnumJumpActionType.COTERIE;
                    entity.id = pathId;
                } else if (uri.getPath().contains("/share/love/")) {
                    entity.type = EnumJumpActionType.SHARE_LOVE;
                    entity.id = pathId;
                } else if (uri.getPath().contains("/share/group-chat/")) {
                    entity.type = EnumJumpActionType.SHARE_TEAM;
                    entity.id = pathId;
                } else if (uri.getPath().contains("/android_setting")) {
                    entity.type = EnumJumpActionType.ANDROID_SETTING;
                } else {
                    // Remaining paths must equal a case exactly, and the decoded path is used
                    // here, so /sugar/ with a trailing slash, or with any added segment, falls
                    // through to NONE.
                    switch (uri.getPath()) {
                        case "/sugar":
                            entity.type = EnumJumpActionType.SUGAR;
                            break;
                        case "/my_card":
                            entity.type = EnumJumpActionType.MY_CARD;
                            break;
                        case "/post_wish":
                            entity.type = EnumJumpActionType.POST_WISH;
                            break;
                        case "/my_wish":
                            entity.type = EnumJumpActionType.MY_WISH;
                            break;
                        case "/wish_followers":
                            entity.type = EnumJumpActionType.WISH_FOLLOWERS;
                            break;
                        case "/wish_handups":
                            entity.type = EnumJumpActionType.WISH_HANDUPS;
                            break;
                        case "/interest_list":
                            entity.type = EnumJumpActionType.INTEREST_LIST;
                            break;
                        case "/interested_list":
                            entity.type = EnumJumpActionType.INTERESTED_LIST;
                            break;
                        case "/user_center":
                            entity.type = EnumJumpActionType.USER_CENTER;
                            // The action query parameter is copied only when present, so params
                            // has no action key when the query lacks it; the /setting case below
                            // follows the same rule.
                            String action = uri.getQueryParameter("action");
                            if (action != null) {
                                entity.params.put("action", action);
                            }
                            break;
                        case "/real_cert":
                            entity.type = EnumJumpActionType.REAL_CERT;
                            break;
                        case "/certs_center":
                            entity.type = EnumJumpActionType.CERTS_CENTER;
                            break;
                        case "/message_system":
                            entity.type = EnumJumpActionType.MSG_CENTER_SYS;
                            break;
                        case "/message_p2p":
                            entity.type = EnumJumpActionType.MESSAGE_P2P;
                            break;
                        case "/moment_square_recommend":
                            entity.type = EnumJumpActionType.MOMENT_SQUARE_RECOMMEND;
                            break;
                        case "/moment_square_nearby":
                            entity.type = EnumJumpActionType.MOMENT_SQUARE_NEARBY;
                            break;
                        case "/moment_square_newest":
                            entity.type = EnumJumpActionType.MOMENT_SQUARE_NEWEST;
                            break;
                        case "/moment_square_hot":
                            entity.type = EnumJumpActionType.MOMENT_SQUARE_HOT;
                            break;
                        case "/moment_my":
                            entity.type = EnumJumpActionType.MOMENT_MY;
                            break;
                        case "/setting":
                            entity.type = EnumJumpActionType.SETTING;
                            String settingAction = uri.getQueryParameter("action");
                            if (settingAction != null) {
                                entity.params.put("action", settingAction);
                            }
                            break;
                        case "/moment_interest":
                            entity.type = EnumJumpActionType.MOMENT_INTEREST;
                            break;
                        case "/moment_topic":
                            entity.type = EnumJumpActionType.MOMENT_TOPIC;
                            break;
                        case "/system_message_group":
                            entity.type = EnumJumpActionType.SYSTEM_MESSAGE_GROUP;
                            String type = uri.getQueryParameter("type");
                            String groupName = uri.getQueryParameter("groupName");
                            // Unlike the action cases, type and groupName are put even when the
                            // query lacks them, and in that case the stored values are null.
                            entity.params.put("type", type);
                            entity.params.put("groupName", groupName);
                            break;
                        case "/edit_info":
                            entity.type = EnumJumpActionType.EDIT_INFO;
                            break;
                        case "/upload_avatar":
                            entity.type = EnumJumpActionType.UPLOAD_AVATAR;
                            break;
                        case "/post_moment":
                            String postType = uri.getQueryParameter("type");
                            // IMAGE is the fallback. /post_moment?type=video gives
                            // POST_MOMENT_VIDEO and type=current gives POST_MOMENT_CURRENT, while
                            // a missing, empty or other type value keeps POST_MOMENT_IMAGE.
                            entity.type = EnumJumpActionType.POST_MOMENT_IMAGE;
                            if (!TextUtils.isEmpty(postType)) {
                                switch (postType) {
                                    case "video":
                                        entity.type = EnumJumpActionType.POST_MOMENT_VIDEO;
                                        break;
                                    case "current":
                                        entity.type = EnumJumpActionType.POST_MOMENT_CURRENT;
                                        break;
                                }
                            }
                            break;
                        default:
                            // Unknown paths still return a non-null entity, so callers see NONE
                            // rather than null.
                            entity.type = EnumJumpActionType.NONE;
                    }
                }
            }
        }
        return entity;
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        // Passes the new intent to VdsAgent before the framework handling. The intent is not
        // parsed here; only onCreate parses a launch's URI.
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }
}
