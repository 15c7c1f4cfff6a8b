/*
 * Holds two one-shot cat scripts: one that runs a single wander step as a child script, and one
 * that turns.
 */
package op

import village.animal.GoTargetScript
import app.village.WanderStep

/** Wanders once to a random point of the level. */
class WanderScript : CatBaseScript() {
    override fun onStart() {
        // Finishes only when the child go-to script reports its end.
        runScript(GoTargetScript(WanderStep())) { finish() }
    }
}

/** Turns to face dir (1 right, 2 left). */
class TurnScript(private val dir: Int) : CatBaseScript() {
    override fun onStart() {
        add(TurnTask(dir))
        finish()
    }
}
