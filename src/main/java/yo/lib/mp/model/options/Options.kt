/*
 * Holds the one signal that each option setter dispatches whenever a stored option changes.
 */
package yo.lib.mp.model.options

import rs.core.event.Signal

/** The options' shared change signal: every user option setter dispatches [onChange]. */
class Options {
    val onChange = Signal()
}
