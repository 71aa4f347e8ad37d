package com.obvatra.nim.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvatra.nim.R;
import com.obvatra.nim.session.extension.SnapChatAttachment;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Shows the picture of a burn-after-reading message while the bubble is held; destroy() closes it
 * when the finger is lifted.
 */
public class WatchSnapChatPictureActivity extends UI {

    private static final String INTENT_EXTRA_IMAGE = "INTENT_EXTRA_IMAGE";

    private static Activity instance;

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, WatchSnapChatPictureActivity.class);
        intent.putExtra(INTENT_EXTRA_IMAGE, message);
        context.startActivity(intent);
    }

    public static void destroyViewer() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_watch_snapchat_activity);
        instance = this;

        IMMessage message = (IMMessage) getIntent().getSerializableExtra(INTENT_EXTRA_IMAGE);
        SnapChatAttachment attachment = (SnapChatAttachment) message.getAttachment();
        ImageView imageView = findViewById(R.id.watch_image_view);
        String path = attachment.getPath();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            Glide.with(this).load(new File(path)).into(imageView);
        } else {
            Glide.with(this).load(attachment.getUrl()).into(imageView);
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
