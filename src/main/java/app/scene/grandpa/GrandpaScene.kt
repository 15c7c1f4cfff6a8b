package app.scene.grandpa

import chance.RandomGenerator
import chance.WeightedRandom
import spine.SpineActor as SpineCharacter
import time.TimeUtil
import color.createColorTransform
import base.DebugFlags as AppFlags
import culture.CultureInfo
import human.HomeScript
import human.Humanoid
import human.StateScript
import app.walk.VillageLevel
import math.MathUtil
import geom.Point as Vector2
import mood.GrandpaAssets
import mood.GrandpaState
import names.NameHashes
import pan.CharacterScript
import pan.PanCharacter
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.SolidRect
import rs.lib.mp.spine.SpineAnimationData
import rs.lib.mp.spine.SpineAnimationState
import scenario.RoadScenario
import scenario.SittingScenario
import scenario.WanderScenario
import scene.ActionCondition
import app.village.VillageScript as ActorScript
import app.village.activities
import app.village.village
import app.village.HumanType
import app.cats.BenchSleep
import app.cats.BenchSleepLoop
import app.cats.DualScript
import app.cats.LieDownPetting
import app.cats.MonaLisaViewing
import scene.GrandpaConditions
import app.script.Script
import script.WaitScript
import view.LandscapeView
import kotlin.math.max
import kotlin.math.pow
import kotlin.random.Random

/**
 * Skeleton, atlas, body size and step length are fixed in init; skin choice waits for applySkin
 * and sound events for onSpineLoaded.
 */
class GrandpaScene(landscapeView: LandscapeView) : Humanoid(landscapeView) {
    companion object {
        // Skins that get the tint of GrandpaAssets.getTintSlots()
        private val SKIN_NAMES = arrayOf("sport", "sport2", "winter", "winter2", "winter_american")
        /**
         * reactionAnimations returns this same array instance, so any change a caller makes to it
         * is seen by every later caller.
         */
        val JOY_ANIMATIONS = arrayOf("joy/joy", "joy/joy2", "joy/joy3")

        /** The clips a happy reaction picks from. */
        fun reactionAnimations(): Array<String> = JOY_ANIMATIONS
    }

    /**
     * Read only by applySkin, in the non-winter, non-WEST case with no outfit set yet; null there
     * means a random pick between "holiday" and "normal".
     */
    private var skinName: String? = null
    /**
     * Position in the getSeasonSkins list that taps cycle through; it is advanced before use, so
     * the first tap shows entry 1, not entry 0.
     */
    private var skinIndex = 0
    /**
     * Conditions are loaded on the first getConditions call and then reused for the life of this
     * actor.
     */
    private val conditionsLazy = lazy { loadConditions() }
    /**
     * Used only by playRandomDigAction; every other roll in this class goes through
     * kotlin.random.Random.
     */
    private val random = RandomGenerator(1)
    /**
     * Shared with CarryScript and read for stage, level, mood, restriction and greet/face
     * preferences; reset on start and on every weather change.
     */
    private val sceneState: GrandpaState
    /**
     * Kept in a field so doDispose can remove the very instance that start added; a new lambda
     * passed to remove would not match it.
     */
    private val weatherListener: (Any?) -> Unit = { resetSceneState() }

    init {
        this.sceneState = GrandpaState(landscapeView)

        name = "grandpa"
        setSkeletonName("grandpa")
        setAtlasName("grandpa")
        setSkeletonFiles(arrayOf("grandpa.skel", "fisherman.skel"))
        // Maps each skeleton name to the index it is known by; the two names match the two files
        // listed just above.
        setSkeletonIndices(
            mapOf(
                "grandpa" to 1,
                "fisherman" to 2,
            )
        )
        setIdleAnimation("walk/0")
        setTrackIndex(1)
        scale = 0.78124994f
        setBodyHeight(54.687496f)
        setBodyWidth(17.187498f)
        setStepLength(18.749998f)

        // The debug range is set only in debug builds; other builds keep whatever Humanoid uses by
        // default.
        if (AppFlags.isDebug) {
            setDebugRange(LongRange(1000L, 1000L))
        }
    }

    /**
     * Two events on the same clip, at frames 30 and 60, both fire the same sound name.
     */
    private fun addShovelSounds() {
        val stateData: SpineAnimationData = spineObject.stateData
        stateData.addEvent("diging/hole_shovel", 30, "snd_" + "ru/hoo")
        stateData.addEvent("diging/hole_shovel", 60, "snd_" + "ru/hoo")
    }

    private fun addDigSounds() {
        val stateData: SpineAnimationData = spineObject.stateData

        // Nine cycle start frames; each gets a spade tick 20 frames in and a ground drop 50 frames
        // in, so the cycle at 70 fires at 90 and 120.
        for (frame in arrayOf(0, 70, 144, 214, 286, 363, 438, 525, 615)) {
            stateData.addEvent("diging/dig_hole", frame + 20, "snd_${"spade_tick"}")
            stateData.addEvent("diging/dig_hole", frame + 50, "snd_${"ground_drop"}")
        }
    }

    /**
     * Counts the chickens of each kind and reacts to the most common one. It returns null when no
     * chicken skeleton is loaded or the flock is empty, and the caller treats that null as a
     * failed try. Ties go to the kind seen first, because the LinkedHashMap keeps visit order and
     * maxByOrNull keeps the first maximum. For example, kinds 3, 25, 25 give {3:1, 25:2}, kind 25
     * wins, and ReactionScript(1) is returned; any other winning kind gives ChickenScript.
     */
    private fun pickMostFrequentAction(): GrandpaScript? {
        if (!isChickenLoaded()) return null
        val levelMap = LinkedHashMap<Int, Int>()
        sceneView.chickenFlock.visit { bird ->
            val level = bird.getKind()
            val count = levelMap[bird.getKind()]
            levelMap[level] = if (count != null) count + 1 else 1
        }
        val maxEntry = levelMap.entries.maxByOrNull { it.value }
        if (maxEntry == null) return null
        // Only this one kind value gets the reaction script; every other winning kind falls
        // through to ChickenScript.
        if (maxEntry.key == 25) {
            return ReactionScript(1)
        }
        return ChickenScript()
    }

    private fun addBasicDigSounds() {
        val stateData: SpineAnimationData = spineObject.stateData
        stateData.addEvent("diging/dig", 20, "snd_" + "spade_tick")
        stateData.addEvent("diging/dig", 50, "snd_" + "ground_drop")
    }

