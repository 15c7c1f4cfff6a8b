/*
 * Picks button colours from the landscape's light and installs itself in the UI manager. start
 * must run before the manager uses it, and dispose removes it only while it is still the current
 * scheme.
 */
package app.theme

import landscape.LandscapeNest
import rs.lib.mp.pixi.UiManager

/**
 * The UI colours over a landscape: light controls at night, dark ones by day. Started, it is the
 * UI manager's scheme.
 */
class UiScheme(private val uiManager: UiManager, private val nest: LandscapeNest) {
    /** The colours of a button: its background and foreground. */
    class ButtonScheme(val backgroundColor: Int, val foregroundColor: Int)

    /**
     * Computed on every read, so it follows the light as it changes; a missing landscape, context
     * or light counts as day.
     */
    val buttonScheme: ButtonScheme
        get() = if (nest.landscape?.context?.light?.isNight() == true) ButtonScheme(0x000000, 0xffffff)
        else ButtonScheme(0xffffff, 0x000000)

    /** Makes this the manager's scheme, with its text colour and alpha as theme values. */
    fun start() {
        uiManager.setUiScheme(this)
        uiManager.setValue("color", buttonScheme.foregroundColor)
        uiManager.setValue("alpha", 1f)
    }

    fun dispose() {
        if (uiManager.uiScheme === this) uiManager.setUiScheme(null)
    }
}
