/*
 * Holds UI options: the last geo binding prompt time and the HUD panels' visibility. Each setter
 * dispatches the shared options change signal, and only when the value actually differs.
 */
package yo.lib.mp.model.options

import yo.lib.mp.model.YoModel

object UiOptions {
    /** When the geo landscape binding prompt was last requested (TimeUtil ms; 0 = never). */
    var lastGeoLandscapeBindingRequestTimestamp = 0L
        set(value) {
            if (field == value) return
            field = value
            YoModel.options.onChange.dispatch()
        }

    object Hud {
        @JvmField
        val inspector = Panel()
    }

    /** A HUD panel's visibility option. */
    class Panel {
        private var visible = false

        fun isVisible() = visible

        fun setVisible(value: Boolean) {
            if (visible == value) return
            visible = value
            YoModel.options.onChange.dispatch()
        }
    }
}