    /**
     * Adds a debug bar 100 wide, centred by its -50 x offset, above the actor at 1.3 times the hit
     * box height. A full-width white child named "mood_indicator" sits on it.
     */
    private fun addMoodIndicator() {
        val mood = SolidRect()
        mood.setWidth(100f)
        mood.setHeight(5f)
        mood.setX(-50f)
        // With no hitRect the bar sits at y 0, at the actor's feet.
        mood.setY((hitRect?.getHeight() ?: 0f) * -1.3f)
        mood.setColor(0)
        sceneView.container.addChild(mood)

        val moodValue = SolidRect()
        moodValue.setName("mood_indicator")
        moodValue.setWidth(mood.getWidth())
        moodValue.setHeight(mood.getHeight())
        moodValue.setX(0f)
        moodValue.setY(0f)
        moodValue.setColor(0xffffff)

        mood.addChild(moodValue)

        setVisible(false)
    }

    /**
     * Returns null while the companion is busy, which updateAutonomy counts as one failed attempt.
     */
    private fun createRecoverAction(): ActorScript? {
        if (sceneView.getCompanion().isBusy()) return null
        return sceneView.getCompanion().createScript(true)
    }

    /**
     * Clap events for the default and confused clips, plus one event at frame 300 of consolation2
     * with its own event name.
     */
    private fun addPattyCakeSounds() {
        val stateData: SpineAnimationData = spineObject.stateData
        stateData.addEvent("patty_cake/default", 5, "clap")
        stateData.addEvent("patty_cake/default", 22, "clap_double")
        stateData.addEvent("patty_cake/default", 40, "clap")
        stateData.addEvent("patty_cake/default", 56, "clap_double")
        stateData.addEvent("patty_cake/default", 72, "clap")
        stateData.addEvent("patty_cake/default", 92, "clap_double")

        stateData.addEvent("patty_cake/confused", 20, "clap_double")
        stateData.addEvent("patty_cake/confused", 34, "clap")
        stateData.addEvent("patty_cake/confused", 50, "clap_double")
        stateData.addEvent("patty_cake/confused", 61, "clap_double")
        stateData.addEvent("patty_cake/confused", 72, "clap")
        stateData.addEvent("patty_cake/confused", 95, "clap")
        stateData.addEvent("patty_cake/confused", 111, "clap")

        stateData.addEvent("patty_cake/consolation2", 300, "after_candy_pass")
    }

    /**
     * ROAD and TREE always qualify, BENCH passes 80% of the time and BACKYARD 10%; any other
     * location returns false. Because of short-circuit evaluation, a random roll is made only for
     * the location that matches. The scenario is installed before its spot is checked, and when
     * the location cannot use that spot the method returns false without setSpot or runScript.
     */
    private fun tryStartWanderScript(): Boolean {
        if (getLocationInfo().location == VillageLevel.Location.ROAD ||
            getLocationInfo().location == VillageLevel.Location.TREE ||
            (getLocationInfo().location == VillageLevel.Location.BENCH && Random.nextFloat() < 0.8f) ||
            (getLocationInfo().location == VillageLevel.Location.BACKYARD && Random.nextFloat() < 0.1f)
        ) {
            val scenario = WanderScenario(this, getLocationInfo())
            scenario.prepare()
            setScenario(scenario)
            if (getLocationInfo().canUse(scenario.getSpot())) {
                setSpot(scenario.getSpot())
                // When the script stops, the actor returns to idle and the scenario is cleared.
                runScript(StateScript(scenario.State())) { resetAfterScriptStop(it) }
                return true
            }
        }
        return false
    }

    private fun addShovelThrowSounds() {
        val stateData: SpineAnimationData = spineObject.stateData
        stateData.addEvent("diging/throw_out_shovel", 19, "snd_spade_tick")
        stateData.addEvent("diging/throw_out_shovel", 46, "snd_spade_tick")
    }

    /**
     * Stop callback for the wander script; the script argument is not used.
     */
    private fun resetAfterScriptStop(it: Script) {
        returnToIdle()
        setScenario(null)
    }

    /**
     * ROAD always proceeds, TREE proceeds 80% of the time and BACKYARD 10%; other locations return
     * false before any scenario is built. Unlike the road and wander paths, this one calls
     * scenario.begin() after the spot is claimed and before the state script runs.
     */
    private fun tryStartSittingScript(): Boolean {
        if (getLocationInfo().location != VillageLevel.Location.ROAD &&
            !(getLocationInfo().location == VillageLevel.Location.TREE && Random.nextFloat() < 0.8f) &&
            !(getLocationInfo().location == VillageLevel.Location.BACKYARD && Random.nextFloat() < 0.1f)) {
            return false
        }
        val scenario = SittingScenario(this, getLocationInfo())
        scenario.prepare()
        setScenario(scenario)
        if (!getLocationInfo().canUse(scenario.getSpot())) {
            return false
        }
        setSpot(scenario.getSpot())
        scenario.begin()
        runScript(StateScript(scenario.State())) { resetAfterScriptPlay(it) }
        return true
    }

    /**
     * Checks one action against the current world. The action's condition must exist, or an
     * IllegalStateException is thrown. The season must be listed, the cloud id must be listed
     * unless the list is empty, and each provided rain or snow value must fall inside its closed
     * range. The current hour must also be listed. Restriction, falling precipitation and thunder
     * each block the action unless its condition allows them. For example, a condition whose hours
     * are 8..20 rejects every action at hour 22.
     */
    private fun isActionAvailable(action: ActorScript): Boolean {
        val hits = getConditions()

        val ec: Any = hits[action.getConditionId()]
            ?: throw IllegalStateException("condition for ${action.getConditionId()} is null")
        val condition = ec as ActionCondition

        // Closed ranges built from start and end, so both ends count as inside: a rain value equal
        // to the end still passes.
        val rainRange = condition.getRainRange().getStart()..condition.getRainRange().getEnd()
        val snowRange = condition.getSnowRange().getStart()..condition.getSnowRange().getEnd()
        val weather = landscape.context.getWeather()
        val timeZone = TimeUtil.getHour(landscape.context.moment.getTime())
        val skyContext = landscape.context.getWeather().sky
        val climateContext = skyContext.clouds.getId()
        val precipitation = skyContext.precipitation
        // falls back to rain when no snow value is provided
        val windContext = if (weather.snowInfo.amount.isProvided()) weather.snowInfo.amount else weather.rain

        if (!condition.getSeasons().contains(landscape.context.getSeasonInfo().getSeasonId())) return false
        if (!condition.getClimates().isEmpty() && climateContext !in condition.getClimates()) return false
        val windowsContext = weather.rain
        // A rain value that is not provided skips this check rather than failing it.
        if (windowsContext.isProvided()) {
            if (windowsContext.getValue() !in rainRange) return false
        }
        if (windContext.isProvided()) {
            if (windContext.getValue() !in snowRange) return false
        }
        // Checked against the hour of the landscape moment, not the device clock.
        if (timeZone !in condition.getHours()) return false
        if (!condition.isAllowedWhenRestricted() && sceneState.isRestricted()) return false
        if (!condition.isAllowedInPrecipitation() && precipitation.isFalling()) return false
        if (!condition.isAllowedInThunder() && skyContext.isThunder()) return false
        return true
    }

