/*
 * Plays one audio clip at a time through a single MediaPlayer. It tracks the state in playStatus
 * and reports every change to the registered status and loading listeners. play() takes audio
 * focus and routes output to the speaker or earpiece by streamType. It then either downloads an
 * http(s) source through DownloadHelper and plays the saved file, or hands a local path straight
 * to the player. onPrepared starts playback, while onCompletion, onError and focus loss bring the
 * state back to STOP. The url, filePath, cacheKey and bannerEntity fields only record which item a
 * caller tied to playback, for the is*Source queries.
 */
package club.brivoza.app.utils.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import club.brivoza.app.moment.model.entity.AudioBannerEntity;
import club.brivoza.app.utils.DownloadHelper;
import club.brivoza.app.utils.NoOpDownloadListener;

import com.ch.base.LocalBroadcasts;
import com.ch.base.utils.ToastUtils;
import com.liulishuo.okdownload.DownloadTask;

import java.util.ArrayList;

public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static final String TAG = AudioPlayer.class.getSimpleName();

    private MediaPlayer mediaPlayer;

    public interface PlayerLoadingListener {
        void showLoading();
        void hideLoading();
    }

    public interface PlayStatusListener {
        void onPlayStatusChange(EnumPlayStatus status);
    }

    private String url;
    private String filePath;
    private String cacheKey;
    private AudioBannerEntity bannerEntity;
    /**
     * Last string passed to play(), kept so applyStreamType can restart the same clip on a new
     * stream.
     */
    private String currentSource;
    /**
     * True only during a stream-type switch: onPrepared then seeks to seekPosition, and
     * stopPlayback skips the hide broadcast.
     */
    private boolean resumeOnPrepared;
    private long seekPosition;

    private boolean useEarpiece = true;

    private ArrayList<PlayerLoadingListener> loadingListeners = new ArrayList<>();
    private ArrayList<PlayStatusListener> statusListeners = new ArrayList<>();
    /**
     * Written inside the notify loops, so it only changes while at least one loading listener is
     * registered.
     */
    private boolean loading;
    private EnumPlayStatus playStatus = EnumPlayStatus.STOP;

    private AudioManager audioManager;
    /**
     * Drives both setAudioStreamType and the speakerphone choice in play(); STREAM_MUSIC means
     * speaker, anything else means earpiece.
     */
    private int streamType = AudioManager.STREAM_MUSIC;

    /**
     * Ducking drops volume to 0.1 and a regain restores 1, but only while PLAYING. Transient and
     * permanent loss both call stop() rather than pause(), so the clip does not continue when
     * focus returns.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // 恢复音量
                    if (isPlaying()) {
                        mediaPlayer.setVolume(1, 1);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // 降低音量
                    if (isPlaying()) {
                        mediaPlayer.setVolume(0.1f, 0.1f);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // 停止播放
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 停止播放
                    stop();
                    break;
            }
        }
    };

    public AudioPlayer(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        initPlayer();
    }

    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Status is set to PLAYING before listeners are notified. During a stream switch the saved
     * millisecond position is applied before start(), so a clip at 12500 ms goes on from there
     * instead of from 0.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mediaPlayer == null) {
            return;
        }
        Log.d(TAG, "onPrepared mPlayer.start");
        playStatus = EnumPlayStatus.PLAYING;

        if (resumeOnPrepared) {
            resumeOnPrepared = false;
            mediaPlayer.seekTo((int) seekPosition);
        }
        mediaPlayer.start();
        notifyStatusChange();
        notifyLoadingHide();
    }

    /**
     * Resets the player here instead of through stopPlayback, so no hide broadcast is sent.
     * Returning false makes MediaPlayer also call onCompletion, whose stop() finds the status
     * already STOP and does nothing.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        audioManager.abandonAudioFocus(focusListener);
        mp.reset();
        playStatus = EnumPlayStatus.STOP;
        notifyStatusChange();
        notifyLoadingHide();
        return false;
    }


    /**
     * Acts only from PAUSE and restarts the player without preparing it again.
     */
    public void resume() {
        if (playStatus == EnumPlayStatus.PAUSE) {
            playStatus = EnumPlayStatus.PLAYING;
            mediaPlayer.start();
            notifyStatusChange();
        }
    }

    public void play(String source) {
        currentSource = source;

        // An active clip is stopped first so the player is idle before it gets a new data source.
        if (isPlaying() || isPreparing()) {
            stopPlayback();
        }

        if (mediaPlayer == null) {
            // mediaPlayer为空时重新初始化
            initPlayer();
        }

        // 设置音频流类型
        mediaPlayer.setAudioStreamType(streamType);
        if (streamType == AudioManager.STREAM_MUSIC) {
            // 使用扬声器
            audioManager.setSpeakerphoneOn(true);
        } else {
            // 使用听筒
            audioManager.setSpeakerphoneOn(false);
        }
        // 获取播放时的音频焦点
        audioManager.requestAudioFocus(focusListener, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        notifyLoadingShow();
        // PREPAREING is set before the download starts; the download callback checks it to learn
        // whether stop() ran meanwhile.
        playStatus = EnumPlayStatus.PREPAREING;
        notifyStatusChange();

        if (mediaPlayer == null) {
            // mediaPlayer为空时重新初始化
            initPlayer();
        }
        // Any source containing an http or https scheme anywhere in the string is downloaded
        // first; everything else is treated as a file path.
        if (source.contains("http://") || source.contains("https://")) {
            // 链接先下载再播放
            DownloadHelper.INSTANCE.download(source, new NoOpDownloadListener() {
                // Runs once the download has saved the file; the player is then given the local
                // file path rather than the URL.
                @Override
                protected void completed(DownloadTask task) {
                    try {
                        if (mediaPlayer == null) {
                            initPlayer();
                        }
                        // setDataSource needs an idle player. The status is still PREPAREING from
                        // play() unless stop() ran during the download, in which case the clip
                        // is not started.
                        if (playStatus != EnumPlayStatus.PREPAREING) {
                            return;
                        }
                        if (playStatus == EnumPlayStatus.PREPAREING ||
                                playStatus == EnumPlayStatus.PLAYING) {
                            // Returns the player to idle so setDataSource does not throw on a
                            // player that already holds a source.
                            mediaPlayer.reset();
                        }
                        playStatus = EnumPlayStatus.PREPAREING;
                        mediaPlayer.setDataSource(task.getFile().getPath());
                        mediaPlayer.prepareAsync();
                        Log.d(TAG, "prepareAsync");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShort("播放语音错误,请重试");
                        stop();
                    }
                }

                // A failed download ends in stop(), which resets the player because the status is
                // still PREPAREING.
                @Override
                protected void error(DownloadTask task, Exception e) {
                    ToastUtils.showShort("语音加载失败,请重试");
                    stop();
                }
            });
        } else {
            // The status is PREPAREING here (set just above), so the reset always runs before the
            // new source is set.
            try {
                // 本地文件,直接播放
                if (playStatus == EnumPlayStatus.PREPAREING ||
                        playStatus == EnumPlayStatus.PLAYING) {
                    mediaPlayer.reset();
                }
                playStatus = EnumPlayStatus.PREPAREING;
                mediaPlayer.setDataSource(source);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showShort("播放语音错误,请重试");
                stop();
            }
        }
    }

    /**
     * Only a playing or preparing clip is stopped; from PAUSE or STOP this does nothing and the
     * source fields are kept.
     */
    public void stop() {
        if (isPlaying() || isPreparing()) {
            stopPlayback();
            url = null;
            filePath = null;
            cacheKey = null;
            bannerEntity = null;
        }
    }

    /**
     * Sets PAUSE whenever a player exists, whatever the previous state.
     */
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playStatus = EnumPlayStatus.PAUSE;
            notifyStatusChange();
        }
    }

    private void stopPlayback() {
        // Focus is given up first. Then stop (skipped while preparing) and reset return the player
        // to idle for the next setDataSource.
        audioManager.abandonAudioFocus(focusListener);
        if (mediaPlayer != null) {
            // The status is checked before it becomes STOP, so a player that is still preparing is
            // only reset.
            if (!isPreparing()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            playStatus = EnumPlayStatus.STOP;
            notifyStatusChange();
            notifyLoadingHide();
            // During a stream switch the player restarts at once, so the UI is not told to hide
            // it.
            if(!resumeOnPrepared) {
                // 如果不在切换播放模式中
                LocalBroadcasts.sendAction("Broadcast_MOMENT_AUDIO_PLAYER_HIDE");
            }
        }
    }

    private void notifyLoadingShow() {
        for (PlayerLoadingListener listener : loadingListeners) {
            loading = true;
            listener.showLoading();
        }
    }

    private void notifyLoadingHide() {
        for (PlayerLoadingListener listener : loadingListeners) {
            loading = false;
            listener.hideLoading();
        }
    }

    private void notifyStatusChange() {
        for (PlayStatusListener listener : statusListeners) {
            listener.onPlayStatusChange(playStatus);
        }
    }

    public boolean isPlaying() {
        return playStatus == EnumPlayStatus.PLAYING;
    }

    public boolean isPaused() {
        return playStatus == EnumPlayStatus.PAUSE;
    }

    /**
     * The set*Source methods only record what the caller is playing; none of them starts playback.
     */
    public void setBannerSource(String source, AudioBannerEntity bannerEntity) {
        url = source;
        this.bannerEntity = bannerEntity;
        filePath = null;
        cacheKey = null;
    }

    public void setUrlSource(String source, String filePath) {
        url = source;
        this.filePath = filePath;
        cacheKey = null;
    }

    public void setCacheSource(String source, String filePath, String cachePrefix) {
        url = source;
        this.filePath = filePath;
        this.cacheKey = cachePrefix;
    }

    public boolean isUrlSource(String source) {
        return !TextUtils.isEmpty(url) && url.equals(source);
    }

    public boolean isFilePathSource(String source) {
        return !TextUtils.isEmpty(filePath) && filePath.equals(source);
    }

    public boolean isCacheSource(String source) {
        return !TextUtils.isEmpty(cacheKey) && cacheKey.equals(source);
    }

    /**
     * Looks only at filePath and cacheKey, not playStatus, so after setBannerSource (which clears
     * both) the player reads as idle even while playing.
     */
    public boolean isIdle() {
        return !hasFilePath() && !hasCacheKey();
    }

    public boolean hasFilePath() {
        return !TextUtils.isEmpty(filePath);
    }

    public boolean hasCacheKey() {
        return !TextUtils.isEmpty(cacheKey);
    }

    /**
     * Duplicate registrations are ignored, so each listener is called once per event.
     */
    public void addLoadingListener(PlayerLoadingListener listener) {
        if (!loadingListeners.contains(listener)) {
            loadingListeners.add(listener);
        }
    }

    public void removeLoadingListener(PlayerLoadingListener listener) {
        loadingListeners.remove(listener);
    }

    public void addStatusListener(PlayStatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeStatusListener(PlayStatusListener listener) {
        statusListeners.remove(listener);
    }

    public void clearStatusListeners() {
        statusListeners.clear();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isPreparing() {
        return playStatus == EnumPlayStatus.PREPAREING;
    }

    public AudioBannerEntity getBannerEntity() {
        return bannerEntity;
    }

    /**
     * true maps to STREAM_VOICE_CALL (earpiece) and false to STREAM_MUSIC (speaker).
     */
    public void setUseEarpiece(boolean useEarpiece) {
        this.useEarpiece = useEarpiece;
        if (useEarpiece) {
            applyStreamType(AudioManager.STREAM_VOICE_CALL);
        } else {
            applyStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Acts only while PLAYING and the stream differs. Example: playing on STREAM_MUSIC at 12500
     * ms, setUseEarpiece(true) stores 12500 and sets the resume flag. play() then stops without
     * the hide broadcast and prepares on STREAM_VOICE_CALL with the speaker off. onPrepared seeks
     * to 12500, and true is returned.
     */
    private boolean applyStreamType(int streamType) {
        boolean changed = false;
        if (isPlaying() && streamType != this.streamType) {
            changed = true;
            seekPosition = mediaPlayer.getCurrentPosition(); // 保存当前播放位置
            resumeOnPrepared = true;
            this.streamType = streamType;
            play(currentSource);
        }
        return changed;
    }

    public int getStreamType() {
        return streamType;
    }
}
