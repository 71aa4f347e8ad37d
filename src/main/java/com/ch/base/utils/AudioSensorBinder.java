/*
 * Links an activity's proximity sensor to an EarListener for earpiece playback: the constructor
 * registers for sensor events and the lifecycle, onSensorChanged reports moves to and from the ear
 * and holds a screen-off wake lock while audio plays, and onDestroy releases the lock and
 * unregisters. Readings are ignored while a wired headset is connected.
 */
package com.ch.base.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.ref.WeakReference;

public class AudioSensorBinder implements SensorEventListener, LifecycleObserver {

    /**
     * Held weakly so the binder does not keep a finished activity alive; nulled on destroy.
     */
    private WeakReference<AppCompatActivity> activityRef;
    private final PowerManager powerManager;
    private EarListener listener;
    private final AudioManager audioManager;
    private PowerManager.WakeLock wakeLock;
    private Sensor sensor;
    private SensorManager sensorManager;
    /**
     * Set only when the listener accepts a near reading, so a far reading reports false once per
     * accepted near reading.
     */
    private boolean nearEar;
    private String activityName;

    /**
     * isPlayingAudio decides whether to take the wake lock; a true return from onCloseToEar(true)
     * is what arms the later onCloseToEar(false).
     */
    public interface EarListener {
        boolean isPlayingAudio();

        boolean onCloseToEar(boolean closeToEar);
    }

    public AudioSensorBinder(final AppCompatActivity activity) {
        activityName = activity.getClass().getSimpleName();
        activityRef = new WeakReference<>(activity);
        activity.getLifecycle().addObserver(this);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        registerSensor();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        releaseWakeLock();
        sensorManager.unregisterListener(this);
        sensorManager = null;
        activityRef = null;
    }

    private void registerSensor() {
        if (getActivity() != null) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            if (null != sensorManager) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    private AppCompatActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (audioManager == null || isHeadsetConnected()) {
            return;
        }
        // A value at or above the sensor's maximum range counts as far, anything smaller as near.
        if (sensorEvent.values[0] >= sensor.getMaximumRange()) {
            releaseWakeLock();
            if (null != listener && nearEar) {
                nearEar = false;
                listener.onCloseToEar(false);
            }
        } else {
            // onCloseToEar(true) is called on every near reading, even without audio; only the
            // wake lock depends on playback.
            if (null != listener) {
                if (listener.isPlayingAudio()) {
                    acquireWakeLock();
                }
                if (listener.onCloseToEar(true)) {
                    nearEar = true;
                }
            }
        }
    }

    /**
     * Nothing is acquired below Lollipop. The lock is created once and reused, and each acquire
     * times out after 10 minutes if no far reading releases it.
     */
    private void acquireWakeLock() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(
                        PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, activityName + "AudioSensorBinder");
            }
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }
    }

    /**
     * Turning off reference counting lets one release free the lock after several acquires from
     * repeated near readings; a new lock is made on the next acquire.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * API 23 and later scan all audio devices for wired headphone or headset types, while older
     * versions ask isWiredHeadsetOn; Bluetooth devices do not count.
     */
    private boolean isHeadsetConnected() {
        if (audioManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo deviceInfo : audioDevices) {
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    return true;
                }
            }
            return false;
        }
        else {
            return audioManager.isWiredHeadsetOn();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setListener(EarListener listener) {
        this.listener = listener;
    }
}