    /**
     * Stop callback for the road script; same reset as the other two callbacks.
     */
    private fun resetAfterScriptEnd(it: Script) {
        returnToIdle()
        setScenario(null)
    }

    /**
     * Only the ROAD location can start this, and only when the location can use the scenario's
     * spot.
     */
    private fun tryStartRoadScript(): Boolean {
        if (getLocationInfo().location == VillageLevel.Location.ROAD) {
            val scenario = RoadScenario(this, getLocationInfo())
            scenario.prepare()
            setScenario(scenario)
            if (getLocationInfo().canUse(scenario.getSpot())) {
                setSpot(scenario.getSpot())
                runScript(StateScript(scenario.State())) { resetAfterScriptEnd(it) }
                return true
            }
        }
        return false
    }

    /**
     * Stop callback for the sitting script.
     */
    private fun resetAfterScriptPlay(it: Script) {
        returnToIdle()
        setScenario(null)
    }

    /**
     * Only the exact season id "winter" gives WinterScript; every other id, including an unknown
     * one, gives WarmSeasonScript. The delay defaults to 0.
     */
    fun createSeasonalAction(delay: Int = 0): GrandpaScript {
        val season = landscape.context.getSeasonInfo().getSeasonId()
        val action: GrandpaScript
        if (season == "winter") {
            action = WinterScript()
            action.setStartDelay(delay)
        } else {
            action = WarmSeasonScript()
            action.setStartDelay(delay)
        }
        return action
    }

    private fun getConditions() = conditionsLazy.value

    private fun loadConditions() = GrandpaConditions.load()

    /**
     * The list that taps cycle through: five skins in the WEST zone, six elsewhere. The zone is
     * read on every call, so the list can change between taps.
     */
    private fun getSeasonSkins(): List<String> {
        val climate = landscape.context.getCultureInfo().getZone()
        if (climate == CultureInfo.Zone.WEST) {
            return listOf("american", "naked_flowers", "naked_gray", "naked_strip", "winter")
        }
        return listOf("holiday", "naked_flowers", "naked_gray", "naked_strip", "normal", "winter")
    }

    /**
     * True when the landscape light is dark; isChickenLoaded then reports no chickens.
     */
    private fun isContextFlagSet(): Boolean { return landscape.context.light.isDark() }

    /**
     * Looks for the first container child whose name hash matches "chicken". It returns false when
     * it is dark, when there is no such child, when that child is not a SpineCharacter, or when
     * its skeleton has not loaded yet.
     */
    private fun isChickenLoaded(): Boolean {
        if (isContextFlagSet()) return false
        val container = sceneView.container
        val nameHash = NameHashes.hash("chicken")
        var chickenActor: SpineCharacter? = null
        for (child in container.children) {
            if (child.nameHash == nameHash) {
                chickenActor = child as? SpineCharacter
                break
            }
        }

        if (chickenActor == null) return false

        return chickenActor.spineObject.isLoaded
    }

    private fun getLocationInfo() = sceneView.getLocation()

    /**
     * Ignored unless the scene is interactive.
     */
    private fun onTap(e: RsMotionEvent) {
        if (!sceneView.isInteractive) return

        val seasonSkins = getSeasonSkins()
        skinIndex += 1
        // The modulo keeps the index inside whichever list is current. In the non-WEST list, index
        // 5 is "winter" and the next tap wraps to 0, "holiday"; an index left over from the longer
        // list still lands in range.
        skinIndex %= seasonSkins.size

        // setToSetupPose after the skin change makes the new skin's attachments show at once
        // instead of after the next animation key.
        spineObject.skeleton.setSkin(seasonSkins[skinIndex])
        spineObject.skeleton.setToSetupPose()
    }

    fun resetSceneState() {
        sceneState.reset()
    }

    /**
     * At stage 0 only the two reactions are offered; every other stage uses the full weighted
     * table.
     */
    private fun pickIdleAction(): ActorScript? {
        val stage = sceneState.getStage()
        if (stage == 0) return createDigZeroAction()
        return createWeightedActions()
    }

    /**
     * Both scripts are built before the pick, and their equal weights split the choice between
     * ReactionScript(0) and ReactionScript(3).
     */
    private fun createDigZeroAction(): GrandpaScript {
        return WeightedRandom(
            1.0f to ReactionScript(0),
            1.0f to ReactionScript(3)
        ).pick() as GrandpaScript
    }

