/*
 * A grandpa script that queues its snowman clips in a single run of onStart and then finishes.
 */
package grandpaactor

import app.scene.grandpa.GrandpaScript

/** The grandpa rolls the snow and builds a snowman. Flag bit 1 skips the first roll. */
class SnowmanScript : GrandpaScript("snowman") {
    override fun onStart() {
        // Tests only the lowest bit: flags 3 skip the big roll, and flags 2 keep it.
        if (flags and 1u == 0u) playAnimation("snowman/roll_big")
        playAnimation("snowman/roll_small")
        playAnimation("snowman/build")
        playAnimation("snowman/admire")
        finish()
    }
}
