/*
 * Runs a two-actor bench sleep: side A must be a GrandpaScript and side B a GrandmaScript, and
 * each queues four sleep clips from its own table, each clip followed by a SyncAction, before
 * finishing. A callback on B keeps B's pseudoZ one above A's worldZ, and onFinish sets it to NaN.
 */
package app.cats

import app.scene.grandma.GrandmaScript
import app.scene.grandpa.GrandpaScript
import app.village.VillageScript as ActorScript
import app.village.action.AnimationAction
import app.village.action.FinishAction
import app.village.action.SyncAction

class BenchSleep(
    a: ActorScript,
    b: ActorScript,
    startNow: DualScript.StartMode
) : DualScript(a, b, startNow) {

    override fun onFinish() {
        this.scriptB.actor.pseudoZ = Float.NaN
    }

    override fun thinkingA(script: ActorScript) {
        require(script is GrandpaScript)
        for (typeId in 0..3) {
            script.add(AnimationAction(GrandpaScript.sleepAnimations()[typeId]))
            script.add(SyncAction())
        }
        script.add(AnimationAction("bench/bench_sleep_finish"))
        script.add(SyncAction())
        script.add(FinishAction())
    }

    override fun thinkingB(script: ActorScript) {
        script.addCallback {
            script.actor.pseudoZ = this.scriptA.actor.worldZ + 1.0f
        }
        require(script is GrandmaScript)
        for (typeId in 0..3) {
            script.add(AnimationAction(GrandmaScript.sleepAnimations()[typeId]))
            script.add(SyncAction())
        }
        // This extra SyncAction on B pairs with the one A queues after bench_sleep_finish, so each
        // side holds five.
        script.add(SyncAction())
        script.add(FinishAction())
    }
}
