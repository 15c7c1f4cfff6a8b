/*
 * Stops all of the actor's animation tracks and finishes at once.
 */
package app.village.action

import app.actions.ScriptAction

/** Clears the actor's tracks. */
class ClearAnimAction : ScriptAction() {
    override fun start() {
        script.actor.stopAnimation()
        finish()
    }

    override fun label(): String = "clearAnim"
}
