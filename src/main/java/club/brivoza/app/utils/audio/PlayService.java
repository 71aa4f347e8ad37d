/*
 * Hosts a MediaPlayer in a service that starts playback as soon as the player is prepared. When a
 * track finishes while playing, the service resets the player, clears the callback and paths,
 * hides the holder's container, stops the icon animation and stops itself. The player is created
 * with the service, listened to by the service itself, and released in onDestroy.
 */
package club.brivoza.app.utils.audio;

import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import club.brivoza.app.R;

public class PlayService extends Service implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {

    /**
     * Usable only until onDestroy, which releases the player and nulls it.
     */
    private MediaPlayer player = new MediaPlayer();
    private String sourceUrl;
    private String localPath;
    private EnumPlayStatus status = EnumPlayStatus.STOP;
    private PlayCallback callback;
    private AnimationDrawable animation = null;
    private VoiceViewHolder holder;

    @Override
    public void onCreate() {
        super.onCreate();
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder that exposes no methods.
        return new PlayBinder();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Cleanup runs only from the PLAYING state, while stopSelf below runs in every case.
        if (status == EnumPlayStatus.PLAYING) {
            if (callback != null) {
                callback = null;
            }
            if (!TextUtils.isEmpty(sourceUrl)) {
                sourceUrl = null;
            }
            if (!TextUtils.isEmpty(localPath)) {
                localPath = null;
            }
            if (player != null) {
                player.stop();
                // After reset the player is idle and needs a new data source and preparation
                // before it can play again.
                player.reset();
                status = EnumPlayStatus.STOP;
                if (holder != null && holder.container != null) {
                    holder.container.setVisibility(View.GONE);
                }
            }
            if (animation != null) {
                if (animation.isRunning()) {
                    animation.stop();
                    // Assumes holder is set whenever the animation is running, and puts back the
                    // static voice icon.
                    holder.imageView.setImageResource(R.mipmap.ic_commentvoice1);
                }
            }
        }
        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        status = EnumPlayStatus.PLAYING;
        player.start();
    }

    @Override
    public void onDestroy() {
        status = EnumPlayStatus.STOP;
        player.reset();
        player.release();
        player = null;
        super.onDestroy();
    }

    public final class PlayBinder extends Binder {

    }

    public interface PlayCallback {

    }
}
