/*
 * Drives a free-roaming cat. Each update either runs a scripted target (bench or tree activities)
 * or walks toward a remembered goal, and after a clean walk it chains a cat fight or idling. It
 * accepts the grandma play and knitting scenes by interrupting itself and deferring a scene
 * script. It exits on "beware_road". When the actor leaves the view it hides the cat and schedules
 * placeCat to bring it back in from an edge. setPending must come before start, and then onFinish
 * must be null.
 */
package op

import activity.ActivityEvents
import app.walk.VillageLevel
import common.Directions.sign as directionSign
import common.Directions.opposite as oppositeDirection
import geo.GeoInfo
import kotlin.random.Random
import report.CrashReporter
import rs.core.log as logInfo
import rs.lib.mp.gl.actor.Actor2dEvent
import app.script.Script
import spine.SpineActor
import time.TimeUtil
import app.village.activities
import app.village.landscape
import app.village.landscapeView
import app.village.entrySide
import app.village.village
import catactor.Cat
import village.animal.AnimalPose
import village.animal.GoTargetScript
import village.animal.TargetScriptAnimal
import village.animal.WalkTargetFinder
import yo.nativeland.village.ActivityResponse
import app.village.VillageScript
import yo.nativeland.village.LevelTarget as ScriptTarget
import app.village.WalkStep as WalkTarget
import app.cats.CatFightScene as InteractionCatFight
import yo.nativeland.village.interactions.InteractionGrandmaCatKnit
import app.cats.GrandmaPlayScene as InteractionGrandmaCatPlay

/**
 * onFinish is called from onStart only when no pending activity was set.
 */
class CatInteractionScript(private var onFinish: ((CatInteractionScript) -> Unit)? = null) : CatBaseScript(), ActivityEvents.Listener {
    private val targetTracker = WalkTargetFinder(this)
    /**
     * Set through setPending before start; onStart prepares and runs it instead of calling
     * onFinish.
     */
    private var pendingActivity: WalkTarget? = null
    /**
     * Walk goal kept across updates. It is cleared when a scripted target wins, when the goal is
     * walked to directly, or on exit; returnLater requires it to be null.
     */
    private var currentTarget: WalkTarget? = null

    /**
     * A plain walk point at x on a level. When the point is reached, the owner wanders on 70% of
     * the time and turns around otherwise.
     */
    class CatWanderTarget(x: Float, private val owner: CatInteractionScript, level: VillageLevel.Location)
        : ScriptTarget(x, level) {
        override fun createScript(spineActor: SpineActor): Script = CatWanderAction(owner)

        class CatWanderAction(private val owner: CatInteractionScript) : Script() {
            override fun onStart() {
                if (Random.nextFloat() < 0.7f) {
                    // Keep wandering.
                    owner.runScript(WanderScript())
                } else {
                    // Turn around.
                    owner.runScript(TurnScript(oppositeDirection(owner.direction)))
                }
                // Finishes at once, because the action only hands the work to the owner script.
                finish()
            }
        }
    }

    /** Places the cat at once instead of walking (flag bit 1). */
    fun setInstant() {
        // handleActivity's knit path copies these shared flags into its scene script, and
        // runCatFight reads bit 1.
        setFlags(flags or 1u)
    }

    fun setPending(target: WalkTarget?) {
        pendingActivity = target
    }

    /**
     * A busy cat rejects everything. Each accepted scene tags the cat, interrupts the current
     * script and runs the scene via afterCurrent, where the level is checked again. Unknown ids
     * pass.
     */
    override fun handleActivity(activityId: String): ActivityResponse {
        if (cat.isBusy) {
            return ActivityResponse.REJECT
        }
        if (activityId == "cat_play_grandma" && cat.levelId == VillageLevel.Location.TREE) {
            val play = village.interactions.current as InteractionGrandmaCatPlay
            cat.setSceneTag(activityId)
            interrupt()
            afterCurrent {
                check(cat.levelId == VillageLevel.Location.TREE)
                cat.runSceneScript(activityId, GoTargetScript(play.TreeSpineActor()))
            }
            return ActivityResponse.ACCEPT
        }
        if (activityId == "activity_knit" && (cat.levelId == VillageLevel.Location.BENCH || !cat.isVisible)) {
            val knit = village.interactions.current as InteractionGrandmaCatKnit
            cat.setSceneTag(activityId)
            interrupt()
            // A hidden cat is put on the bench facing 1 at the off-viewport x for side 2 and made
            // visible, so the knit scene starts from the edge.
            if (!cat.isVisible) {
                cat.levelId = VillageLevel.Location.BENCH
                cat.direction = 1
                cat.worldX = cat.getOffViewportWorldX(2)
                cat.isVisible = true
            }
            afterCurrent {
                check(cat.levelId == VillageLevel.Location.BENCH)
                val script = GoTargetScript(knit.CatScript())
                script.setFlags(flags)
                cat.runSceneScript(activityId, script)
            }
            return ActivityResponse.ACCEPT
        }
        return ActivityResponse.PASS
    }

