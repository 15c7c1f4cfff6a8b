/*
 * Switching happens only inside seeCurrent, so the pick never changes while nobody calls it.
 */
package yo.lib.mp.model.landscape

import platform.Clock
import rs.core.event.Signal
import rs.core.log

/**
 * The landscape behind "#random". The first [seeCurrent] starts the pick's time on screen; once it
 * has been seen for [SWITCH_INTERVAL_MS], the next [seeCurrent] picks another known landscape and
 * dispatches [onSwitch].
 */
class RandomLandscapeController {
    val onSwitch = Signal()

    var currentId: String = NativeLandscapeIds.VILLAGE
        private set

    /**
     * -1 means the current pick's time has not started.
     */
    private var seenSince = -1L

    fun seeCurrent() {
        val now = Clock.now()
        if (seenSince < 0) {
            seenSince = now
            return
        }
        // E.g. seen from 0: a call at 3,599,999 does nothing, and one at 3,600,000 switches.
        if (now - seenSince < SWITCH_INTERVAL_MS) return
        val current = LandscapeInfo.normalizeId(currentId)
        val candidates = (NativeLandscapeIds.ids + LandscapeInfoCollection.ids())
            .distinctBy { LandscapeInfo.normalizeId(it) }
            .filter { LandscapeInfo.normalizeId(it) != current }
        // If only the current id is known, nothing switches and the timer keeps running, so every
        // later call tries again.
        if (candidates.isEmpty()) return
        currentId = candidates.random()
        // Reset so the new pick gets its own full interval, starting from the next call.
        seenSince = -1L
        log("RandomLandscapeController switched, currentId=$currentId")
        onSwitch.dispatch()
    }

    companion object {
        const val SWITCH_INTERVAL_MS = 60 * 60 * 1000L
    }
}
