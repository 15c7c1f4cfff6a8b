/*
 * Defines the village cat. Its routine is a cat interaction script, and its state is reported as a
 * level and pose spec.
 */
package catactor

import app.animation.Animation
import app.village.VillageScript
import op.CatInteractionScript
import view.LandscapeView
import village.animal.Animal

/** A village cat; its routine walks it between targets. */
class Cat(view: LandscapeView) : Animal(view) {
    /** Where the cat is and how it holds itself now. */
    fun animation(): Animation.Spec = Animation.Spec(levelId, pose)

    /**
     * A new script on each call.
     */
    override fun createRoutine(): VillageScript = CatInteractionScript()
}