    // Each entry pairs a weight with a factory of the action; factories may return null
    private fun createWeightedActions(): ActorScript? {
        // With neither preference set, every entry except pickMostFrequentAction sums to 26.5
        // against its 100. A set greet preference raises GreetScript(0) from 1 to 9, and a set
        // face preference raises FaceScript from 0.1 to 9.
        val choice = WeightedRandom(
            1.0f to { DigVariantScript(0) },
            1.0f to { DigVariantScript(1) },
            1.0f to { SleepScript(false) },
            1.0f to { SleepScript(true) },
            1.0f to { BowScript() },
            1.0f to { ShovelScript() },
            1.0f to { ExerciseScript() },
            1.0f to { JumpScript() },
            1.0f to { HopScript() },
            0.4f to { DigScript() },
            (if (sceneState.prefersGreet()) 9.0f else 1.0f) to { GreetScript(0) },
            1.0f to { StretchScript() },
            1.0f to { FrontScript() },
            1.0f to { HugScript() },
            1.0f to { IndexedScript(Random.nextInt(2)) },
            1.0f to { PullupsScript() },
            1.0f to { SpinScript() },
            1.0f to { LaughScript() },
            1.0f to { NodScript() },
            1.0f to { TwirlScript() },
            (if (!sceneState.prefersFace()) 0.1f else 9.0f) to { FaceScript() },
            1.0f to { createRecoverAction() },
            1.0f to { PushupScript() },
            100.0f to { pickMostFrequentAction() },
            1.0f to { createSeasonalAction() },
            1.0f to { DigVariantScript(2) },
            1.0f to { GreetScript(3) },
            1.0f to { GreetScript(1) },
            1.0f to { GreetScript(2) },
        ).pick()

        // Only the chosen factory runs, so only one script object is built per pick; the result is
        // null when the chicken or companion entry declines.
        return (choice as () -> ActorScript?).invoke()
    }

    /**
     * Picks the dig variant from the seeded field generator, so these picks follow their own
     * sequence apart from Random.
     */
    fun playRandomDigAction(delay: Int) {
        val index = random.nextIndex(3)
        val dig = DigVariantScript(
            index
        )
        dig.setStartDelay(delay)
        playScript(dig)
    }

    fun playLastDigVariantAction(delay: Int) {
        val action = DigVariantScript(2)
        action.setStartDelay(delay)
        playScript(action)
    }

    fun setSkinName(name: String?) {
        skinName = name
    }

    /**
     * The two transforms differ only in their fourth value, 1 when on and 0 when off. Each slot
     * from GrandpaAssets.getTintSlots gets the same transform.
     */
    fun applyColorTint(on: Boolean) {
        val transform = if (on) {
            floatArrayOf(1.0f, 1.0f, 1.0f, 1f, 0f, 0f, 0f, 0f)
        } else {
            floatArrayOf(1.0f, 1.0f, 1.0f, 0f, 0f, 0f, 0f, 0f)
        }
        for (slot in GrandpaAssets.getTintSlots()) {
            spineObject.setSlotColorTransform(slot, transform)
        }
    }

    /**
     * Decides the next idle behaviour. It does nothing while disposed, frozen or at home.
     * Otherwise it rolls, in order, sitting (20%), road (10%) and wander (10%), each of which may
     * still fail on location or spot. Next come the pan scene (5%) and, in winter only, the winter
     * scene (10%), both only while the pan character is hidden. The weighted search follows, and
     * startDefaultScript runs only when all 64 attempts fail.
     */
    fun updateAutonomy() {
        if (isDisposed || AppFlags.isIdleFrozen) {
            return
        }
        if (isAtHome()) {
            return
        }
        // This local shadows the seeded field, so every roll in this method uses
        // kotlin.random.Random.
        val random = Random

        if (random.nextFloat() < 0.2f) {
            if (tryStartSittingScript()) return
        }

        if (random.nextFloat() < 0.1f) {
            if (tryStartRoadScript()) return
        }

        if (random.nextFloat() < 0.1f) {
            if (tryStartWanderScript()) return
        }

        if (!sceneView.getPanCharacter().isVisible() && random.nextFloat() < 0.05f) {
            sceneView.startPanScene()
            return
        }

        val seasonId = landscape.context.getSeasonInfo().getSeasonId()
        if (!sceneView.getPanCharacter().isVisible() && random.nextFloat() < 0.1f && seasonId == "winter") {
            sceneView.startWinterScene()
            return
        }

        // Tries up to 64 random actions until one fits the current conditions
        var i = 64
        // An available action ends the search even when it is not played, either because it is
        // already running or because it is not a GrandpaScript. A null pick still uses up one of
        // the 64 attempts.
        while (i > 0) {
            val action = pickIdleAction()
            if (action != null) {
                if (isActionAvailable(action)) {
                    if (!action.isRunning && action is GrandpaScript) {
                        playScript(action)
                    }
                    return
                }

                // A running action that is not available is cancelled before the next try.
                if (action.isRunning) {
                    action.cancel()
                }
            }
            i -= 1
        }
        startDefaultScript()
    }

    /**
     * At home this is always false, and with no script it is true. Otherwise only a running
     * WaitScript counts as busy, and any other current script gives false.
     */
    fun isScriptBusy(): Boolean {
        if (isAtHome()) return false
        val script = script
        if (script == null) {
            return true
        }
        return script is WaitScript && script.isRunning
    }

    /**
     * Plays the walk into the house. A random side scene can join it: the pan opening the door, or
     * the pig running out.
     */
    class HomeInBehavior(grandpa: GrandpaScene) : HomeScript.HomeInState() {
        private val scene: GrandpaScene = grandpa

        /**
         * Index 1 asks for "home_in/scene", index 2 for "home_in/scene_pig2" with
         * "open_scene_pig2", and index 3 for the same clip with "open_with_pan". Each one applies
         * only if its clip exists and the actor is not in a hurry. Every other case, including
         * index 3 without its clip, uses "home_in/direct" when present, else "home_in", paired
         * with "open_home_in".
         */
        private fun chooseHomeInAnimation(i: Int): Pair<String, String> {
            val state: SpineAnimationState = scene.spineObject.state
            if (!scene.isInHurry()) {
                val actionIndex = i
                if (actionIndex != 1) {
                    if (actionIndex != 2) {
                        if (actionIndex == 3 && state.hasAnimation("home_in/scene_pig2")) {
                            return Pair("home_in/scene_pig2", "open_with_pan")
                        }
                    } else if (state.hasAnimation("home_in/scene_pig2")) {
                        return Pair("home_in/scene_pig2", "open_scene_pig2")
                    }
                } else if (state.hasAnimation("home_in/scene")) {
                    return Pair("home_in/scene", "open_home_in_scene")
                }
            }
            val trackId = if (!state.hasAnimation("home_in/direct")) "home_in" else "home_in/direct"
            return Pair(trackId, "open_home_in")
        }

