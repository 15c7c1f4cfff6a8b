/*
 * Holds the HUD and a disposed flag that only dispose() sets and nothing ever clears.
 */
package app.landscape.panel

import app.hud.HudView

/** The HUD's switch that refreshes the landscape on a pull; in effect until disposed. */
class RefreshSwitchController(private val hud: HudView) {
    var isDisposed = false
        private set

    fun dispose() {
        isDisposed = true
    }
}