    override fun onUpdate() {
        check(actor.isAttached)
        check(cat.levelId != VillageLevel.Location.UNDEFINED) { "level undefined" }
        // Scripted targets take priority and drop any remembered walk goal.
        val target = createTarget()
        if (target != null && target.isAvailable()) {
            currentTarget = null
            runScript(GoTargetScript(target))
            return
        }
        // Reuses the remembered goal, or chooses a new one and stores it.
        val currentTarget = currentTarget ?: chooseTarget().also { currentTarget = it }
        // While the tracker returns a point, the cat walks to it and currentTarget stays set. A
        // null result makes the goal itself the walk target, but only if it is on the cat's level.
        val movingTarget = targetTracker.computeWalkPoint(currentTarget)
        if (movingTarget != null) {
            runScript(GoTargetScript(movingTarget)) {
                // Only a clean finish continues. Then 10% start a cat fight (the rival cat starts
                // none: it would fight itself) and the rest idle.
                if (!it.isCancelled && !it.hasError()) {
                    if (Random.nextFloat() < 0.1f && cat !== rival) {
                        startCatFightCheck()
                    } else {
                        runScript(CatIdleScript())
                    }
                }
            }
        }
        else if (cat.levelId == currentTarget.levelId) {
            this.currentTarget = null
            runScript(GoTargetScript(currentTarget))
        } else {
            CrashReporter.putString("cat.levelId", animal.levelId.asString)
            CrashReporter.putString("target.levelId", currentTarget.levelId.asString)
            CrashReporter.putString("target", currentTarget.toString())
            error("target level mismatch cat.levelId currentTarget")
        }
    }

    /**
     * In the backyard, a backyard target ahead of the cat is taken half the time, and only in the
     * RUSSIA region. "Ahead" means dx times the direction sign is positive, so dx 30 with sign -1
     * gives -30 and does not count. Otherwise half the time a random candidate is tried, and the
     * fallback is a wander target at an x picked by the level.
     */
    private fun chooseTarget(): WalkTarget {
        if (cat.levelId == VillageLevel.Location.BACKYARD) {
            val backyardTarget: WalkTarget = Backyard.Target()
            val dx = backyardTarget.resolveX(this).second - cat.worldX
            // is the target ahead of the cat?
            val f = directionSign(cat.direction)
            if (dx * f > 0f && Random.nextFloat() < 0.5f
                && landscapeView.context.geoInfo.region == GeoInfo.Region.RUSSIA) {
                return backyardTarget
            }
        }
        if (Random.nextFloat() < 0.5f) {
            val candidate = pickRandomCandidate()
            if (candidate != null) return candidate
        }
        val x = level.pickX(direction)
        val levelLocation = level.location
        return CatWanderTarget(x, this, levelLocation)
    }

    private val rival: Cat get() = village.cat2

    /**
     * On the bench it delegates to createIdleTarget. On the tree, fishing wins when available;
     * otherwise a tree shake is chosen half the time, when no tree_shake activity is active and it
     * can run.
     */
    private fun createTarget(): ScriptTarget? {
        if (levelId == VillageLevel.Location.BENCH) {
            return createIdleTarget()
        }
        if (levelId == VillageLevel.Location.TREE) {
            val t = FishingTreeTarget(this)
            if (t.isAvailable()) return t
            val shakeTarget = TreeShakeTarget(this)
            if (!activities.has("tree_shake") && Random.nextFloat() < 0.5f && shakeTarget.canRun(this)) return shakeTarget
        }
        return null
    }

    /**
     * Checked in order. First, a bowl with milk whose target is available. Next, the grandma bench
     * once more than a random 10–99 s has passed since benchTime, because nextInt excludes its
     * upper bound; for example, 50 000 ms beats a draw of 40 but not 60. Last, an empty bowl after
     * 30–59 s since milkTime, with no availability check.
     */
    private fun createIdleTarget(): TargetScriptAnimal? {
        val milkBowl = village.milkBowl
        if (activities.has("milk_bowl") && milkBowl.hasMilk) {
            val target = MilkBowlTarget(this)
            if (target.isAvailable()) return target
        }
        if (activities.has("grandma_bench")) {
            val sinceBench = TimeUtil.now() - village.grandma.benchTime
            if (sinceBench > Random.nextInt(10, 100) * 1000L) {
                return GrandmaBenchTarget(this)
            }
        }
        if (activities.has("milk_bowl") && !milkBowl.hasMilk) {
            val sinceMilk = TimeUtil.now() - village.grandma.milkTime
            if (sinceMilk > Random.nextInt(30, 60) * 1000L) {
                return MilkBowlTarget(this)
            }
        }
        return null
    }

