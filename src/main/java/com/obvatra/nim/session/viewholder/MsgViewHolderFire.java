/*
 * Shows a burn-after-reading picture as a placeholder that the user views by long-pressing. A long
 * click opens WatchSnapChatPictureActivity if the message was sent successfully and is not yet
 * fired. When the finger lifts, the touch listener closes the viewer, marks the message fired in
 * its local extension, saves it through MsgService and swaps in the destroyed image. isLongClick
 * links the two steps, so only a release after an opened viewer burns the picture.
 */
package com.obvatra.nim.session.viewholder;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.obvatra.nim.R;
import com.obvatra.nim.session.activity.WatchSnapChatPictureActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderThumbBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * 阅后即焚图片
 */
public class MsgViewHolderFire extends MsgViewHolderThumbBase {

    /**
     * Set by onItemLongClick when the viewer opens and cleared once the release has burned the
     * picture.
     */
    private boolean isLongClick = false;

    public MsgViewHolderFire(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_picture;
    }


    @Override
    protected String thumbFromSourceFile(String path) {
        return path;
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void bindContentView() {
        // The fired state lives in the message's local extension under the key "isLoaclFired"; a
        // missing map or key counts as not fired.
        boolean isLoaclFired = false;
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension != null) {
            if (localExtension.containsKey("isLoaclFired")) {
                isLoaclFired = (boolean) localExtension.get("isLoaclFired");
            }
        }
        if (isLoaclFired) {
            thumbnail.loadAsResource(R.drawable.mp_img_distoried, getImageEdge(), getImageEdge(), maskBg());
            // A fired picture gets no touch listener, so the release handling below cannot run for
            // it again.
            contentContainer.setOnTouchListener(null);
        } else {
            thumbnail.loadAsResource(R.drawable.mp_img_holdtoview, getImageEdge(), getImageEdge(), maskBg());
            contentContainer.setOnTouchListener(onTouchListener);
        }
    }

    @Override
    protected boolean onItemLongClick() {
        // If the provider shows its denial dialog, the long click is consumed and no viewer opens.
        if (NimUIKit.getSugarAppProvider().showFireDeniedDialog((Activity) context)) {
            return true;
        }
        boolean isLoaclFired = false;
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension != null) {
            if (localExtension.containsKey("isLoaclFired")) {
                isLoaclFired = (boolean) localExtension.get("isLoaclFired");
            }
        }
        // Only successfully sent, unfired messages open the viewer; returning false otherwise
        // leaves the long click unhandled.
        if (message.getStatus() == MsgStatusEnum.success && !isLoaclFired) {
            WatchSnapChatPictureActivity.start(context, message);
            isLongClick = true;
            return true;
        }
        return false;
    }

    protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // While the finger moves, the parent is told not to intercept, so the list
                    // does not take over the press by scrolling.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    // The viewer is closed on every release or cancel, even when no long click
                    // opened it.
                    WatchSnapChatPictureActivity.destroyViewer();
                    if (isLongClick) {
                        Map<String, Object> localExtension = message.getLocalExtension();
                        if (localExtension == null) {
                            localExtension = new HashMap<String, Object>();
                        }
                        localExtension.put("isLoaclFired", true);
                        message.setLocalExtension(localExtension);
                        // Saving the local extension keeps the picture fired when the list binds
                        // it again.
                        NIMClient.getService(MsgService.class).updateIMMessage(message);

                        thumbnail.loadAsResource(R.drawable.mp_img_distoried, getImageEdge(), getImageEdge(), maskBg());
                        isLongClick = false;
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the view's normal click and long-click handling in place.
            return false;
        }
    };

    /**
     * Side of the square image, set to 0.4375 of the screen width; a 1080 px screen gives 472.
     */
    public static int getImageEdge() {
        return (int) (0.4375 * ScreenUtil.screenWidth);
    }

}
