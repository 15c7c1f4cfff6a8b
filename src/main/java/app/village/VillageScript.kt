/*
 * Steps a queue of actions for one actor on every doUpdate and, once the queue is empty, asks the
 * thinking function or onUpdate for more. launch clears the per-run flags and either runs onStart
 * at once or queues it behind the start delay. onActivate fires once, on the first empty frame
 * after queued work has run. finish waits for the queue to drain and interrupt empties it. Every
 * queued action is adopted so it points back to this script, and a child script without an actor
 * borrows this one's.
 */
package app.village

import app.actions.ScriptAction
import app.script.Script
import app.vector.Mover
import app.village.action.AnimationAction
import app.village.action.WaitAction
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineObject
import sound.SoundPlayer
import spine.SpineActor
import yo.nativeland.village.ActivityResponse

/**
 * A script that drives one actor through a queue of actions. Each frame it runs the queue's
 * head; with an empty queue it thinks: the partner's thinking when one is set, else [onUpdate].
 * A think that queues nothing is asked again next frame. [finish] waits for the queued actions.
 */
open class VillageScript(name: String = "") : Script(name) {
    lateinit var actor: SpineActor

    private val partnerList = mutableListOf<VillageScript>()
    private var thinking: ((VillageScript) -> Unit)? = null
    private val queue = StepQueue()
    /**
     * activated, queueRan and finishRequested are per-run flags that launch resets; queueRan turns
     * true on any frame in which the queue did work.
     */
    private var activated = false
    private var queueRan = false
    private var finishRequested = false
    private var startDelay = 0
    private var flipped = false
    private var soundPlayer: SoundPlayer? = null

    /** Pixels per second the actor walks at. */
    var speed = 1f

    /** The walk's velocity. */
    val motion = Mover()

    init {
        script = this
    }

    fun hasActor(): Boolean = this::actor.isInitialized

    /** The actions waiting to run, head first. */
    inner class StepQueue {
        private val actions = ArrayDeque<ScriptAction>()
        /**
         * The action whose start has run. It is compared by identity with the front, so start is
         * called once per turn at the front.
         */
        private var started: ScriptAction? = null
        var isActive = true
            private set

        fun add(action: ScriptAction) {
            adopt(action)
            actions.addLast(action)
        }

        /** Puts the action first, to run before the others. */
        fun insert(action: ScriptAction) {
            adopt(action)
            // The inserted action has not started yet, so head() returns null until the next step
            // starts it.
            actions.addFirst(action)
        }

        /** Drops every action (the running one is cancelled) and halts until [run]. */
        fun clear() {
            val head = actions.firstOrNull()
            actions.clear()
            // Only a started, unfinished front action is cancelled; the rest are dropped without
            // being told.
            if (head != null && head === started && !head.isFinished) head.cancel()
            started = null
            isActive = false
        }

        /** Lets the queue run again. */
        fun run() {
            isActive = true
        }

        fun isEmpty(): Boolean = actions.isEmpty()

        fun size(): Int = actions.size

        fun head(): ScriptAction? = if (started != null && started === actions.firstOrNull()) started else null

        /** Runs the head for dt seconds; returns false when nothing was queued. */
        internal fun step(dt: Float): Boolean {
            // Returns true whenever an action was at the front, even if the queue drained this
            // frame, so doUpdate treats the frame as queue work.
            var head = actions.firstOrNull() ?: return false
            // Actions that end as they start give way to the next one in the same frame.
            while (true) {
                if (started !== head) {
                    started = head
                    // start may finish the action at once (CallbackAction does), so isFinished is
                    // checked before update.
                    head.start()
                }
                if (!head.isFinished) head.update(dt)
                if (!head.isFinished) return true
                // The identity check skips removal when the action's own start or update has
                // already cleared or cancelled the front.
                if (actions.firstOrNull() === head) actions.removeFirst()
                started = null
                // Example: with a callback followed by a 100 ms wait, one frame runs the callback,
                // removes it, then starts and updates the wait.
                head = actions.firstOrNull() ?: return true
            }
        }

        internal fun cancelHead() {
            val head = actions.removeFirstOrNull() ?: return
            if (head === started && !head.isFinished) head.cancel()
            started = null
        }
    }

    private fun adopt(action: ScriptAction) {
        action.script = this
        // The actor is handed over at queue time, so a child queued before this script has an
        // actor stays without one.
        if (action is VillageScript && !action.hasActor() && hasActor()) action.actor = actor
    }

    fun stepQueue(): StepQueue = queue

    fun add(action: ScriptAction) = queue.add(action)

    /** Queues fn, run when the actions before it are done. */
    fun addCallback(fn: () -> Unit) = queue.add(CallbackAction(fn))

    fun waitFor(ms: Long) = queue.add(WaitAction(ms))

    /** Queues fn to run ms milliseconds after the actions before it are done. */
    fun runAfter(ms: Long, fn: () -> Unit) {
        waitFor(ms)
        addCallback(fn)
    }

    fun playAnimation(name: String) = queue.add(AnimationAction(name))

    fun playAnimationLoop(name: String) = queue.add(AnimationAction(name, true))

