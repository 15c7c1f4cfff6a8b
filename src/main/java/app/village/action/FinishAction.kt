/*
 * Ends the whole script as soon as this action is reached in the queue.
 */
package app.village.action

import app.actions.ScriptAction

/** Ends its script once the actions queued before it are done. */
class FinishAction : ScriptAction() {
    override fun start() {
        finish()
        script.finish()
    }

    override fun label(): String = "finish"
}
