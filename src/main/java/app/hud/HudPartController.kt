/*
 * The subclasses here add nothing, so each part differs from the base only by its type.
 */
package app.hud

/** A part of the HUD that follows the HUD version: update() re-reads it and lays the part out again. */
open class HudPartController(protected val hud: HudView) {
    val view = controls.Container()
    /**
     * Stays -1 until the first update copies the HUD's version.
     */
    var version = -1
        private set

    open fun update() {
        version = hud.hudVersion
        view.invalidate()
    }
}

class TimeIndicatorController(hud: HudView) : HudPartController(hud)

class InfoFlowController(hud: HudView) : HudPartController(hud)

class PrecipitationChanceController(hud: HudView) : HudPartController(hud)

class LandscapeViewButtonsController(hud: HudView) : HudPartController(hud)
