/*
 * Couples two village scripts into one joint activity. Start pairs each script with the other and
 * gives each the subclass's thinkingA or thinkingB callback. It then clears and runs the step
 * queues that the start mode picks. An end hook on each script calls finish, which resets depth,
 * stops animations, runs onFinish and restarts each released script on an empty queue.
 */
package app.cats

import spine.SpineActor
import app.village.VillageScript as ScriptSpineActor

abstract class DualScript : ScriptSpineActor.Activity {
    /**
     * Set by the script constructor, or by start when the actors were given; reading it before
     * either throws.
     */
    lateinit var scriptA: ScriptSpineActor

    lateinit var scriptB: ScriptSpineActor

    /**
     * Becomes true once in finish and never resets, so a second finish fails its check.
     */
    var isFinished = false
        private set

    /**
     * The actor constructor keeps BOTH, so both queues start.
     */
    private var startMode = StartMode.BOTH

    // When false, the activity only finishes once the partner script has stopped running
    var autoFinish = true

    private var actorA: SpineActor? = null

    private var actorB: SpineActor? = null

    constructor(actorA: SpineActor, actorB: SpineActor) {
        this.actorA = actorA
        this.actorB = actorB
    }

    constructor(scriptA: ScriptSpineActor, scriptB: ScriptSpineActor, startNow: StartMode) {
        this.scriptA = scriptA
        this.scriptB = scriptB
        startMode = startNow
    }

    override fun start() {
        val firstActor = actorA
        val secondActor = actorB
        // Scripts are looked up only when both actors were given; otherwise the constructor's
        // scripts stay.
        if (firstActor != null && secondActor != null) {
            scriptA = firstActor.getCurrentScript() as ScriptSpineActor
            scriptB = secondActor.getCurrentScript() as ScriptSpineActor
        }
        // Clearing first drops earlier partners, so each script lists only the other.
        scriptA.partners().clear()
        scriptB.partners().clear()
        scriptA.partners().add(scriptB)
        scriptB.partners().add(scriptA)
        // Runs after pairing but before any callback, hook or queue run is set up.
        onSetup()
        scriptA.setThinking(this::thinkingA)
        scriptB.setThinking(this::thinkingB)
        // With autoFinish true the first script to end finishes the activity; otherwise finish
        // waits until the other has stopped. The isFinished test keeps the second end from calling
        // finish again.
        scriptA.onEnd.add { _ ->
            if (!isFinished && (autoFinish || !scriptB.isRunning)) {
                finish()
            }
        }
        scriptB.onEnd.add { _ ->
            if (!isFinished && (autoFinish || !scriptA.isRunning)) {
                finish()
            }
        }
        // Started queues are cleared first so leftover steps do not play; NONE leaves both
        // untouched.
        when (startMode) {
            StartMode.BOTH -> {
                scriptA.stepQueue().clear()
                scriptB.stepQueue().clear()
                scriptA.stepQueue().run()
                scriptB.stepQueue().run()
            }

            StartMode.A -> {
                scriptA.stepQueue().clear()
                scriptA.stepQueue().run()
            }

            StartMode.B -> {
                scriptB.stepQueue().clear()
                scriptB.stepQueue().run()
            }

            StartMode.NONE -> {}
        }
    }

    protected open fun onSetup() {
    }

    protected open fun onFinish() {
    }

    open fun finish() {
        check(!isFinished)
        isFinished = true
        // NaN drops any depth override on either actor.
        scriptA.actor.pseudoZ = Float.NaN
        scriptB.actor.pseudoZ = Float.NaN
        if (scriptA.actor.isAnimating()) {
            scriptA.actor.stopAnimation()
        }
        if (scriptB.actor.isAnimating()) {
            scriptB.actor.stopAnimation()
        }
        onFinish()
        // Only a script whose callback removeThinking reports removed is unpartnered and requeued,
        // and its queue runs again only if it is still running.
        if (scriptA.removeThinking(this::thinkingA)) {
            scriptA.partners().remove(scriptB)
            scriptA.stepQueue().clear()
            if (scriptA.isRunning) {
                scriptA.stepQueue().run()
            }
        }
        if (scriptB.removeThinking(this::thinkingB)) {
            scriptB.partners().remove(scriptA)
            scriptB.stepQueue().clear()
            if (scriptB.isRunning) {
                scriptB.stepQueue().run()
            }
        }
    }

    abstract fun thinkingA(r: ScriptSpineActor)

    abstract fun thinkingB(r: ScriptSpineActor)

    enum class StartMode {
        BOTH, A, B, NONE
    }
}
