/*
 * Singleton wrapper around a SoundPool. loadAllSoundRes must run before playBySourceId, which
 * finds the pool's sound id for a raw resource id and plays that sound once.
 */
package com.lanbezo.activity

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.lanbezo.R

/**
 * Plays the app's short prompt sounds by their raw resource id.
 */
class SoundPlayUtil private constructor() {

    companion object {
        private val soundPlayUtil by lazy { SoundPlayUtil() }
        fun getInstance(): SoundPlayUtil = soundPlayUtil
    }

    private var soundPool: SoundPool? = null
    /**
     * Maps a raw resource id to the id SoundPool.load returned; only open_door is loaded.
     */
    private val soundIds = HashMap<Int, Int>()

    fun loadAllSoundRes(context: Context) {
        val pool = SoundPool.Builder().setMaxStreams(2)
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
            .build()
        soundIds[R.raw.open_door] = pool.load(context, R.raw.open_door, 1)
        soundPool = pool
    }

    fun playBySourceId(resId: Int) {
        // Ids that were never loaded are ignored. SoundPool loads asynchronously, so a play right
        // after loading may be silent.
        val soundId = soundIds[resId] ?: return
        soundPool?.play(soundId, 1f, 1f, 1, 0, 1f)
    }
}
