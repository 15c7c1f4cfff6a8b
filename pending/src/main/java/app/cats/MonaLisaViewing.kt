package app.cats

import app.scene.grandma.GrandmaScript
import app.scene.grandpa.ArtistScript
import app.village.ActorScript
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
        script.add(script.AnimAction("artist/monalisa/start"))
        // Six steps, each with a one-in-three chance of an extra animation first. The fixed index
        // 6 afterwards means extraAnimations needs at least seven entries.
        for (index in 0..5) {
            if (Random.nextInt(3) == 0) {
                script.add(script.AnimAction(ArtistScript.extraAnimations()[index]))
            }
            script.add(script.AnimAction(ArtistScript.mainAnimations()[index]))
        }
        script.add(script.AnimAction(ArtistScript.extraAnimations()[6]))
        // Waits for B's sync after its idle animation, then B waits three seconds before reacting.
        script.add(SyncAction())
        script.add(script.AnimAction("artist/monalisa/finish"))
        script.add(ObjectAction(9, ObjectAction.Mode.MOVE))
        script.add(FinishAction())
    }

    override fun thinkingB(script: ActorScript) {
        // Throws IllegalArgumentException with this message if B is not a GrandmaScript.
        require(script is GrandmaScript) { "grandma on bench expected" }
        script.add(script.AnimAction("monalisa/start"))
        script.add(script.AnimAction("monalisa/idle"))
        script.add(SyncAction())
        script.add(WaitAction(3000L))
        script.add(script.AnimAction("monalisa/reaction"))
        script.add(script.AnimAction("monalisa/reaction"))
        script.add(FinishAction())
    }
}
