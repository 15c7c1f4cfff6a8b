// Stand-in for the sound effects player: no audio output here; each sound is logged when it
// would start.
package sound

import android.os.Handler
import android.os.Looper
import rs.core.log

class SoundPlayer {
    fun play(name: String, volume: Float = 1f) {
        log("sound $name volume=$volume")
    }

    fun playDelayed(ms: Long, name: String) {
        Handler(Looper.getMainLooper()).postDelayed({ play(name) }, ms)
    }
}