        override fun onStart() {
            scene.setDirection(1)
            val locationView = scene.sceneView
            // A side scene 1 to 3 is possible only when scenes are allowed and there is no hurry;
            // otherwise the index is 0, meaning none.
            val sceneIndex = if (isSceneAllowed() && !scene.isInHurry()) Random.nextInt(4) else 0

            // Throws IllegalStateException when the house has no door, before any animation
            // starts.
            val door = checkNotNull(locationView.getHouse().getDoor())
            val worldPosition = door.getWorldPositionXZ()

            // An override replaces only the clip pair; sceneIndex still sets the duration and
            // still starts the pan or pig scene.
            var animation = getAnimationOverride()
            if (animation == null) {
                animation = chooseHomeInAnimation(sceneIndex)
            }
            // 3.0 for index 1, 286 / 30 ≈ 9.53 for indexes 2 and 3, and 1.0 otherwise.
            val alpha = when (sceneIndex) {
                1 -> 3.0f
                2 -> 286 / 30f
                3 -> 286 / 30f
                else -> 1.0f
            }

            setDuration(alpha)
            val createEnter = getOwner().getAnimator().play(0, animation.first, false)
            val tig = locationView.getHouse().playAnimation(animation.second, getOwner().getTimeScale())
            // The actor track and the house track are paired only when both were started.
            if (createEnter != null && tig != null) {
                getOwner().getTrackPairs().add(
                    Pair(
                        createEnter,
                        tig
                    )
                )
            }

            when (sceneIndex) {
                3 -> {
                    val pan = locationView.getPanCharacter()
                    pan.setDirection(2)
                    pan.runScript(PanScript(pan, worldPosition))
                }
                2 -> {
                    val pig = locationView.pig
                    pig.setVisible(true)
                    pig.setDirection(2)
                    pig.setFlipX(false)
                    pig.setWorldX(scene.getWorldX())
                    pig.setWorldY(scene.getWorldY())
                    // The pig goes one unit beyond the door's second coordinate, at the actor's x
                    // and y.
                    pig.setWorldZ(worldPosition.getValues()[1] + 1.0f)
                    pig.spineObject.isPlaying = true

                    // nextInt's upper bound is exclusive, so this picks 3, 4 or 5, playing
                    // pig3.ogg to pig5.ogg.
                    val randomPigNumber = Random.nextInt(3, 6)

                    val soundPlayer = getOwner().getSoundPlayer()
                    // Long arithmetic: 120 × 1000 / 30 = 4000 ms delay.
                    soundPlayer.playDelayed(120 * 1000L / 30L, "pig" + randomPigNumber + ".ogg")

                    val doorAnimation = listOf(
                        "scene/open_door",
                        "scene/open_door2"
                    ).random(Random)

                    val doorEntry = pig.spineObject.setAnimation(0, doorAnimation, false, true)
                    doorEntry.timeScale = getOwner().getTimeScale()
                    // The pig hides itself when its door clip completes.
                    doorEntry.runOnComplete { pig.setVisible(false) }
                    if (createEnter != null) {
                        getOwner().getTrackPairs().add(Pair(createEnter, doorEntry))
                    }
                    // A zero-time update applies the new clip's first pose at once.
                    pig.spineObject.update(0.0f)
                }
            }
            locationView.getHouse().setAnimation("idle", 1.0f, true)
        }
    }

    /**
     * The pan's part of home-in index 3. It waits 4100 ms, then stands 5 units along x and 1 along
     * z from the door and plays "door_open/pan".
     */
    class PanScript(private val pan: PanCharacter, private val doorPosition: Vector2) : CharacterScript("pan") {
        override fun doStart() {
            setDelay(4100L)
            pan.resetState()
            val position = Vector2(doorPosition.getValues()[0] + 5.0f, doorPosition.getValues()[1] + 1.0f)
            pan.setWorldPositionXZ(position)
            runAnimation("door_open/pan")
            finish()
        }
    }

    /**
     * Mood 1 picks the happy clip, mood 2 the sad one, and anything else the plain clip; a missing
     * clip falls back to "home_out". The house clip follows the actor clip when it equals the
     * first or second entry of GrandpaAssets.getMoodAnimations, and falls back to "open_home_out"
     * when the house lacks it.
     */
    override fun getHomeOutAnimations(index: Int): Pair<String, String> {
        var animation = when (sceneState.getMood()) {
            1 -> "home_out/homeout_happy"
            2 -> "home_out/homeout_sad"
            else -> "home_out/home_out"
        }
        if (!spineObject.state.hasAnimation(animation)) {
            animation = "home_out"
        }
        val doorAnimation = when (animation) {
            GrandpaAssets.getMoodAnimations()[0] -> "open_home_out_happy"
            GrandpaAssets.getMoodAnimations()[1] -> "open_home_out_sad"
            else -> "open_home_out"
        }
        val houseAnimation = if (sceneView.getHouse().hasAnimation(doorAnimation)) doorAnimation else "open_home_out"
        return Pair(animation, houseAnimation)
    }

    /**
     * Runs once the skeleton is loaded, because events and slot colours need the loaded state
     * data. All sound events are added before finishSetup, then the trace visibility is read from
     * the landscape's "show_actor_trace" flag.
     */
    override fun onSpineLoaded() {
        val stateData: SpineAnimationData = spineObject.stateData
        stateData.addEvent("woodcutter/choop_wood", 160, "snd")
        stateData.addEvent("woodcutter/choop_wood_fail", 99, "snd")
        stateData.addEvent("woodcutter/choop_wood_fail_2", 161, "snd")
        stateData.addEvent("mini_scene/kick_the_apple_tree", 13, "snd")
        stateData.addEvent("mini_scene/kick_the_winter_tree", 15, "snd")
        stateData.addEvent("apple/shake_apple_tree", 16, "snd")
        stateData.addEvent("apple/shake_apple_tree", 39, "snd")
        stateData.addEvent("apple/shake_apple_tree", 62, "snd")
        stateData.addEvent("apple/shake_apple_tree", 82, "snd")

        stateData.addEvent("apple/shake_apple_tree_mega", 30, "snd")

        stateData.addEvent("dog/whistle", 15, "snd")
        stateData.addEvent("diging/throw_out_treasure", 26, "snd_ground_drop")

        addPattyCakeSounds()
        addBasicDigSounds()
        addDigSounds()
        addShovelThrowSounds()
        addShovelSounds()

        // "holiday" is the starting skin until applySkin sets the outfit skin.
        spineObject.skeleton.setSkin("holiday")
        spineObject.setSlotColorTransform("hat", createColorTransform(0.0f))
        spineObject.setSlotColorTransform("hat_1", createColorTransform(0.0f))
        spineObject.setSlotColorTransform("wite", createColorTransform(0.0f))
        spineObject.setAttachmentColor("fx_0003_glare_1", sceneView.getGlareColor())

        finishSetup()

        sceneView.setTraceVisible(this, getLandscapeModel().getInfo().getBoolean("show_actor_trace"))
    }

