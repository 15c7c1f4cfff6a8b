/*
 * Subclasses share a nest that is set after construction and a config created with the HUD;
 * landscape is read through the nest each time.
 */
package app.hud

import landscape.Landscape
import landscape.LandscapeNest

/** The HUD over a landscape nest: the nest and the settings of the landscape shown. */
abstract class HudBase : controls.Container() {
    /** What the HUD shows of the landscape: the select panel of a preview. */
    class LandscapeConfig {
        var selectPanelVisible = false
    }

    /**
     * lateinit: reading it, or landscape, before it is set throws.
     */
    lateinit var landscapeNest: LandscapeNest
    val landscapeConfig = LandscapeConfig()

    /** The nest's landscape. */
    val landscape: Landscape
        get() = landscapeNest.landscape

    /** Marks the HUD for layout on its next validate. */
    fun redraw() {
        invalidate()
    }

    /** Lays the HUD out now. */
    fun relayout() {
        invalidate()
        validate()
    }
}
