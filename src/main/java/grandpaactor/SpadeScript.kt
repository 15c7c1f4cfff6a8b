/*
 * A grandpa script that queues its digging clips, with three digs in a row, in a single run of
 * onStart.
 */
package grandpaactor

import app.scene.grandpa.GrandpaScript

/** The grandpa digs a bed with the spade. Flag bit 1 skips the walk-in clip. */
class SpadeScript : GrandpaScript("spade") {
    override fun onStart() {
        // Tests only the lowest bit: flags 1 skip the spade pickup, and flags 2 do not.
        if (flags and 1u == 0u) playAnimation("diging/take_spade")
        repeat(3) { playAnimation("diging/dig") }
        playAnimation("diging/throw_out_shovel")
        finish()
    }
}
