/*
 * Grandpa actions built on GrandpaScript. All but PullupsScript.State call finish() last in
 * onStart. A few draw a random repeat count at start, or take a kind, variant or index at
 * construction that picks the clip.
 */
package app.scene.grandpa

import human.StateScript
import kotlin.random.Random

// The grandpa's own actions. Each queues its clips and ends when they are done; its name is the
// condition id GrandpaConditions keys it by.

/** A reaction clip of the given kind, framed by a short wait, a look round and a rest. */
class ReactionScript(private val kind: Int) : GrandpaScript("reaction") {
    /**
     * These are marker types only: a new instance of each is entered, so whoever reads the machine
     * tells the phase by its class.
     */
    class WaitState
    class LookState
    class RestState

    override fun onStart() {
        // WaitState is entered directly, so it holds from the start. The later changes are queued
        // with addCallback in order: null during the reaction clip, LookState during the look
        // round, RestState during the 1000 ms wait, and null at the end.
        getStateMachine().enter(WaitState())
        waitFor(500L)
        addCallback { getStateMachine().enter(null) }
        // The kind wraps round the six clips, so kind 7 gives 7 % 6 = 1, reaction/chickens.
        // Kotlin's % keeps the sign, so the kind must be 0 or more to index the array.
        playAnimation(CLIPS[kind % CLIPS.size])
        addCallback { getStateMachine().enter(LookState()) }
        playAnimation("idle/look_around")
        addCallback { getStateMachine().enter(RestState()) }
        waitFor(1000L)
        addCallback { getStateMachine().enter(null) }
        finish()
    }

    companion object {
        private val CLIPS = arrayOf(
            "reaction/surprise",
            "reaction/chickens",
            "reaction/scratch_head",
            "reaction/joy",
            "reaction/wave",
            "reaction/yawn",
        )
    }
}

/** Feeds the chickens. */
class ChickenScript : GrandpaScript("chicken") {
    override fun onStart() {
        playAnimation("chicken/feed_start")
        // nextInt(3) is 0..2, so two to four feed clips play between start and end, drawn anew at
        // each start.
        repeat(2 + Random.nextInt(3)) { playAnimation("chicken/feed") }
        playAnimation("chicken/feed_end")
        finish()
    }
}

/** Plays in the snow. */
class WinterScript : GrandpaScript("winter") {
    override fun onStart() {
        playAnimation("winter/snow_scoop")
        playAnimation("winter/snow_throw")
        finish()
    }
}

/** Turns his face to the sun. */
class WarmSeasonScript : GrandpaScript("warm_season") {
    override fun onStart() {
        playAnimation("summer/sun_face")
        playAnimation("summer/wipe_forehead")
        finish()
    }
}

/** One of three digs: a plain dig, a hole, or a hole with a find. */
class DigVariantScript(private val variant: Int) : GrandpaScript("dig_variant") {
    override fun onStart() {
        // Any variant other than 0 or 1, negative values included, takes the hole-and-treasure
        // branch.
        when (variant) {
            0 -> playAnimation("diging/dig")
            1 -> playAnimation("diging/dig_hole")
            else -> {
                playAnimation("diging/dig_hole")
                playAnimation("diging/throw_out_treasure")
            }
        }
        finish()
    }
}

/** A nap: a short doze standing when awake, else a longer sleep. */
class SleepScript(private val isAwake: Boolean) : GrandpaScript("sleep") {
    override fun onStart() {
        // Awake gives only the doze; asleep gives start, three idles and end, five clips in all.
        if (isAwake) {
            playAnimation("sleep/doze")
        } else {
            playAnimation("sleep/start")
            repeat(3) { playAnimation("sleep/idle") }
            playAnimation("sleep/end")
        }
        finish()
    }
}

class BowScript : GrandpaScript("bow") {
    override fun onStart() {
        playAnimation("mini_scene/bow")
        finish()
    }
}

/** Digs with the shovel and throws it out. */
class ShovelScript : GrandpaScript("shovel") {
    override fun onStart() {
        playAnimation("diging/hole_shovel")
        playAnimation("diging/throw_out_shovel")
        finish()
    }
}

/**
 * Start, three default reps, then end: five clips in a fixed order.
 */
class ExerciseScript : GrandpaScript("exercise") {
    override fun onStart() {
        playAnimation("exercise/start")
        repeat(3) { playAnimation("exercise/default") }
        playAnimation("exercise/end")
        finish()
    }
}