    fun partners(): MutableList<VillageScript> = partnerList

    fun setThinking(fn: (VillageScript) -> Unit) {
        thinking = fn
    }

    /** Removes fn when it is the thinking set (by equality); true when removed. */
    fun removeThinking(fn: (VillageScript) -> Unit): Boolean {
        // A lambda equals only itself here, so the same instance given to setThinking must be
        // passed.
        if (thinking != fn) return false
        thinking = null
        return true
    }

    /**
     * Joins a two-actor scene: the actor now does the scene its tag names (see
     * [SpineActor.currentActivity]), and the scene starts, adopting this actor's script and the
     * partner's.
     */
    fun joinActivity(activity: Activity) {
        actor.joinSceneActivity()
        activity.start()
    }

    /** A scene that scripts join. */
    interface Activity {
        fun start()
    }

    fun setStartDelay(ms: Int) {
        startDelay = ms
    }

    override fun launch() {
        // Resetting these lets a relaunched script fire onActivate again, and run reopens a queue
        // halted by clear.
        activated = false
        queueRan = false
        finishRequested = false
        queue.run()
        if (startDelay > 0) {
            // Example: a startDelay of 500 queues a 500 ms wait and then onStart; whatever onStart
            // queues runs after it, and onActivate fires on the first frame the queue is empty.
            waitFor(startDelay.toLong())
            addCallback { onStart() }
        } else {
            onStart()
        }
    }

    override fun doUpdate(dt: Float) {
        // While step reports work, no finish, activation or think happens that frame; queued
        // actions keep stepping even after the script stops running.
        if (queue.isActive && queue.step(dt)) {
            queueRan = true
            return
        }
        if (!isRunning) return
        if (finishRequested) {
            // Reached only on a frame in which the queue did no work, so the actions queued before
            // finish have all run.
            end()
            return
        }
        if (!activated && queueRan) {
            activated = true
            // Returns so the first think waits a frame, giving any actions onActivate queued the
            // first turn.
            onActivate()
            return
        }
        val think = thinking
        if (think != null) think(this) else onUpdate()
    }

    /** Ends the script once its queued actions are done. */
    override fun finish() {
        // When the script is not running or the queue is already empty, the base finish runs
        // immediately.
        if (isRunning && !queue.isEmpty()) {
            finishRequested = true
            return
        }
        super.finish()
    }

    /** Drops the queue and the child; the script thinks again next frame. */
    override fun interrupt() {
        super.interrupt()
        // clear halts the queue, so run reopens it, and the next doUpdate thinks.
        queue.clear()
        queue.run()
    }

    /** Cancels the running action. */
    fun cancelCurrent() = queue.cancelHead()

    /** The running action, or null. */
    fun currentScriptEvent(): ScriptAction? = queue.head()

    /** The running child script, else this one. */
    fun currentScript(): Script = child ?: this

    /**
     * Throws with the actor's name when the actor has no spine; skeleton throws with a generic
     * message.
     */
    fun animationState(): SpineAnimationState = checkNotNull(actor.spineObject) { "${actor.name} has no spine" }.state

    /** The actor's spine. */
    val skeleton: SpineObject get() = checkNotNull(actor.spineObject)

    val stage: Stage get() = actor.requireStage()

    val renderer: Renderer get() = stage.renderer()

    var direction: Int
        get() = actor.direction
        set(value) {
            actor.direction = value
        }

    fun setDirectionIndex(index: Int) {
        actor.direction = index
    }

    fun attachActor() = actor.attach()

    fun setFlipped(value: Boolean) {
        flipped = value
    }

    fun isFlipped(): Boolean = flipped

    /**
     * Made on first use and kept; named after the actor, or after the script's label when the
     * actor has no name.
     */
    fun getSoundPlayer(): SoundPlayer = soundPlayer ?: SoundPlayer(actor.name ?: label()).also { soundPlayer = it }

    /** The number that ends the clip's name ("walk/turn_90" gives 90); 0 when none. */
    fun animationAngle(name: String): Int = Regex("(\\d+)$").find(name)?.value?.toIntOrNull() ?: 0

    open fun getConditionId(): String = name

    open fun canOverride(animation: String): Boolean = true

    /** True while the script may not give up its actor to a scene. */
    open fun isBlocking(): Boolean = false

    open fun handleActivity(activityId: String): ActivityResponse = ActivityResponse.PASS

    /** Clips played between cur and next. */
    open fun transitionsFrom(cur: String, next: String): Array<String> = emptyArray()

    /** Transition clips this script adds. */
    open fun extraTransitions(): Set<String> = emptySet()

    /** The turn clips between cur and next, or null for none. */
    open fun turnTransitions(cur: String, next: String): Array<String>? = null

    /** Seconds the two clips blend. */
    open fun mixDuration(cur: String, next: String): Float = 0.2f

    /** Fires once, when the first actions queued (at the start or by a think) are done: the arrival. */
    protected open fun onActivate() {}

    private class CallbackAction(private val fn: () -> Unit) : ScriptAction() {
        /**
         * Calling finish right after fn lets step drop the callback and go on in the same frame.
         */
        override fun start() {
            fn()
            finish()
        }
    }
}
