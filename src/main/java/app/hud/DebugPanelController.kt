/*
 * start raises the flag and logs the view window's client item; dispose only lowers the flag.
 */
package app.hud

import app.theme.GlView
import rs.core.log

/** The debug panel of a view: running between start and dispose. */
class DebugPanelController(private val view: GlView) {
    var isRunning = false
        private set

    fun start() {
        isRunning = true
        log("DebugPanelController.start(), window=${view.window().clientItem}")
    }

    fun dispose() {
        isRunning = false
    }
}
