/*
 * Makes partner scripts meet at a sync point before any of them goes on.
 */
package app.village.action

import app.actions.ScriptAction

/** Waits until every partner waits at a sync too (or has stopped); then all go on together. */
class SyncAction : ScriptAction() {
    override fun update(dt: Float) {
        super.update(dt)
        val partners = script.partners()
        // Partners that have stopped are left out. A running partner with no current action counts
        // as one that is not waiting.
        val waiting = partners.filter { it.isRunning }.map { it.currentScriptEvent() }
        if (waiting.any { it !is SyncAction }) return
        // With no partners, the action finishes on its first update. Whichever waiting script
        // updates first releases all the others.
        finish()
        for (other in waiting) other?.finish()
    }

    override fun label(): String = "sync"
}
