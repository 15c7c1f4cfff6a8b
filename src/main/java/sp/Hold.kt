/*
 * A script action with no behaviour of its own; only its label, "hold", is set here.
 */
package sp

import app.actions.ScriptAction

/** Holds its queue until something finishes or clears it. */
class Hold : ScriptAction() {
    override fun label(): String = "hold"
}
