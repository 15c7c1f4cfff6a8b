/*
 * Binds a landscape nest to a view's landscape host and swaps landscapes into that nest.
 */
package app.window

import app.theme.GlView
import landscape.Landscape
import landscape.LandscapeNest
import model.LandscapeContext

/** Puts a nest in the view as the landscape host's nest and selects landscapes into it. */
class LandscapeController(
    private val view: GlView,
    val model: LandscapeNest,
    private val context: LandscapeContext,
) {
    var isDisposed = false
        private set

    init {
        // Runs at construction, so the host shows this nest as soon as the controller exists.
        view.landscapeHost.setNest(model)
    }

    fun context(): LandscapeContext = context

    fun selectLandscape(landscape: Landscape) {
        model.setLandscape(landscape)
    }

    fun dispose() {
        // Only marks the controller as disposed; the nest stays on the host.
        isDisposed = true
    }
}