    /**
     * Keeps an outfit that is already set. Otherwise winter gives "winter_american" in the WEST
     * zone and "winter2" elsewhere. Outside winter, WEST gives "american" and other zones take
     * skinName or a random "holiday"/"normal". For example, winter outside WEST gives "winter2",
     * which is in SKIN_NAMES, so the tint is turned on.
     */
    override fun applySkin() {
        val climate = landscape.context.getCultureInfo().getZone()
        val flowerSkin: String?

        setWalkScale(1.3f)
        if (getOutfit() == null) {
            flowerSkin = if (landscape.context.getSeasonInfo().getSeasonId() == "winter") {
                if (climate == CultureInfo.Zone.WEST) "winter_american" else "winter2"
            } else if (climate == CultureInfo.Zone.WEST) {
                "american"
            } else {
                skinName ?: listOf("holiday", "normal").random(Random)
            }
            setOutfit(flowerSkin)
        }
        // Clears the first animation prefix, so clips are looked up by their plain names.
        getAnimationPrefixes()[0] = ""
        // checkNotNull throws if the outfit is still null after the block above.
        spineObject.skeleton.setSkin(checkNotNull(getOutfit()))
        spineObject.skeleton.setToSetupPose()

        val isWinterSkin = SKIN_NAMES.contains(getOutfit())
        applyColorTint(isWinterSkin)

        if (isAtHome()) {
            placeAtHome()
        }
    }

    /**
     * Only "walk/end" is measured here; every other clip uses Humanoid's duration.
     */
    override fun getAnimationDuration(animName: String): Float {
        if (animName == "walk/end") {
            // Distance from (0, v) to (0.6, 0), which is √(0.36 + v²); a walk velocity of 0.8
            // gives 1.0.
            val cx = MathUtil.distance(
                Vector2(0.0f, getWalkVelocity()),
                Vector2(0.6f, 0.0f)
            )
            var name = animName
            // The measured clip falls back to "walk/end_left", then to "walk/end_right", when the
            // skeleton lacks the plain end clip.
            if (!spineObject.state.hasAnimation(name)) {
                name = "walk/end_left"
            }
            if (!spineObject.state.hasAnimation(name)) {
                name = "walk/end_right"
            }
            val walkVelocityK = getWalkVelocity()
            val walkDirectionX = getDirectionX()
            val dx = measureAnimation(name, walkVelocityK * walkDirectionX, cx)
            return dx * 4.0f
        } else {
            return super.getAnimationDuration(animName)
        }
    }

    /**
     * Every idle tick advances the state before updateAutonomy reads it.
     */
    override fun idleTick(dt: Float) {
        sceneState.advance(dt)
        updateAutonomy()
    }

    /**
     * Progress is clamped to 0..1 first, so values outside that range give the first or last
     * offset.
     */
    override fun getAnimationOffset(name: String, progress: Float): Float {
        val clamped = progress.coerceIn(0.0f, 1.0f)

        when (name) {
            "walk/start" -> {
                val l = MathUtil.progress(clamped, 0.13333334f, 1.0f)
                // The square root eases the start, so speed rises fast early: a remapped progress
                // of 0.25 already gives half the walk velocity.
                val walkVelocity = (getWalkVelocity() - 0.0f) * l.pow(0.5f)
                return walkVelocity + 0.0f
            }
            "walk/end",
            "walk/end_right",
            "walk/end_left" -> {
                val l = MathUtil.progress(clamped, 0.0f, 0.6f)
                val walkVelocity = getWalkVelocity()
                // Speed falls linearly from the walk velocity to 0 as l goes from 0 to 1; l = 0.5
                // gives half.
                return walkVelocity + (0.0f - walkVelocity) * l
            }
            else -> {
                return super.getAnimationOffset(name, progress)
            }
        }
    }

    override fun doDispose() {
        super.doDispose()
        // Removes the instance added in start, so the weather no longer resets this actor's state
        // after disposal.
        landscape.context.getWeather().onChange.remove(weatherListener)
    }

    /**
     * A cancelled script neither advances the state nor restarts idle. Any finished script that is
     * not an ActorScript fails the cast with ClassCastException. Idle does not restart while the
     * suspend setting is on, while frozen, or in preview.
     */
    override fun doScriptFinish(script: Script) {
        if (script.isCancelled) {
            return
        }
        sceneState.advance((script as ActorScript).getTimeSpent())
        if (AppFlags.settings.getSuspendIdle().getValue() as Boolean
                || AppFlags.isIdleFrozen
                || AppFlags.isPreview) {
            return
        }
        startDefaultScript()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        onTap.add(::onTap)
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        onTap.removeCallback(::onTap)
    }

    override fun createHomeInState(): HomeScript.HomeInState { return HomeInBehavior(this) }

    fun getSceneState(): GrandpaState { return sceneState }

    /**
     * The debug mood bar is shown only in debug builds that are not frozen. The weather listener
     * is added before the first reset. Landscape mode 4 and debug builds start the default script;
     * every other case starts with an autonomy roll.
     */
    override fun start() {
        if (AppFlags.isDebug && !AppFlags.isIdleFrozen) {
            addMoodIndicator()
        }
        landscape.context.getWeather().onChange.add(weatherListener)
        resetSceneState()
        if (landscape.context.mode != 4 && !AppFlags.isDebug) {
            updateAutonomy()
        } else {
            startDefaultScript()
        }
    }

    /**
     * Does nothing at home. At stage 0 the reaction depends on the level, and at other stages on
     * whether it is dark. The script is chosen from the level before it changes.
     */
    fun playAdaptiveAction() {
        if (isAtHome()) return

        val action = when (sceneState.getStage()) {
            0 -> {
                val threshold = MathUtil.progress(sceneState.getLevel(), 0.1f, 0.0f)
                if (threshold > 0.5f) {
                    ReactionScript(3)
                } else ReactionScript(0)
            }

            else -> {
                if (landscape.context.light.isDark()) {
                    ReactionScript(5)
                } else ReactionScript(4)
            }
        }

        // Stage 0 sets the level to 0.05. Other stages lower it by 0.1 but not below 0.05: 0.3
        // becomes 0.2 and 0.1 becomes 0.05.
        when (sceneState.getStage()) {
            0 -> {
                sceneState.setLevel(0.05f)
            }
            else -> { sceneState.setLevel(max(0.05f, sceneState.getLevel() - 0.1f)) }
        }
        playScript(action)
    }

