/*
 * Builds the two containers once, with content inside view, and both getters return those same
 * objects.
 */
package app.hud

/** The forecast panel: a view holding the touchable content. */
class ForecastPanelController {
    private val view = controls.Container()
    private val content = controls.Container()

    init {
        view.addChild(content)
    }

    fun view(): controls.Container = view

    fun content(): controls.Container = content
}
