/*
 * Loops a bench sleep over two passes of B. The first pass queues a start clip and six or seven
 * idles; the second queues the finish clip and sets finished. A, a GrandpaScript, keeps queuing
 * its SleepAction until it sees finished, and each of its passes first sets its pseudoZ one above
 * B's worldZ.
 */
package app.cats

import app.scene.grandma.GrandmaScript
import app.scene.grandpa.GrandpaScript
import app.village.VillageScript as ActorScript
import app.village.action.AnimationAction
import app.village.action.FinishAction
import kotlin.random.Random

class BenchSleepLoop(
    a: ActorScript,
    b: ActorScript,
    startNow: DualScript.StartMode
) : DualScript(a, b, startNow) {

    private var finished = false
    private var sleepStarted = false

    override fun onFinish() {
        this.scriptA.actor.pseudoZ = Float.NaN
    }

    override fun thinkingA(script: ActorScript) {
        require(script is GrandpaScript)
        script.addCallback {
            script.actor.pseudoZ = this.scriptB.actor.worldZ + 1.0f
        }
        if (this.finished) {
            script.add(FinishAction())
        } else script.add(script.SleepAction())
    }

    override fun thinkingB(script: ActorScript) {
        require(script is GrandmaScript)

        if (this.sleepStarted) {
            script.add(AnimationAction("bench/sleep_finish"))
            script.add(FinishAction())
            this.finished = true
        } else {
            script.add(AnimationAction("bench/sleep_start"))
            // nextInt(5, 7) returns 5 or 6, and 0..randomCount is inclusive, so 6 or 7 idle clips
            // are queued.
            val randomCount = Random.nextInt(5, 7)
            for (idx in 0..randomCount) {
                script.add(AnimationAction("bench/sleep_idle"))
            }
            this.sleepStarted = true
        }
    }
}
