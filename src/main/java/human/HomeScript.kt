/*
 * Moves a humanoid into or out of its house as a village script. Going in, it first walks to the
 * house door, and then a callback runs a state script with the humanoid's home-in state. Coming
 * out, it runs the home-out state at once. Both states add the humanoid's clip and the house's
 * clip to the humanoid's track pairs, so the house clip follows the humanoid's timing.
 */
package human

import app.village.VillageScript
import task.MoveTask

/** Takes a humanoid to the door and into the house, or out of it. */
class HomeScript(private val goingIn: Boolean) : VillageScript("home") {
    /**
     * Going in: the entry clip with the house's door clip; once [setDuration] seconds have passed
     * the humanoid is inside.
     */
    open class HomeInState(private val animationOverride: Pair<String, String>? = null) : StateScript.State() {
        /**
         * In seconds. onStart resets it to 1, so a subclass that wants another length must call
         * setDuration after that.
         */
        private var duration = 1f
        private var elapsed = 0L

        fun getOwner(): Humanoid = script.actor as Humanoid

        /** Door scenes may play unless the owner hurries. */
        fun isSceneAllowed(): Boolean = !getOwner().isInHurry()

        /** The humanoid's and the house's clips to use instead of the chosen ones, or null. */
        fun getAnimationOverride(): Pair<String, String>? = animationOverride

        fun setDuration(seconds: Float) {
            duration = seconds
        }

        override fun onStart() {
            val owner = getOwner()
            // Without an override, the defaults are home_in for the humanoid and open_home_in for
            // the house.
            val (clip, houseClip) = animationOverride ?: Pair("home_in", "open_home_in")
            setDuration(1f)
            val entry = owner.getAnimator().play(0, clip, false)
            val door = owner.sceneView.getHouse().playAnimation(houseClip, owner.getTimeScale())
            // Paired only when both clips started; the door's track time then follows the entry's
            // until the entry completes or stops.
            if (entry != null && door != null) owner.getTrackPairs().add(Pair(entry, door))
        }

        override fun onTick(ms: Long) {
            elapsed += ms
        }

        override fun onUpdate() {
            // elapsed is in ms and duration is in seconds. With duration 1 and ticks of 16 ms, the
            // 63rd tick reaches 1008 and the humanoid is placed inside.
            if (elapsed < duration * 1000f) return
            getOwner().placeAtHome()
            finish()
        }
    }

    /** Coming out: the owner's home-out clip with the house's; done when the clip completes. */
    class HomeOutState : StateScript.State() {
        private var entry: rs.lib.mp.spine.TrackEntry? = null

        override fun onStart() {
            val owner = script.actor as Humanoid
            // The humanoid is shown at the door before the clip starts.
            owner.leaveHome()
            val (clip, houseClip) = owner.getHomeOutAnimations(0)
            entry = owner.getAnimator().play(0, clip, false)
            val door = owner.sceneView.getHouse().playAnimation(houseClip, owner.getTimeScale())
            val e = entry
            if (e != null && door != null) owner.getTrackPairs().add(Pair(e, door))
        }

        override fun onUpdate() {
            val e = entry
            // A null entry (no spine yet) does not wait: the humanoid goes to idle and the state
            // ends on the first update.
            if (e != null && !e.isComplete) return
            (script.actor as Humanoid).returnToIdle()
            finish()
        }
    }

    override fun onStart() {
        val owner = actor as Humanoid
        if (goingIn) {
            // Walks to the door first; the callback queued after the move starts the home-in
            // state.
            add(MoveTask(owner.sceneView.getHouse().getDoor()!!.worldPositionXZ))
            addCallback { runScript(StateScript(owner.createHomeInState())) }
        } else {
            runScript(StateScript(HomeOutState()))
        }
    }

    /** Ends once the state has run. */
    override fun onUpdate() = finish()
}