    fun playShrugAction() {
        playScript(ShrugScript())
    }

    fun playBowAction(delay: Int = 0) {
        val action = BowScript()
        action.setStartDelay(delay)
        playScript(action)
    }

    fun playExerciseAction(delay: Int) {
        val action = ExerciseScript()
        action.setStartDelay(delay)
        playScript(action)
    }

    fun playShovelAction(delay: Int = 0) {
        val action = ShovelScript()
        action.setStartDelay(delay)
        playScript(action)
    }

    fun playCarryAction(delay: Int = 0) {
        // The carry script gets the shared state object, so any change it makes is seen by this
        // actor.
        val action = CarryScript(sceneState)
        action.setStartDelay(delay)
        playScript(action)
    }

    fun playSleepAction(isAwake: Boolean, delay: Int = 0) {
        val action = SleepScript(isAwake)

        action.setStartDelay(delay)
        playScript(action)
    }

    fun playJumpAction(delay: Int) {
        val action = JumpScript()
        action.setStartDelay(delay)
        playScript(action)
    }

    fun playLaughAction(delay: Int) {
        val action = LaughScript()
        action.setStartDelay(delay)
        playScript(action)
    }

    fun playAnimation(animation: String, delay: Int = 0) {
        val action = AnimationScript(animation)
        action.setStartDelay(delay)
        playScript(action)
    }

    /**
     * Works inside the pull-up bar's withActor blocks. It cancels the current script, tags the
     * scene "activity_pullups", runs the pull-ups state after the delay, and returns to idle when
     * that ends.
     */
    fun scheduleWalkAction(delay: Int) {
        sceneView.getPullupBar().withActor {
            withActor {
                cancelScript()
                setSceneTag("activity_pullups")
                val script: ActorScript = StateScript(PullupsScript.State())
                script.setStartDelay(delay)
                runScript(script) { returnToIdle() }
            }
        }
    }

    fun playDigAction(delay: Int) {
        val action = DigScript()
        action.setStartDelay(delay)
        playScript(action)
    }

    fun playHugAction(delay: Int = 0) {
        val action = HugScript()
        action.setStartDelay(delay)
        playScript(action)
    }

    fun playMoveAction(delay: Int = 0) {
        val action = MoveScript()
        action.setStartDelay(delay)
        playScript(action)
    }

    fun playNodAction(delay: Int) {
        val action = NodScript()
        action.setStartDelay(delay)
        playScript(action)
    }

    fun playFaceAction(delay: Int) {
        val action = FaceScript()
        action.setStartDelay(delay)
        playScript(action)
    }

    fun playGreetAction(variant: Int, delay: Int = 0) {
        val action = GreetScript(variant)
        action.setStartDelay(delay)
        playScript(action)
    }

    fun playSpinAction(delay: Int) {
        val action = SpinScript()
        action.setStartDelay(delay)
        playScript(action)
    }

    fun playFrontAction(delay: Int) {
        val action = FrontScript()
        action.setStartDelay(delay)
        playScript(action)
    }

    fun playStretchAction(delay: Int) {
        val action = StretchScript()
        action.setStartDelay(delay)
        playScript(action)
    }

    fun playActionWithIndex(action: Int, delay: Int = 0) {
        val indexed = IndexedScript(action)
        indexed.setStartDelay(delay)
        playScript(indexed)
    }

    fun playPushupAction() {
        playScript(PushupScript())
    }

    /**
     * False while isScriptBusy is true or when the current script is not a GrandpaScript. True
     * when a reaction sits in its wait, look or rest state, or when the state machine is in
     * home-in or home-out.
     */
    fun isIdleScriptRunning(): Boolean {
        if (isScriptBusy()) return false
        val action = (script ?: return false) as? GrandpaScript ?: return false
        val idleScriptTypes = listOf(ReactionScript.WaitState::class, ReactionScript.LookState::class, ReactionScript.RestState::class)
        if (action is ReactionScript && action.getStateMachine().getCurrentClass() in idleScriptTypes) return true
        val homeInType = GrandpaScene.HomeInBehavior::class
        val outlookBuildScriptTypes = listOf(homeInType, HomeScript.HomeOutState::class)
        return outlookBuildScriptTypes.contains(action.getStateMachine().getCurrentClass())
    }

    fun playSeasonalAction(delay: Int) {
        val reaction = createSeasonalAction(delay)
        playScript(reaction)
    }

    /** Stands beside the other actor, dx and dz away from it, facing it. */
    fun approach(other: Actor, dx: Float, dz: Float) {
        worldX = other.worldX + dx
        worldZ = other.worldZ + dz
        turnTo(other)
    }

    /** Faces the other actor. */
    fun turnTo(other: Actor) {
        // Facing 2 only when the other actor is strictly left; equal x gives 1.
        direction = if (other.worldX < worldX) 2 else 1
    }

    fun startSunbathing(flags: UInt) = startActivity("sunbathing", flags,
        activityScript("sunbathing", "sunbathing/lie_down", "sunbathing/default", "sunbathing/default", "sunbathing/get_up"))

    fun startPainting(flags: UInt) = startActivity("artist", flags, ArtistScript())

    /** Paints a portrait in the given pose. */
    fun startPortrait(flags: UInt, pose: Int) = startActivity("portrait", flags, object : ArtistScript() {
        override fun onStart() {
            // The portrait clip is queued before the artist's own steps, which super.onStart adds
            // after it.
            playAnimation("artist/portrait_$pose")
            // Grandma sitting for it: they play the viewing together.
            addCallback { if (village.grandma.hasSceneTag("mona")) joinActivity(MonaLisaViewing(this, village.grandma.script, DualScript.StartMode.BOTH)) }
            super.onStart()
        }
    })

    fun startCarryingBucket() = startActivity("bucket", 0u, CarryScript(sceneState))

