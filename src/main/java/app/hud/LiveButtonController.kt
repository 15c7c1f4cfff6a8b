/*
 * The button's visibility follows the moment only on update, after the base records the HUD
 * version; between updates it keeps its last value.
 */
package app.hud

import controls.RoundButton

/** The button back to live time: active, and shown, while the moment is not live. */
class LiveButtonController(hud: HudView) : HudPartController(hud) {
    private val button = RoundButton().apply { isFocusable = true }

    fun button(): RoundButton = button

    fun isActive(): Boolean = !hud.view.stageModel.environment.moment.isLive()

    override fun update() {
        super.update()
        button.isVisible = isActive()
    }
}
