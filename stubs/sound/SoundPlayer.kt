// Stand-in for the sound player: no audio output; it logs each sound it is asked to play.
package sound

import android.os.Handler
import android.os.Looper
import rs.core.log

class SoundPlayer(private val owner: String = "") {
    private val handler = Handler(Looper.getMainLooper())

    fun play(name: String, volume: Float = 1f) {
        log("[$owner] sound $name volume=$volume")
    }

    /** Plays the sound ms milliseconds from now, on the main Looper. */
    fun playDelayed(ms: Long, name: String) {
        handler.postDelayed({ play(name) }, ms)
    }
}