class JumpScript : GrandpaScript("jump") {
    override fun onStart() {
        playAnimation("mini_scene/jump")
        finish()
    }
}

class HopScript : GrandpaScript("hop") {
    override fun onStart() {
        repeat(2) { playAnimation("mini_scene/hop") }
        finish()
    }
}

class DigScript : GrandpaScript("dig") {
    override fun onStart() {
        repeat(2) { playAnimation("diging/dig") }
        finish()
    }
}

/** A greeting of the given variant. */
class GreetScript(private val variant: Int) : GrandpaScript("greet") {
    override fun onStart() {
        // The variant is appended as is, with no range check, so variant 2 gives greet/wave2.
        playAnimation("greet/wave$variant")
        finish()
    }
}

class StretchScript : GrandpaScript("stretch") {
    override fun onStart() {
        playAnimation("mini_scene/stretch")
        finish()
    }
}

/** Turns to the viewer and looks out. */
class FrontScript : GrandpaScript("front") {
    override fun onStart() {
        playAnimation("mini_scene/front_start")
        playAnimation("mini_scene/front")
        playAnimation("mini_scene/front_end")
        finish()
    }
}

class HugScript : GrandpaScript("hug") {
    override fun onStart() {
        playAnimation("mini_scene/hug")
        finish()
    }
}

/** The idle clip of the given index. */
class IndexedScript(private val index: Int) : GrandpaScript("indexed") {
    /**
     * Index 3 plays idle/3. Every IndexedScript shares the name indexed, so the name does not tell
     * indexes apart.
     */
    override fun onStart() {
        playAnimation("idle/$index")
        finish()
    }
}

/** Pull-ups at the bar. */
class PullupsScript : GrandpaScript("pullups") {
    override fun onStart() {
        // This version calls finish() after queuing; State.onStart below queues the same clips
        // without calling finish().
        queuePullups(this)
        finish()
    }

    /** The pull-ups as a state of a StateScript. */
    class State : StateScript.State() {
        override fun onStart() {
            queuePullups(script)
        }
    }

    companion object {
        /**
         * Shared by the script and the State, so both queue exactly the same sequence.
         */
        private fun queuePullups(script: app.village.VillageScript) {
            script.playAnimation("pullups/start")
            // 3 + nextInt(3) gives three to five pull-ups between start and end, drawn anew each
            // time.
            repeat(3 + Random.nextInt(3)) { script.playAnimation("pullups/default") }
            script.playAnimation("pullups/end")
        }
    }
}

class SpinScript : GrandpaScript("spin") {
    override fun onStart() {
        playAnimation("mini_scene/spin")
        finish()
    }
}

class LaughScript : GrandpaScript("laugh") {
    override fun onStart() {
        playAnimation("joy/laugh")
        finish()
    }
}

class NodScript : GrandpaScript("nod") {
    override fun onStart() {
        playAnimation("mini_scene/nod")
        finish()
    }
}

/** Twirls his moustache. */
class TwirlScript : GrandpaScript("twirl") {
    override fun onStart() {
        playAnimation("mini_scene/twirl")
        finish()
    }
}

/** Wipes his face. */
class FaceScript : GrandpaScript("face") {
    override fun onStart() {
        playAnimation("mini_scene/face_wipe")
        finish()
    }
}

/**
 * Start, three push-ups, then end: five clips in a fixed order.
 */
class PushupScript : GrandpaScript("pushup") {
    override fun onStart() {
        playAnimation("exercise/pushup_start")
        repeat(3) { playAnimation("exercise/pushup") }
        playAnimation("exercise/pushup_end")
        finish()
    }
}

class ShrugScript : GrandpaScript("shrug") {
    override fun onStart() {
        playAnimation("mini_scene/shrug")
        finish()
    }
}

/** Plays one named clip. */
class AnimationScript(private val animation: String) : GrandpaScript("animation") {
    /**
     * The clip name is used as given; every AnimationScript is named animation, whatever it plays.
     */
    override fun onStart() {
        playAnimation(animation)
        finish()
    }
}

/** Turns round and takes a few steps the other way. */
class MoveScript : GrandpaScript("move") {
    override fun onStart() {
        playAnimation("walk/turn")
        // The flip is queued after the turn clip, so it sits between the turn and the walk start.
        // Direction 2 becomes 1, and any other value, 1 or 0, becomes 2.
        addCallback { direction = if (direction == 2) 1 else 2 }
        playAnimation("walk/start")
        playAnimation("walk/0")
        playAnimation("walk/end")
        finish()
    }
}
