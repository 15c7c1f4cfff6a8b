/*
 * Flips the global debug overlay flag and logs its new value.
 */
package app.window

import rs.core.log

/** Developer tools: the trigger switches the debug overlay on and off. */
class DevTools(private val window: YoWindowBase) {
    fun trigger() {
        YoWindowBase.debugOverlayEnabled = !YoWindowBase.debugOverlayEnabled
        log("DevTools.trigger(), debugOverlayEnabled=${YoWindowBase.debugOverlayEnabled}")
    }
}
