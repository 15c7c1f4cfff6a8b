/*
 * Shows or hides the actor's held prop by setting the attachment of its "prop" slot, then finishes
 * at once.
 */
package app.village.action

import app.actions.ScriptAction

/** Shows or hides what the actor holds: the attachment of its "prop" slot. */
class ShowPropAction(private val visible: Boolean) : ScriptAction() {
    override fun start() {
        // The attachment has the same name as the slot, and null hides it. When the actor has no
        // skeleton, nothing changes, but the action still finishes.
        script.actor.skeleton?.setAttachment(SLOT, if (visible) SLOT else null)
        finish()
    }

    override fun label(): String = "prop($visible)"

    companion object {
        const val SLOT = "prop"
    }
}
