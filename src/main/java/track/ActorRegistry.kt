/*
 * Holds the actor space and the view it was last attached to. attach copies the view's scale and
 * horizon (NaN when there is none) into the space once, so later view changes need another attach.
 */
package track

import path.ActorSpace
import view.LandscapeView

/** Binds the arena's actor space to the landscape view it is drawn in. */
class ActorRegistry(val space: ActorSpace) {
    var view: LandscapeView? = null
        private set

    /** Takes the view's scale and horizon into the space. */
    fun attach(view: LandscapeView) {
        this.view = view
        space.scale = view.getScale()
        space.horizonY = view.horizonY()
    }
}