    /** A pastime: 1 guitar, 2 balalaika, 3 book. */
    fun startHobby(kind: Int, flags: UInt) {
        val hobby = when (kind) {
            1 -> "guitar"
            2 -> "balalaika"
            else -> "book"
        }
        startActivity(hobby, flags, activityScript(hobby, "$hobby/start", "$hobby/default", "$hobby/default", "$hobby/end"))
    }

    fun startMowing() = startActivity("scythe", 0u,
        activityScript("scythe", "scythe/start", "scythe/mow", "scythe/mow", "scythe/mow", "scythe/end"))

    fun startSledding(flags: UInt) = startActivity("sleigh", flags,
        activityScript("sleigh", "sleigh/sit", "sleigh/ride", "sleigh/get_off"))

    fun startTambourine(flags: UInt) = startActivity("tamburin", flags,
        activityScript("tamburin", "tamburin/start", "tamburin/dance", "tamburin/dance", "tamburin/end"))

    /**
     * The flags are not used; this queues the pull-ups script with no delay.
     */
    fun startPullups(flags: UInt) = scheduleWalkAction(0)

    fun startChopping() = startActivity("axe", 0u,
        activityScript("axe", "woodcutter/choop_wood", "woodcutter/choop_wood_fail", "woodcutter/choop_wood"))

    fun startDrinking(flags: UInt) = startActivity("cup", flags,
        activityScript("cup", "cup/take", "cup/drink", "cup/drink", "cup/put"))

    fun startSkiing(flags: UInt) = startActivity("ski", flags,
        activityScript("ski", "ski/put_on", "ski/ride", "ski/ride", "ski/take_off"))

    /** At the pond: feeds the ducks, or swims. */
    fun startPond(ducks: Boolean) {
        val id = if (ducks) "duck" else "swim"
        startActivity(id, 0u, if (ducks) activityScript(id, "pond/feed_ducks", "pond/feed_ducks", "pond/wave_ducks")
        else activityScript(id, "pond/undress", "pond/swim", "pond/swim", "pond/dress"))
    }

    /** Fishes by the tree: the fishing activity lasts until the script ends (a cat may come and watch). */
    fun startFishing(flags: UInt) = startActivity("fish", flags,
        activityScript("fish", "fishing/cast", "fishing/wait", "fishing/wait", "fishing/pull").also { s ->
            s.addCallback {
                // The "fishing" activity is begun only when the callback runs, and its end is
                // registered there too, so it is ended only if it was begun.
                s.activities.begin("fishing")
                s.onEnd.add { _ -> s.activities.end("fishing") }
            }
        })

    fun startKite() = startActivity("kite", 0u,
        activityScript("kite", "kite/launch", "kite/fly", "kite/fly", "kite/reel_in"))

    fun startTreeVisit(flags: UInt) = startActivity("tree", flags,
        activityScript("tree", "apple/shake_apple_tree", "mini_scene/kick_the_apple_tree", "apple/shake_apple_tree_mega"))

    fun startYoga(flags: UInt) = startActivity("yoga", flags,
        activityScript("yoga", "yoga/start", "yoga/pose_1", "yoga/pose_2", "yoga/end"))

    /** Sits on the bench and dozes: with grandma when she sits there, else petting the dog when it is free, else alone. */
    fun startBenchRest(flags: UInt) = startActivity("bench", flags, object : GrandpaScript("bench") {
        override fun onStart() {
            playAnimation("bench/sit_down")
            addCallback {
                val gm = village.grandma.script
                val dog = village.dog
                if (activities.has("grandma_bench")) {
                    // Picks one of two bench sleep scripts at random, both started together with
                    // grandma's script.
                    joinActivity(if (Random.nextBoolean()) BenchSleep(this, gm, DualScript.StartMode.BOTH) else BenchSleepLoop(this, gm, DualScript.StartMode.BOTH))
                } else if (dog.script?.isRunning == true && !dog.isBusy()) {
                    dog.interrupt()
                    // The dog finishes after the petting (its routine script ends); then a new routine starts.
                    val petting = LieDownPetting(dog.script, this, HumanType.GRANDPA).apply { autoFinish = false }
                    joinActivity(petting)
                    // The dog resumes its routine only when its script ended normally, not when it
                    // was cancelled.
                    dog.script.onEnd.add { if (!it.isCancelled) dog.resumeRoutine() }
                    // Grandpa called away: the petting ends and the dog's routine goes on.
                    onEnd.add { _ -> if (isCancelled && !petting.isFinished) petting.finish() }
                }
            }
            // Three sleep steps run between sitting down and the finish and stand-up clips.
            repeat(3) { add(SleepAction()) }
            playAnimation("bench/bench_sleep_finish")
            playAnimation("bench/stand_up")
        }

        override fun onUpdate() {
            finish()
        }
    })

    fun startTurns() = startActivity("turns", 0u,
        activityScript("turns", "walk/turn", "walk/turn", "walk/turn"))

    fun startMushrooming(flags: UInt) = startActivity("mushroom", flags,
        activityScript("mushroom", "mushroom/search", "mushroom/pick", "mushroom/search", "mushroom/pick"))

    fun startThinking(flags: UInt) = startActivity("thinking", flags,
        activityScript("thinking", "thinking/start", "thinking/default", "thinking/end"))

    fun startWorkout(flags: UInt) = startActivity("workout", flags,
        activityScript("workout", "exercise/start", "exercise/default", "exercise/pushup", "exercise/end"))

    fun startPigChase() = startActivity("pig_chase", 0u,
        activityScript("pig_chase", "pig_chase/start", "pig_chase/run", "pig_chase/catch"))

    fun startSkating(flags: UInt) = startActivity("skating", flags,
        activityScript("skating", "skating/start", "skating/ride", "skating/ride", "skating/end"))

    /** Takes control and runs the activity under its scene tag ("activity_" + id). */
    private fun startActivity(id: String, flags: UInt, script: GrandpaScript) {
        requestControl {
            script.setFlags(flags)
            runSceneScript("activity_$id", script)
        }
    }

    /** A script that plays the clips in order; it ends when none is left (a scene that takes it over ends it). */
    private fun activityScript(id: String, vararg clips: String): GrandpaScript = object : GrandpaScript(id) {
        override fun onStart() {
            for (clip in clips) playAnimation(clip)
        }

        override fun onUpdate() {
            finish()
        }
    }
}
