/*
 * Plays out a cat being caught at fishing while grandpa wakes, with both scripts started together.
 * Side A, which must be a cat fishing script, queues a sync, a busted animation, a turn-around
 * with the cat standing, a run 200 units along negative X, then a walk to the fishing tree point
 * and a sit before finishing. Side B, which must be a grandpa script, queues a sync,
 * season-dependent wake and busted animations, then a sound and a random walk-off before
 * finishing.
 */
package app.cats

import app.scene.grandpa.GrandpaScript as GrandpaTask
import fq.WalkController
import common.Directions
import app.village.VillageScript as Scene
import village.animal.AnimalPose
import catactor.Cat
import op.CatFishingScript as CatFishingScene
import village.PoseAction as CatPoseTask
import op.FishingTreeTarget
import app.village.landscapeView
import app.village.action.SyncAction
import task.SetMotionTask
import app.village.action.FinishAction
import task.MoveTask as Walk
import geom.Point

class FishingSleepScene(a: Scene, b: Scene) : DualScript(a, b, DualScript.StartMode.BOTH) {
    override fun thinkingA(s: Scene) {
        require(s is CatFishingScene)
        val cat = s.actor as Cat
        s.add(SyncAction())
        s.playAnimation("grandpa/fisher/fishing_busted")
        s.addCallback {
            s.direction = Directions.opposite(s.direction)
            cat.setPose(AnimalPose.STAND)
        }
        s.add(SetMotionTask("run"))
        // The run target is computed from the actor's position now, while the queue is built, not
        // when the walk starts.
        s.add(
            Walk(Point(s.actor.getWorldX() - 200f, s.actor.getWorldZ())).also { it.setLoopIdle(true) }
        )
        s.add(SetMotionTask("walk"))
        s.add(
            Walk(FishingTreeTarget(s).let { Point(it.resolveX(s).second, it.resolveZ(s)) }).also {
                it.setFaceTarget(true)
            })
        s.add(CatPoseTask(AnimalPose.SIT))
        s.add(FinishAction())
    }

    override fun thinkingB(s: Scene) {
        check(s is GrandpaTask)
        // Any season id other than "winter" selects the plain animation names.
        val isWinter = s.landscapeView.context.model.season.id == "winter"
        s.add(SyncAction())
        s.playAnimation(if (isWinter) "winter_fishing/sleep/finish" else "fishing_sleep_end")
        s.playAnimation(if (isWinter) "winter_fishing/sleep/fishing_cat_busted" else "fishing_cat_busted")
        s.addCallback {
            s.getSoundPlayer().play("fishing_sleep")
            s.walker().moveToLevelFacing(WalkController.Mode.RANDOM)
        }
        s.stepQueue().add(FinishAction())
    }
}
