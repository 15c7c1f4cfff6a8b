package app.cats

import app.scene.grandpa.GrandpaTask
import fq.WalkController
import ha.Scales
import app.village.Scene
import village.animal.AnimalPose
import op.Cat
import op.CatFishingScene
import op.CatPoseTask
import op.FishingTreeTarget
import sp.Pause
import sp.Pose
import sp.Stop
import sp.Walk
import tc.Point

class FishingSleepScene(a: Scene, b: Scene) : DualScript(a, b, DualScript.StartMode.BOTH) {
    override fun thinkingA(s: Scene) {
        require(s is CatFishingScene)
        // The cast throws if the actor is not a Cat.
        val cat = s.actor() as Cat
        s.enqueue(Pause())
        s.playAnimNow("grandpa/fisher/fishing_busted")
        s.onFinish {
            s.setLocation(Scales.offsetFor(s.locationIndex()))
            cat.setPose(AnimalPose.STAND)
        }
        s.enqueue(Pose("run"))
        // Runs 200 world units to the left at the current depth before walking to the tree.
        s.enqueue(
            Walk(Point(s.actor().getWorldX() - 200f, s.actor().getWorldZ())).also { it.loop = true }
        )
        s.enqueue(Pose("walk"))
        s.enqueue(
            Walk(FishingTreeTarget(s).pointFor(s)).also {
                it.setFacing(true)
            })
        s.enqueue(CatPoseTask(AnimalPose.SIT))
        s.enqueue(Stop())
    }

    override fun thinkingB(s: Scene) {
        check(s is GrandpaTask)
        // Any season name other than "winter" uses the plain animations; both clips follow the
        // same flag.
        val isWinter = s.stage().context.config.season.name == "winter"
        s.enqueue(Pause())
        s.queue().clear()
        s.playAnim(if (isWinter) "winter_fishing/sleep/finish" else "fishing_sleep_end")
        s.playAnim(if (isWinter) "winter_fishing/sleep/fishing_cat_busted" else "fishing_cat_busted")
        s.onFinish {
            s.soundManager().play("fishing_sleep")
            s.walker().moveToLevelFacing(WalkController.Mode.RANDOM)
        }
        // Ends grandpa's script after the two clips.
        s.queue().add(Stop())
    }
}
