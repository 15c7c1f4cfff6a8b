/*
 * Each controller builds one bar with its labels inside; view() and control() return that same
 * object.
 */
package app.hud

/** The time bar: a focusable control whose labels fade with the HUD. */
class TimeBarController {
    /** The bar's hour labels; their fade is their alpha over the bar's. */
    class Labels : controls.Container() {
        fun setFade(value: Float) {
            alpha = value
        }
    }

    class TimeBarView : controls.Container() {
        private val labels = Labels()

        init {
            // Focusable here so that the bar itself can take focus when control() hands it out.
            isFocusable = true
            addChild(labels)
        }

        fun labels(): Labels = labels
    }

    private val view = TimeBarView()

    fun view(): TimeBarView = view

    /** The control that takes focus and touches: the bar itself. */
    fun control(): controls.Container = view
}
