package com.netease.nim.uikit.business.session.audio;

import android.content.Context;
import android.media.MediaPlayer;

/** Plays voice messages, one at a time. */
public class MessageAudioControl {
    private static MessageAudioControl instance;
    private MediaPlayer player;

    private MessageAudioControl(Context context) {}

    public static synchronized MessageAudioControl getInstance(Context context) {
        if (instance == null) instance = new MessageAudioControl(context.getApplicationContext());
        return instance;
    }

    public void startPlayAudio(String path) {
        stopAudio();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> stopAudio());
            player.prepare();
            player.start();
        } catch (Exception e) {
            stopAudio();
        }
    }

    public void stopAudio() {
        if (player == null) return;
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
            // not started
        }
        player.release();
        player = null;
    }
}
