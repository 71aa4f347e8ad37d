/*
 * Plays raw sound resources through a two-stream SoundPool on the system stream, loading each
 * resource on its first play. Pending loads map each sample id back to its resource, so the
 * completion listener can cache the id in soundIds and play it. Later plays of that resource skip
 * loading.
 */
package com.ch.base.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool

class SoundPlayer(private val context: Context) {
    private var soundPool: SoundPool
    private val soundIds = HashMap<Int, Int>()
    private val pendingLoads = HashMap<Int, Int>()
    private var volume = 1.0f

    init {
        val builder = SoundPool.Builder()
        builder.setMaxStreams(2)
        val attributes = AudioAttributes.Builder()
        attributes.setLegacyStreamType(AudioManager.STREAM_SYSTEM)
        builder.setAudioAttributes(attributes.build())
        soundPool = builder.build()
    }

    fun play(sound: Int) {
        if (soundIds.containsKey(sound)) {
            playStream(soundIds[sound]!!)
        } else {
            soundPool.setOnLoadCompleteListener { soundPool, sampleId, status ->
                val loaded = pendingLoads.remove(sampleId)
                // A failed load is removed from pendingLoads but never cached, so the next play of
                // that resource loads it again.
                if (status == 0 && loaded != null) {
                    soundIds[loaded] = sampleId
                    playStream(sampleId)
                }
            }
            pendingLoads[soundPool.load(context, sound, 1)] = sound
        }
    }

    private fun playStream(soundId: Int) {
        soundPool.play(soundId, volume, volume, 1, 0, 1.0f)
    }
}
