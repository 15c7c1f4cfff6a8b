/*
 * Takes the script out of the scene. It unlinks the script from every partner, ends the script,
 * then has the actor exit.
 */
package app.village.action

import app.actions.ScriptAction

/** Leaves the scene: the script drops its partners and ends, and the actor tells it has exited. */
class ExitAction : ScriptAction() {
    override fun start() {
        finish()
        // Unlinking comes first, so a partner's SyncAction no longer waits on a script that has
        // gone.
        for (partner in script.partners()) partner.partners().remove(script)
        script.partners().clear()
        script.finish()
        script.actor.exit()
    }

    override fun label(): String = "exit"
}