    /**
     * Undoes the subscription and exit listener added in onStart.
     */
    override fun onFinish() {
        activities.unsubscribe(this)
        actor.onExit.remove(this::onExited)
    }

    /**
     * Detaches the rival if it is attached, then defers the fight until the current step ends.
     */
    fun startCatFightCheck() {
        rival.withActor {
            if (rival.isAttached) rival.detach()
            afterCurrent { runCatFight() }
        }
    }

    /**
     * This cat takes the left role and the rival the right one. When flag bit 1 is set, this cat
     * is reset to sitting and both scene scripts are flipped. The rival is placed on the fight's
     * level, facing opposite the fight direction, at an off-viewport x, with the "black" skin.
     */
    private fun runCatFight() {
        val fight = InteractionCatFight(cat, rival)
        val flip = (flags and 1u) != 0u
        if (flip) {
            cat.reset()
            cat.pose = AnimalPose.SIT
        }
        rival.setSceneTag("cat_fight")
        val s = GoTargetScript(fight.LeftCatActor())
        s.setFlipped(flip)
        cat.runSceneScript("cat_fight", s)
        rival.levelId = fight.rivalLevelId
        rival.direction = oppositeDirection(fight.direction)
        rival.worldX = cat.getOffViewportWorldX(oppositeDirection(rival.direction))
        rival.spineObject.skeleton.setSkin("black")
        // Back on the stage (detached above): its old script ends in the landscape, the new one is ticked.
        rival.attach()
        rival.reset()
        val s2 = GoTargetScript(fight.RightCatActor())
        s2.setFlipped(flip)
        rival.runSceneScript("cat_fight", s2)
    }

    /**
     * With a pending activity, the actor is attached and the target prepared; a ScriptTarget's
     * script runs with copied flags. onFinish is then skipped.
     */
    override fun onStart() {
        activities.subscribe("beware_road", this)
        actor.onExit.add(this::onExited)
        pendingActivity?.let {
            check (onFinish == null)
            attachActor()
            it.prepare(cat)
            if (it is ScriptTarget) {
                val script = it.buildScript(animal) as VillageScript
                script.setFlags(flags)
                runScript(script)
            }
            return
        }
        onFinish?.invoke(this)
    }

    override fun onEvent(e: Any) {
        val event = e as ActivityEvents.Event
        onActivityEvent(event)
    }

    /**
     * Only "beware_road" acts, and it calls tryExit.
     */
    fun onActivityEvent(event: ActivityEvents.Event) {
        if (isDebug || actor.isDebug) {
            logInfo("===${actor.name}.onEvent(${event.name})")
        }
        if (event.name == "beware_road") {
            tryExit()
        }
    }

    /**
     * A detached cat is attached, faces 1 when the entry side is left and 2 otherwise, and takes
     * the current level. The bench is chosen over the tree. The cat starts off-viewport on the
     * side it faces away from, so it walks in.
     */
    fun placeCat() {
        if (!animal.isAttached) {
            attachActor()
            animal.direction = if (entrySide.isLeft) 1 else 2
            animal.levelId = landscape.currentLevel.location
        }
        animal.isVisible = true
        val milkBowl = village.milkBowl
        if ((milkBowl.isPresent && milkBowl.hasMilk) || village.activities.has("grandma_bench")) {
            cat.levelId = VillageLevel.Location.BENCH
        } else if (village.activities.has("fishing")) {
            cat.direction = 2
            cat.levelId = VillageLevel.Location.TREE
        }
        animal.worldX = animal.getOffViewportWorldX(oppositeDirection(animal.direction))
        resume()
    }

    /**
     * The cat comes back facing the other way 10% of the time, and placeCat runs once the move to
     * the current level is done.
     */
    private fun returnLater() {
        val levelLocation = landscape.currentLevel.location
        var direction = animal.direction
        if (Random.nextFloat() < 0.1f) {
            direction = oppositeDirection(animal.direction)
        }
        check(currentTarget == null) { "currentTarget is $currentTarget" }
        moveToLevelFacing(levelLocation, direction) { placeCat() }
    }

    /**
     * Clearing currentTarget before returnLater satisfies that method's check.
     */
    fun onExited(e: Actor2dEvent) {
        animal.isVisible = false
        currentTarget = null
        returnLater()
    }
}
