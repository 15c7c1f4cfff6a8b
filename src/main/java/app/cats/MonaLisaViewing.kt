/*
 * Stages an artist (A, an ArtistScript) and a grandma (B, a GrandmaScript) at a painting. Each
 * side queues its whole clip list in one pass and ends with FinishAction. Each side has one
 * SyncAction: A's follows its main clips, and B's follows its idle, after which B waits three
 * seconds and reacts twice.
 */
package app.cats

import app.scene.grandma.GrandmaScript
import app.scene.grandpa.ArtistScript
import app.village.VillageScript as ActorScript
import app.village.action.AnimationAction
import app.village.action.FinishAction
import app.village.action.ObjectAction
import app.village.action.SyncAction
import app.village.action.WaitAction
import kotlin.random.Random

class MonaLisaViewing(
    a: ActorScript,
    b: ActorScript,
    startNow: DualScript.StartMode
) : DualScript(a, b, startNow) {

    override fun thinkingA(script: ActorScript) {
        require(script is ArtistScript)
        script.add(AnimationAction("artist/monalisa/start"))
        // Indexes 0 to 5 give six main clips. Each may be preceded, with one-in-three odds, by the
        // extra clip of the same index, while extra index 6 always plays after the loop.
        for (index in 0..5) {
            if (Random.nextInt(3) == 0) {
                script.add(AnimationAction(ArtistScript.extraAnimations()[index]))
            }
            script.add(AnimationAction(ArtistScript.mainAnimations()[index]))
        }
        script.add(AnimationAction(ArtistScript.extraAnimations()[6]))
        script.add(SyncAction())
        script.add(AnimationAction("artist/monalisa/finish"))
        script.add(ObjectAction(9, ObjectAction.Mode.MOVE))
        script.add(FinishAction())
    }

    override fun thinkingB(script: ActorScript) {
        require(script is GrandmaScript) { "grandma on bench expected" }
        script.add(AnimationAction("monalisa/start"))
        script.add(AnimationAction("monalisa/idle"))
        script.add(SyncAction())
        script.add(WaitAction(3000L))
        script.add(AnimationAction("monalisa/reaction"))
        script.add(AnimationAction("monalisa/reaction"))
        script.add(FinishAction())
    }
}
