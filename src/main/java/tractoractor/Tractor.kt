/*
 * An Animal whose routine is a TractorScript built without an init hook.
 */
package tractoractor

import app.village.VillageScript
import view.LandscapeView
import village.animal.Animal

/** The tractor: it drives across the road now and then. */
class Tractor(view: LandscapeView) : Animal(view) {
    override fun createRoutine(): VillageScript = TractorScript()
}
