/*
 * Queues the pick-up, two carries and the put-down, then a callback that raises the shared
 * GrandpaState level by 0.1 (0.5 becomes 0.6), with no clamp here.
 */
package app.scene.grandpa

import mood.GrandpaState

/** Carries a bucket across the yard; the load tires him. */
class CarryScript(private val state: GrandpaState) : GrandpaScript("carry") {
    override fun onStart() {
        playAnimation("bucket/pick_up")
        repeat(2) { playAnimation("bucket/carry") }
        playAnimation("bucket/put_down")
        addCallback { state.setLevel(state.getLevel() + 0.1f) }
        finish()
    }
}
