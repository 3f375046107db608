/*
 * Builds a fixed, ordered catalogue of WhiteNoise entries when constructed, looks entries up by
 * code, and drives at most one looping MediaPlayer for the chosen sound. The catalogue always
 * holds nine entries: "none" first, then four sounds built with three arguments, then four built
 * with a fourth boolean argument that depends on FeatureGate. play replaces any current player.
 * start, pause, stop and release act only on the player that play last created, and do nothing
 * when there is none.
 */
package app.core

import android.content.Context
import android.media.MediaPlayer
import app.timer.model.WhiteNoise
import app.core.FeatureGate
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.database.Task

class WhiteNoisePlayer(context: Context) {
    /**
     * Holding the application context keeps a short-lived context, such as an Activity, from being
     * retained by this player and its MediaPlayer.
     */
    private val appContext: Context = context.applicationContext
    private val whiteNoises = ArrayList<WhiteNoise>()
    /**
     * Null until play creates a player, and null again after release or after play is given the
     * "none" code.
     */
    private var player: MediaPlayer? = null

    init {
        // The "none" entry carries resource id -1, which never reaches MediaPlayer because play
        // returns early on its code.
        whiteNoises.add(
            WhiteNoise(
                appContext.getString(R.string.white_noise_none),
                "none", -1
            )
        )
        whiteNoises.add(
            WhiteNoise(
                appContext.getString(R.string.white_noise_ticking),
                "ticking",
                R.raw.wn_free_ticking
            )
        )
        whiteNoises.add(
            WhiteNoise(
                appContext.getString(R.string.white_noise_fast_ticking),
                "fast_ticking",
                R.raw.wn_free_fast_ticking
            )
        )

        whiteNoises.add(
            WhiteNoise(
                appContext.getString(R.string.white_noise_coffee_shop),
                "coffee_shop",
                R.raw.wn_free_coffee_shop
            )
        )
        whiteNoises.add(
            WhiteNoise(
                appContext.getString(R.string.white_noise_library),
                "library",
                R.raw.wn_free_library
            )
        )

        // Both branches add the same four sounds in the same order; only the trailing argument
        // differs, false when FeatureGate reports enabled and true otherwise.
        if (FeatureGate().isFeatureEnabled(context)) {
            whiteNoises.add(
                WhiteNoise(
                    appContext.getString(R.string.white_noise_fire_burning),
                    "fire_burning",
                    R.raw.wn_pro_fire_burning, false
                )
            )
            whiteNoises.add(
                WhiteNoise(
                    appContext.getString(R.string.white_noise_ocean_shore),
                    "ocean_shore",
                    R.raw.wn_pro_ocean_shore, false
                )
            )
            whiteNoises.add(
                WhiteNoise(
                    appContext.getString(R.string.white_noise_rain),
                    "rain",
                    R.raw.wn_pro_rain, false
                )
            )
            whiteNoises.add(
                WhiteNoise(
                    appContext.getString(R.string.white_noise_stream),
                    "stream",
                    R.raw.wn_pro_stream, false
                )
            )
        } else {
            whiteNoises.add(
                WhiteNoise(
                    appContext.getString(R.string.white_noise_fire_burning),
                    "fire_burning",
                    R.raw.wn_pro_fire_burning, true
                )
            )
            whiteNoises.add(
                WhiteNoise(
                    appContext.getString(R.string.white_noise_ocean_shore),
                    "ocean_shore",
                    R.raw.wn_pro_ocean_shore, true
                )
            )
            whiteNoises.add(
                WhiteNoise(
                    appContext.getString(R.string.white_noise_rain),
                    "rain",
                    R.raw.wn_pro_rain, true
                )
            )
            whiteNoises.add(
                WhiteNoise(
                    appContext.getString(R.string.white_noise_stream),
                    "stream",
                    R.raw.wn_pro_stream, true
                )
            )
        }
    }

    /**
     * Returns the backing list itself, typed as read-only, so callers see entries in insertion
     * order with "none" at index 0.
     */
    fun getWhiteNoises(): List<WhiteNoise> {
        return whiteNoises
    }

    fun findWhiteNoiseForTask(task: Task): WhiteNoise {
        // first throws NoSuchElementException when the task's code matches no entry, for example a
        // code not added in init.
        return getWhiteNoises().first { it.code == task.whiteNoiseCode }
    }

    fun findWhiteNoiseByCode(code: String): WhiteNoise {
        return whiteNoises.first { it.code == code }
    }

    fun release() {
        player?.release()
        player = null
    }

    fun stop() {
        player?.stop()
    }

    fun start() {
        player?.start()
    }

    fun pause() {
        player?.pause()
    }

    fun play(whiteNoise: WhiteNoise) {
        // Stopping and releasing the old player first means two sounds never overlap, and its
        // native resources are freed before a new player is created.
        player?.stop()
        release()
        if (whiteNoise.code == "none") {
            return
        }
        player = MediaPlayer.create(appContext, whiteNoise.resId).apply {
            isLooping = true
            start()
        }
    }
}
