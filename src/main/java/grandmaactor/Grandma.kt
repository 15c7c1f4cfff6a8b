/*
 * A humanoid whose activities are scripted clip sequences. Each public start method hands a block
 * of clips to startActivity, which wraps the block in a GrandmaScript and runs it as a scene
 * script under its id. Bench activities go through sitDown, which records the sit time and keeps
 * the grandma_bench activity open until the script ends. Milking records its time the same way,
 * through a callback in the sequence.
 */
package grandmaactor

import app.scene.grandma.GrandmaScript
import app.village.activities
import human.Humanoid
import time.TimeUtil
import view.LandscapeView

/** The grandma: knits on the bench, milks the cow, sits for the portrait. */
class Grandma(view: LandscapeView) : Humanoid(view) {
    /** When she last sat down on the bench (ms since the epoch; 0 = never). */
    var benchTime = 0L
        private set

    /** When she last milked (ms since the epoch; 0 = never). */
    var milkTime = 0L
        private set

    init {
        name = "grandma"
        setSkeletonName("grandma")
        setIdleAnimation("idle/0")
        setBodyHeight(50f)
        setBodyWidth(17f)
        setStepLength(16f)
    }

    /**
     * Knitting sits between sitDown and the stand-up clip, so benchTime and the grandma_bench
     * activity cover all four knitting loops.
     */
    fun startKnitting(flags: UInt) = startActivity("knit", flags) {
        sitDown()
        playAnimation("knitting/start")
        repeat(4) { playAnimation("knitting/default") }
        playAnimation("knitting/end")
        playAnimation("bench/stand_up")
    }

    fun startMilking(flags: UInt) = startActivity("milk", flags) {
        playAnimation("milking/start")
        repeat(3) { playAnimation("milking/default") }
        playAnimation("milking/end")
        // The time is taken only after the end clip, not when milking starts.
        addCallback { milkTime = TimeUtil.now() }
    }

    /** Sits on the bench for her portrait; onSeated runs once she sits (the artist starts then). */
    fun startMonaLisa(flags: UInt, onSeated: () -> Unit) = startActivity("mona", flags) {
        sitDown()
        // Runs after the sit-down clip and before the portrait clips.
        addCallback { onSeated() }
        playAnimation("monalisa/start")
        repeat(6) { playAnimation("monalisa/idle") }
        playAnimation("monalisa/reaction")
        playAnimation("bench/stand_up")
    }

    /** Her chores of the day: sweeping, then watering. */
    fun startDailyScene() = startActivity("daily", 0u) {
        playAnimation("daily/sweep")
        playAnimation("daily/water_flowers")
    }

    /** Plays through her main clips once, for checking them. */
    fun startTestScene() = startActivity("test", 0u) {
        for (clip in arrayOf("idle/0", "walk/0", "knitting/default", "milking/default", "monalisa/idle")) {
            playAnimation(clip)
        }
    }

    /** Her idle variant, 0 to 2. */
    fun setLevel(level: Int) {
        setIdleAnimation("idle/$level")
        // With no script running, the new idle clip starts at once; otherwise it takes effect at
        // the next returnToIdle.
        if (script == null) returnToIdle()
    }

    /** She sits down on the bench: the grandma_bench activity lasts until her script ends. */
    private fun GrandmaScript.sitDown() {
        playAnimation("bench/sit_down")
        addCallback {
            benchTime = TimeUtil.now()
            // Begin and end are paired through the script's onEnd, so the activity lasts as long
            // as this script.
            activities.begin("grandma_bench")
            onEnd.add { _ -> activities.end("grandma_bench") }
        }
    }

    /** The clips play in order; the script ends when none is left (a scene that takes it over ends it). */
    private fun startActivity(id: String, flags: UInt, clips: GrandmaScript.() -> Unit) {
        val s = object : GrandmaScript(id) {
            override fun onStart() {
                clips()
            }

            override fun onUpdate() {
                finish()
            }
        }
        // Set before runSceneScript, so the flags are in place when the script starts.
        s.setFlags(flags)
        runSceneScript(id, s)
    }
}
