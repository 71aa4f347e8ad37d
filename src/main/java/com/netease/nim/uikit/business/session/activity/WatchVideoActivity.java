package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.constant.Extras;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** Plays the video of a message, from the file on the device or else from its url. */
public class WatchVideoActivity extends UI {
    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, WatchVideoActivity.class);
        intent.putExtra(Extras.EXTRA_DATA, message);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_watch_video_activity);
        IMMessage message = (IMMessage) getIntent().getSerializableExtra(Extras.EXTRA_DATA);
        VideoAttachment attachment = (VideoAttachment) message.getAttachment();
        VideoView videoView = findViewById(R.id.videoView);
        String path = attachment.getPath();
        if (path != null && new java.io.File(path).exists()) videoView.setVideoPath(path);
        else if (attachment.getUrl() != null) videoView.setVideoURI(android.net.Uri.parse(attachment.getUrl()));
        videoView.start();
    }
}
