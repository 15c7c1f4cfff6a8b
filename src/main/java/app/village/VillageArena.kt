/*
 * Builds and runs the village landscape arena. A composite preload task loads the door, well,
 * stump, tree and tree-add spine objects, plus the snowman spine only when it is recent or a test
 * or screenshot run. The preload callbacks store these spines in fields. doAfterAttach hands them
 * to the stage helper, creates the actors, subscribes to context, sky and weather changes, and
 * starts the actors unless debug flags say not to. Two-actor scenes all follow one pattern: nested
 * requestControl, then interrupt both actors, then store the scene on one actor and run blocked
 * part scripts. doDetach unhooks spines, actors and listeners. doDispose releases the spines, the
 * spine context and the native spine manager that doInit created.
 */
package app.village

import spine.SpineActor as SceneActor
import village.animal.AnimalPose as Pose
import arena.LandscapeArena
import base.DebugFlags
import common.Directions
import catactor.Cat
import op.CatInteractionScript as CatScript
import chickens.ChickenFlock
import context.LandscapeContextDelta
import controllers.BenchController
import controllers.DoorController
import cowactor.Cow
import dogactor.Dog
import village.DogScript
import dogactor.DogTaskScript
import grandmaactor.Grandma
import app.scene.grandpa.GrandpaScene
import grandpaactor.SnowmanScript
import grandpaactor.SpadeScript
import horseactor.Horse
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random
import path.ActorSpace
import pigactor.Pig
import rs.core.event.DeltaEvent
import rs.core.log
import rs.core.task.CompositeTask
import rs.core.task.Task
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.gl.actor.ActorContainer
import rs.lib.mp.gl.actor.ActorLayer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PathTrace
import rs.lib.mp.spine.SpineObject
import app.cats.GrandmaPlayScene as GrandmaCatScene
import app.cats.PattyCakeScript as PattyCakeScene
import app.cats.PhotoScene
import app.cats.SausageScript as SausageScene
import app.cats.SnowballScene
import app.cats.StickPlayScript as StickPlayScene
import scenes.SugarScene
import village.animal.GoTargetScript as PartScript
import spinecontext.SpineContext
import spinecontext.SpineContextFactory
import spinehost.SpineRuntime
import track.ActorRegistry
import app.walk.VillageLevel
import tractoractor.Tractor
import tractoractor.TractorScript
import activity.ActivityEvents
import app.location.LocationSystem
import app.scene.grandpa.GrandpaScene.PanScript
import app.walk.LevelRegistry
import geom.Point
import yo.nativeland.village.LevelTarget
import pan.PanCharacter
import yo.nativeland.village.MilkBowl
import util.ColorVector
import math.MathUtil
import weather.WeatherEffects
import yo.lib.mp.model.landscape.LandscapeInfoDelta

class VillageArena : LandscapeArena() {
    /**
     * Declared before actorRegistry on purpose: properties initialise in declaration order, and
     * actorRegistry's initializer reads the overridden actorSpace getter, which reads
     * spineTasks.space.
     */
    val spineTasks = VillageArenaTasks(this)
    override val actorRegistry = ActorRegistry(actorSpace)
    val stageHelper = VillageStageHelper(this)
    val weatherEffects = WeatherEffects()
    /**
     * Cleared in doDetach; only this class can replace it.
     */
    var ambientHelper = VillageAmbience(this)
        private set
    /**
     * Native spine manager handle from doInit; doDispose zeroes it before checking and destroying
     * it.
     */
    var spineManagerId: Long = 0
        private set
    /**
     * These lateinit actors are assigned only by createActors, so reading them before
     * doAfterAttach throws UninitializedPropertyAccessException.
     */
    lateinit var grandpa: GrandpaScene
    lateinit var grandma: Grandma
    lateinit var dog: Dog
    lateinit var cat: Cat
    lateinit var horse: Horse
    lateinit var cow: Cow
    lateinit var pig: Pig
    lateinit var tree: SceneActor
    private lateinit var tractor: Tractor
    lateinit var cat2: Cat
    /**
     * Both overlay actors are disposed and reset to null in doDetach.
     */
    var overlayActor: SceneActor? = null
    var overlayActorCopy: SceneActor? = null
    /**
     * The spine fields are filled by the preload callbacks. They are detached in doDetach and
     * disposed in doDispose.
     */
    private var doorSpine: SpineObject? = null
    private var wellSpine: SpineObject? = null
    private var stumpSpine: SpineObject? = null
    var treeSpine: SpineObject? = null
        private set
    private var treeAddSpine: SpineObject? = null
    /**
     * Stays null when the preload skipped the snowman or its loader delivered null.
     */
    var snowmanSpine: SpineObject? = null
    lateinit var chickenFlock: ChickenFlock
    lateinit var doorController: DoorController
    lateinit var benchController: BenchController
    /**
     * Created on first access. doInit reaches it first through setPaused, and doDispose disposes
     * it.
     */
    val spineContext: SpineContext by lazy { SpineContextFactory.create(renderer) }
    val pageIndices: List<Int> = listOf(24, 5, 0, 23, 1, 21, 22)
    val dogIndices: List<Int> = listOf(39, 38, 37, 43, 15, 11, 42, 29, 30, 31, 32)
    /**
     * Name of the storm loop now on track 0 of treeAddSpine, where an empty string means none.
     * Comparing against it stops repeated sky events from restarting the same animation.
     */
    private var currentStormAnimation: String = ""
    val director = VillageActorDirector(this)

    override val actorSpace: ActorSpace
        get() = spineTasks.space

    /**
     * Each actor is added to the container before its field is set. The chicken flock is built but
     * not added here. This runs on attach and again when the ignore-actors flag turns on; the
     * actors are not started here.
     */
    private fun createActors() {
        chickenFlock = ChickenFlock(view)
        val grandpa = GrandpaScene(view)
        container.addChild(grandpa)
        this.grandpa = grandpa
        val grandma = Grandma(view)
        container.addChild(grandma)
        this.grandma = grandma
        val dog = Dog(view)
        container.addChild(dog)
        this.dog = dog
        val cat1 = Cat(view)
        container.addChild(cat1)
        cat = cat1
        val horse = Horse(view)
        container.addChild(horse)
        this.horse = horse
        val cow = Cow(view)
        container.addChild(cow)
        this.cow = cow
        val pig = Pig(view)
        container.addChild(pig)
        this.pig = pig
        val tractor = Tractor(view)
        container.addChild(tractor)
        this.tractor = tractor
        val cat2 = Cat(view)
        container.addChild(cat2)
        this.cat2 = cat2
    }

    /**
     * Called only when DebugFlags.isDebug is set.
     */
    private fun createDebugContent() {
    }

    companion object {
        /**
         * Shared by all instances. It is read only by doAfterAttach, where it attaches the snowman
         * even when the snowman is not recent.
         */
        private var forceSnowman: Boolean = false

        fun setForceSnowman(value: Boolean) {
            forceSnowman = value
        }
    }

    /**
     * The isDisposed checks let this run twice, once from onIgnoreActorsChange and again from
     * doDetach, without disposing any actor twice. The chicken flock is cleared, not disposed.
     */
    private fun disposeActors() {
        chickenFlock.clear()
        if (!dog.isDisposed) {
            dog.dispose()
        }
        if (!cat.isDisposed) {
            cat.dispose()
        }
        if (!horse.isDisposed) {
            horse.dispose()
        }

        if (!cow.isDisposed) {
            cow.dispose()
        }

        if (!pig.isDisposed) {
            pig.dispose()
        }

        if (!tractor.isDisposed) {
            tractor.dispose()
        }
        if (!grandma.isDisposed) {
            grandma.dispose()
        }
        if (!grandpa.isDisposed) {
            grandpa.dispose()
        }
        if (!cat2.isDisposed) {
            cat2.dispose()
        }
    }

    /**
     * Accepts null or already-disposed spines, because doDispose passes every spine field whether
     * or not it was loaded.
     */
    private fun disposeSpine(spineObject: SpineObject?) {
        if (spineObject != null && !spineObject.isDisposed) {
            spineObject.dispose()
        }
    }

    private fun onDoorSpineLoaded(spineObject: SpineObject?) {
        // checkNotNull throws IllegalStateException if the loader delivered no spine; only the
        // snowman callback accepts null.
        doorSpine = checkNotNull(spineObject)
    }

    private fun onWellSpineLoaded(spineObject: SpineObject?) {
        wellSpine = checkNotNull(spineObject)
    }

    private fun onStumpSpineLoaded(spineObject: SpineObject?) {
        stumpSpine = checkNotNull(spineObject)
    }

    private fun onTreeSpineLoaded(spineObject: SpineObject?) {
        treeSpine = checkNotNull(spineObject)
    }

    private fun onTreeAddSpineLoaded(spineObject: SpineObject?) {
        treeAddSpine = checkNotNull(spineObject)
    }

    private fun onSnowmanSpineLoaded(spineObject: SpineObject?) {
        snowmanSpine = spineObject
    }

    fun onIgnoreActorsChange(isOn: Boolean) {
        // Posted to the engine thread controller, so the actors are rebuilt on that thread rather
        // than on the caller's. Turning the flag on rebuilds the actors and leaves them idle;
        // turning it off starts the existing ones.
        engine.threadController.post {
            if (isOn) {
                disposeActors()
                createActors()
            } else {
                startActors()
            }
        }
    }

    private fun onLandscapeContextChange(event: DeltaEvent?) {
        // The cast throws on a null event; only day or whole-context deltas refresh the chickens.
        event as DeltaEvent
        val e = event.delta as LandscapeContextDelta
        if (e.all || e.day) {
            chickenFlock.update()
        }
    }

    private fun onSkyChange(event: DeltaEvent?) {
        // The sign gives the wind's direction and the magnitude its force. Both are read from the
        // landscape context, not from the event, so onSkyChange(null) works.
        val msSign = Math.signum(landscape.context.windSpeed)
        val msForce = abs(landscape.context.windSpeed)
        // Storm strength f grows with the square of the wind and is clamped to 0..1. For wind 15:
        // 0.6125·225 = 137.8125, so f = 1, and any stronger wind also gives 1. For wind 10:
        // 61.25/137.8125 ≈ 0.444, which is the middle level. For wind 5: f ≈ 0.111, which is below
        // 0.2, so no storm.
        val f = min(max(0.6125f * (msForce * msForce) / 137.8125f, 0f), 1f)
        // If the tree spine or its track 1 is missing, the method returns before the tree-add
        // storm is updated.
        val spine = treeSpine ?: return
        val trackEntry = spine.getState()?.getCurrent(1) ?: return
        // Track 1's blend alpha follows the wind, negated, so a wind from the other side flips the
        // sway.
        trackEntry.setAlpha(-msSign * f)

        val actor = (container.getChildByName("tree_add_spn") as? Actor)
        val spine2 = treeAddSpine
        if (spine2 != null) {
            val state = spine2.getState()
            if (state != null && actor != null) {
                // Positive wind faces direction 1; zero or negative wind faces 2.
                actor.setDirection(if (msSign > 0) 1 else 2)
                var trackEntry = state.getCurrent(0)
                val currentSeason = landscape.context.appearance.season.value
                // Storm strength picks one of three animation levels; weak wind stops the loop
                val newStorm = when {
                    currentSeason == "winter" -> when {
                        f < 0.2f -> ""
                        f < 0.333f -> "winter_storm_snow"
                        f < 0.666f -> "winter_storm_snow2"
                        else -> "winter_storm_snow3"
                    }
                    else -> when {
                        f < 0.2f -> ""
                        f < 0.333f -> "autumn_storm_leaf"
                        f < 0.666f -> "autumn_storm_leaf2"
                        else -> "autumn_storm_leaf3"
                    }
                }
                if (newStorm == "") {
                    // Turning looping off lets the current cycle play out instead of cutting it.
                    // trackEntry can be null when nothing is playing.
                    trackEntry?.setLoop(false)
                    currentStormAnimation = ""
                } else if (currentStormAnimation != newStorm) {
                    currentStormAnimation = newStorm
                    // A new animation is set only when the level changes, and trackEntry then
                    // points at the new entry so the time scale below applies to it.
                    trackEntry = state.setAnimation(0, newStorm, true)
                }
                // The playback speed rises with storm strength: 1.2 times the normalised f, plus
                // 0.35.
                val timeScale = 1.2f * MathUtil.normalize(f, 0.2f, 1f) + 0.35f
                trackEntry?.setTimeScale(timeScale)
            }
        }
    }

    private fun onWeatherChange(any: Any?) {
        if (view.model.weather.current.precipitation.isRaining()) {
            // The has check keeps repeated rain events from stacking effects; the rain effect is
            // added with the argument 8000.
            if (!weatherEffects.has("rain")) {
                val instance = WeatherEffects.Effect("rain", null)
                weatherEffects.add(instance, 8000)
            }
        } else {
            weatherEffects.remove("rain")
        }
    }

    private fun startActors() {
        // Grandpa starts only once control is granted. cat2 and pig are not started here.
        grandpa.requestControl { grandpa.start() }
        chickenFlock.spawn()
        grandma.start()
        dog.start()
        for (tmp in listOf(cat)) {
            tmp.start()
        }
        for (tmp in listOf(cow)) {
            tmp.start()
        }
        horse.start()

        tractor.start()
    }

    private fun detachSpine(childByName: DisplayObject?, spineObject: SpineObject?) {
        // The holder must be a live Actor.
        val parent = childByName as? Actor ?: return
        if (parent.isDisposed) return
        if (spineObject != null) {
            // The spine is removed and the holder gets an empty DisplayObject as content. The
            // spine itself survives for doDispose.
            parent.removeChild(spineObject)
            parent.content = DisplayObject()
        }
    }

    private fun startCatFight(flags: UInt) {
        // cat2 is asked only after cat is granted, and the fight runs only once both are held.
        cat.requestControl {
            cat2.requestControl {
                playCatFight(flags)
            }
        }
    }

    private fun playCatFight(flags: UInt) {
        cat.interrupt()
        cat2.interrupt()
        val s = CatScript {
            cat.setTrack(VillageLevel.Location.ROAD)
            cat.setDirection(if (Random.nextBoolean()) 1 else 2)
            // The cat starts at the end of its viewport's world-x range, facing a random way.
            cat.setWorldX(cat.getViewportWorldXRange().end)
            it.startCatFightCheck()
        }
        s.setFlags(flags)
        cat.runScript(s)
    }

    fun startPattyCake(flags: UInt = 0u) {
        grandpa.requestControl { grandma.requestControl { playPattyCake(flags) } }
    }

    /**
     * Same shape as photo and snowball: both actors are interrupted, and the scene is stored on
     * grandpa under a tag. Grandma's blocked part starts first, then grandpa's, both under that
     * tag.
     */
    private fun playPattyCake(flags: UInt) {
        grandpa.interrupt()
        grandma.interrupt()
        val script = PattyCakeScene(grandpa, grandma)
        script.chooseSettings()
        grandpa.setSceneTag(script.baseName)
        grandpa.setScene(script)
        var s = PartScript(script.GrandmaSceneSetup())
        s.setFlags(flags)
        s.setBlocked(true)
        grandma.runSceneScript(script.baseName, s)
        s = PartScript(script.GrandpaSceneSetup())
        s.setFlags(flags)
        s.setBlocked(true)
        grandpa.runSceneScript(script.baseName, s)
    }

    fun startPhoto(flags: UInt) {
        grandpa.requestControl { grandma.requestControl { playPhoto(flags) } }
    }

    private fun playPhoto(flags: UInt) {
        // Differs from patty cake only in the scene class and its randomised variant; animFolder
        // serves as the tag.
        grandpa.interrupt(); grandma.interrupt()
        val script = PhotoScene(grandpa, grandma)
        script.randomizeVariant()
        grandpa.setSceneTag(script.animFolder)
        grandpa.setScene(script)
        var s = PartScript(script.GrandmaActor())
        s.setFlags(flags)
        s.setBlocked(true)
        grandma.runSceneScript(script.animFolder, s)
        s = PartScript(script.GrandpaActor())
        s.setFlags(flags)
        s.setBlocked(true)
        grandpa.runSceneScript(script.animFolder, s)
    }

    fun startSnowball(flags: UInt = 0u) {
        grandpa.requestControl { grandma.requestControl { playSnowball(flags) } }
    }

    private fun playSnowball(flags: UInt) {
        grandpa.interrupt()
        grandma.interrupt()
        // Snowball uses setup and tag where the other scenes use their own names for the same
        // steps.
        val s = SnowballScene(grandpa, grandma)
        s.setup()
        grandpa.setSceneTag(s.tag)
        grandpa.setScene(s)
        var m = PartScript(s.GrandmaPart())
        m.setFlags(flags)
        m.setBlocked(true)
        grandma.runSceneScript(s.tag, m)
        m = PartScript(s.GrandpaPart())
        m.setFlags(flags)
        m.setBlocked(true)
        grandpa.runSceneScript(s.tag, m)
    }

    fun startGrandmaCatPlay(flags: UInt) {
        grandma.requestControl { cat.requestControl { playGrandmaCat(flags) } }
    }

    private fun playGrandmaCat(flags: UInt) {
        // A single pass.
        repeat(1) {
            grandma.interrupt()
            cat.interrupt()
            val script = GrandmaCatScene(grandma, cat)
            grandma.setSceneTag(script.sceneName)
            grandma.setScene(script)
            // This tests flags for equality with 1u, not a bit: exactly 1u gives the cat a pending
            // tree part inside the scene.
            if (flags == 1u) {
                val catScript = CatScript()
                catScript.setPending(script.TreeSpineActor())
                cat.runSceneScript(script.sceneName, catScript)
            } else {
                // Without the tag, the cat's script is cancelled and it is put at the tree facing
                // 2 with an instant script. The second check requires that runScript set the tag
                // before returning, else it throws IllegalStateException.
                if (!cat.hasSceneTag("cat_play_grandma")) {
                    val currentScript = cat.getScript()
                    currentScript?.cancel()
                    cat.resumeRoutine()
                    cat.setDirection(2)
                    cat.setTrack(VillageLevel.Location.TREE)
                    cat.runScript(CatScript { it.setInstant() })
                    if (!cat.hasSceneTag("cat_play_grandma")) throw IllegalStateException("cat is not allowed to play")
                }
            }

            // Unlike the grandparent scenes, grandma's part here is not set blocked.
            val manager = PartScript(script.GrandmaActor())
            manager.setFlags(flags)
            grandma.runSceneScript(script.sceneName, manager)
        }
    }

    fun startSausage(flags: UInt) {
        grandpa.requestControl { dog.requestControl { playSausage(flags) } }
    }

    private fun playSausage(flags: UInt) {
        grandpa.interrupt(); dog.interrupt()
        dog.setTrack(VillageLevel.Location.ROAD)
        val script = SausageScene(grandpa, dog)
        script.randomizeVariant()
        grandpa.setSceneTag("dog_eats_sausage")
        grandpa.setScene(script)

        // Bit 1 of the flags: the dog joins the scene right away
        if ((flags and 1u) != 0u) {
            dog.setPose(Pose.STAND)
            dog.setSceneTag("dog_eats_sausage")
            val dogScript = DogScript()
            dogScript.setPart(script.PetStateFactory())
            dogScript.runScript(object : DogTaskScript() {
                init {
                    setFlags(flags)
                }

                override fun doTick() {
                    if (!this@VillageArena.grandpa.hasSceneTag("dog_eats_sausage")) finish()
                }

                override fun doFinish() {
                    dogActor.stopScene()
                }
            }) { dog.resumeRoutine() }
            dog.runScript(dogScript)
        } else {
            // Otherwise the dog waits at the scene's spot, facing away from the variant side. Its
            // onEnd check throws unless the dog carries the scene tag by then.
            dog.setPose(Pose.STAND)
            dog.setDirection(Directions.opposite(script.variant))
            dog.setTrack(script.spotType)
            dog.runScript(DogScript {
                it.setInstant()
                it.onEnd.add { check(dog.hasSceneTag("dog_eats_sausage")) }
            })
        }
        val s = PartScript(script.GoHomeFactory())
        s.setFlags(flags)
        // Grandpa walks home and then resumes his routine.
        grandpa.runScript(s) { grandpa.resumeRoutine() }
    }

    private fun startSugar(flags: UInt) {
        grandpa.requestControl { dog.requestControl { playSugar(flags) } }
    }

    /**
     * Uses the same "dog_eats_sausage" tag as the sausage scene, so the dog's tick check and the
     * onEnd check work the same way. The flagged branch passes no resume callback for the dog.
     */
    private fun playSugar(flags: UInt) {
        grandpa.interrupt()
        dog.interrupt()
        dog.setTrack(VillageLevel.Location.ROAD)
        val eatSausageScript = SugarScene(grandpa, dog)
        eatSausageScript.setup()
        grandpa.setSceneTag("dog_eats_sausage")
        grandpa.setScene(eatSausageScript)
        dog.setDirection(Directions.opposite(eatSausageScript.direction))
        if ((flags and 1u) != 0u) {
            dog.setSceneTag("dog_eats_sausage")
            val script = DogScript()
            script.setPart(eatSausageScript.DogPart())
            script.runScript(object : DogTaskScript() {
                init {
                    setFlags(flags)
                }

                override fun doTick() {
                    if (!this@VillageArena.grandpa.hasSceneTag("dog_eats_sausage")) finish()
                }

                override fun doFinish() {
                    dogActor.stopScene()
                }
            })
            dog.runScript(script)
        } else {
            dog.runScript(DogScript {
                it.setInstant()
                it.onEnd.add { check(dog.hasSceneTag("dog_eats_sausage")) }
            })
        }
        val s = PartScript(eatSausageScript.GrandpaPart())
        s.setFlags(flags)
        grandpa.runScript(s) { grandpa.resumeRoutine() }
    }

    private fun startDogPlay(flags: UInt) {
        grandpa.requestControl { dog.requestControl { playDogStick(flags) } }
    }

    /**
     * Unflagged, the dog is placed 200 units from targetX (offset by Directions.sign(variant)),
     * faces the variant, overriding the opposite facing set earlier, and sits. The stick is
     * spawned only after the dog is placed.
     */
    private fun playDogStick(flags: UInt) {
        grandpa.interrupt()
        dog.interrupt()
        val road = VillageLevel.Location.ROAD
        dog.setTrack(road)
        val script = StickPlayScene(grandpa, dog)
        script.randomizeVariant()
        grandpa.setSceneTag("play_dog_stick")
        grandpa.setScene(script)
        dog.setDirection(Directions.opposite(script.variant))
        if ((flags and 1u) != 0u) {
            dog.setSceneTag("play_dog_stick")
            val script2 = DogScript()
            script2.setFlags(flags)
            script2.setPart(script.PetStateFactory())
            dog.runScript(script2)
        } else {
            dog.setTrack(road)
            dog.setDirection(script.variant)
            dog.setWorldX(script.targetX + Directions.sign(script.variant) * 200f)
            dog.runScript(DogScript {
                it.setPose(Pose.SIT)
                it.onEnd.add { check(dog.hasSceneTag("play_dog_stick")) }
            })
        }
        script.spawnStick()
        val s = PartScript(script.GoHomeFactory())
        s.setFlags(flags)
        grandpa.runScript(s) { grandpa.resumeRoutine() }
    }

    private fun startPortraitPainting() {
        grandpa.startPortrait(1u, 2)
    }

    private fun isSnowmanRecent(): Boolean {
        // A built snowman stays for one week
        return view.model.time.value - landscape.storage.getTimestamp("snowman_build_timestamp") <= 7 * 24 * 60 * 60 * 1000
    }

    fun setTraceVisible(actor: SceneActor, flag: Boolean) {
        // Does nothing when the trace's presence already matches the flag, so the later
        // checkNotNull cannot fail.
        if ((actor.trace != null) == flag) return
        if (flag) {
            val line = PathTrace(landscape.projector, container)
            // Packs 51 (0.2·255) into the low byte and 255 into bits 8–15, with 0 in bits 16–23,
            // giving 0xFF33.
            val colorPart = (255 * 0.2f).toInt().coerceAtMost(255) or
                    ((255 * 0f).toInt().coerceAtMost(255) shl 16) or
                    ((255 * 1f).toInt().coerceAtMost(255) shl 8)
            line.setColor(colorPart)
            line.setAlpha(1f)
            line.setLineWidth(2f)
            line.setName(actor.getName() + "_trace")
            container.addChild(line)
            actor.trace = line
        } else {
            container.removeChild(checkNotNull(actor.trace))
            actor.trace = null
        }
    }

    fun getShadowColor(): ColorVector {
        return if (view.model.season.value == "winter") ColorVector(0f, 0f, 0.5019608f, 0.13725491f)
        else ColorVector(0f, 0f, 0f, 0.27450982f)
    }

    /**
     * Both getters cast the landscape and throw ClassCastException if it is not a
     * VillageLandscape.
     */
    val villageLandscape: VillageLandscape
        get() = landscape as VillageLandscape

    val village: VillageLandscape
        get() = landscape as VillageLandscape

    override fun doCreateContent(): DisplayObject {
        val content: DisplayObject = ActorContainer()
        content.setName("arena")
        return content
    }

    override fun doCreatePreloadTask(): Task {
        // The task is started here, before it is returned. Each loader's callback stores its spine
        // for doAfterAttach.
        val task = CompositeTask()
        task.add(stageHelper.loadDoor { onDoorSpineLoaded(it) })
        task.add(stageHelper.loadWell { onWellSpineLoaded(it) })
        task.add(stageHelper.loadStump { onStumpSpineLoaded(it) })
        task.add(stageHelper.loadTree { onTreeSpineLoaded(it) })
        task.add(stageHelper.loadTreeAdd { onTreeAddSpineLoaded(it) })
        // The snowman is preloaded only in these cases; doAfterAttach passes snowmanSpine even
        // when it is null.
        if (isSnowmanRecent() || DebugFlags.isScreenshotMode || DebugFlags.isTestMode) {
            task.add(stageHelper.loadSnowman { onSnowmanSpineLoaded(it) })
        }
        task.start()
        return task
    }

    override fun doDetach() {
        log("[" + info.id + "] === VillageArena.doDetach()")
        // Spines are unhooked from their holders before container.disposeChildren, so they are no
        // longer children when it runs; doDispose releases them.
        doorController.detach()
        ambientHelper.clear()
        detachSpine(container.getChildByName("door_spn"), doorSpine)
        detachSpine(container.getChildByName("well_spn"), wellSpine)
        detachSpine(container.getChildByName("stump_spn"), stumpSpine)
        detachSpine(container.getChildByName("tree_spn"), treeSpine)
        detachSpine(container.getChildByName("tree_add_spn"), treeAddSpine)
        overlayActor?.dispose()
        overlayActor = null
        overlayActorCopy?.dispose()
        overlayActorCopy = null
        val snowmanParent = container.getChildByNameOrNullRecursive("snowman_spn")
        // The snowman holder is found recursively, and it is detached only if the snowman really
        // sits in it.
        if (snowmanSpine?.parent == snowmanParent) {
            detachSpine(snowmanParent, snowmanSpine)
        }
        container.disposeChildren()
        disposeActors()
        // Removal works with new references because Kotlin bound function references on the same
        // receiver compare equal.
        landscape.context.onChange.remove(::onLandscapeContextChange)
        landscape.view.sky.onChange.remove(::onSkyChange)
        landscape.view.model.weather.onChange.remove(::onWeatherChange)
        weatherEffects.stop()
        weatherEffects.clear()
        log("[" + info.id + "] === ~VillageArena.doDetach()")
    }

    override fun doDispose() {
        log("[" + info.id + "] === VillageArena.doDispose()")
        // A second dispose throws instead of releasing the spines and native manager twice.
        if (isDisposed) {
            throw IllegalStateException("VillageArena is already disposed")
        }
        disposeSpine(doorSpine)
        disposeSpine(wellSpine)
        disposeSpine(stumpSpine)
        disposeSpine(treeSpine)
        disposeSpine(treeAddSpine)
        disposeSpine(snowmanSpine)
        spineContext.dispose()
        DebugFlags.ignoreActors.remove(::onIgnoreActorsChange)
        super.doDispose()
        val id = spineManagerId
        // The id is zeroed before the consistency check, so the field holds no stale handle even
        // if check throws.
        spineManagerId = 0L
        check(SpineRuntime.bridge.checkConsistency(id))
        SpineRuntime.bridge.nativeApi.destroySpineManager(id)
        log("[" + info.id + "] === ~VillageArena.doDispose()")
    }

    override fun doLandscapeInfoChange(delta: LandscapeInfoDelta) {
        spineTasks.update()
    }

    override fun doInit() {
        name = "arena"
        spineContext.setPaused(isPaused)
        // The native manager is keyed by info.id; doDispose destroys it.
        spineManagerId = SpineRuntime.bridge.nativeApi.createSpineManager(info.id)
        DebugFlags.ignoreActors.add(::onIgnoreActorsChange)
        setReady(true)
    }

    override fun doPlay(isPlay: Boolean) {
        spineContext.setPaused(!isPlay)
    }

    override fun doHandleCommand(command: String?): Boolean {
        // Returns false when detached, null or unknown, and true for every known command, even
        // ones that only request control and act later.
        if (!isAttached) {
            return false
        }
        if (command == null) {
            return false
        }
        when (command) {
            "snowman" -> {
                val script = SnowmanScript()
                script.setFlags(3.toUInt())
                grandpa.runScript(script)
            }
            "sunbathe" -> grandpa.startSunbathing(1u)
            "artist" -> grandpa.startPainting(0u)
            "bucket" -> grandpa.startCarryingBucket()
            "guitar" -> grandpa.startHobby(1, 1u)
            "test_cat" -> {
                // Only this command checks the lateinit; the others assume doAfterAttach already
                // created the actors.
                if (::cat.isInitialized) {
                    cat.requestControl { cat.runTest() }
                }
            }
            "test_cow" -> cow.requestControl { cow.runTest() }
            "test_dog" -> dog.requestControl { dog.runTest() }
            "tractor" -> tractor.requestControl {
                tractor.runScript(TractorScript {
                    it.setFlags(1u)
                    it.setInstant()
                })
            }
            "test_grandma" -> grandma.requestControl { grandma.runTest() }
            "test_grandpa" -> grandpa.requestControl { grandpa.runTest() }
            "scythe" -> grandpa.startMowing()
            "sleigh" -> grandpa.startSledding(1u)
            "grandma_cat_play" -> startGrandmaCatPlay(1u)
            "tamburin" -> grandpa.startTambourine(1u)
            "patty_cake" -> startPattyCake(1u)
            "pullups" -> grandpa.startPullups(1u)
            "1" -> {
                log("1")
                startPhoto(1u)
            }
            "2" -> {
                log("2")
                grandma.requestControl { grandma.startTestScene() }
            }
            "axe" -> grandpa.startChopping()
            "cat" -> {
                cat.interrupt()
                cat.start()
            }
            "cow" -> cow.startActivity()
            "cup" -> grandpa.startDrinking(3.toUInt())
            "dog" -> {
                dog.interrupt()
                dog.start()
            }
            "ski" -> grandpa.startSkiing(1u)
            "bone" -> dog.startBone()
            "book" -> grandpa.startHobby(3, 1u)
            "cart" -> grandpa.requestControl { horse.runScript(horse.createCartScript(true)) }
            "duck" -> grandpa.startPond(true)
            "fish" -> grandpa.requestControl { grandpa.startFishing(1u) }
            "kite" -> grandpa.startKite()
            "knit" -> grandma.startKnitting(1u)
            "milk" -> grandma.startMilking(2u)
            "mona" -> grandma.startMonaLisa(3.toUInt()) { startPortraitPainting() }
            "swim" -> grandpa.startPond(false)
            "tree" -> grandpa.startTreeVisit(1u)
            "yoga" -> grandpa.startYoga(1u)
            "bench" -> grandpa.startBenchRest(0u)
            "horse" -> {
                val list = mutableListOf(0, 1, 6)
                // The ride variant is chosen at random from 0, 1 and 6.
                horse.runScript(horse.createRideScript(list.random(Random), true))
            }
            "photo" -> startPhoto(1u)
            "spade" -> {
                val script = SpadeScript()
                script.setFlags(1u)
                grandpa.runScript(script)
            }
            "sugar" -> startSugar(1u)
            "turns" -> grandpa.startTurns()
            "grandma" -> grandma.requestControl { grandma.startDailyScene() }
            "balalayka" -> grandpa.startHobby(2, 1u)
            "snowball" -> startSnowball(1u)
            "mushroom" -> grandpa.startMushrooming(1u)
            "dog_play" -> grandpa.requestControl { dog.requestControl { startDogPlay(1u) } }
            "thinking" -> grandpa.startThinking(1u)
            "cat_fight" -> startCatFight(1u)
            "workout" -> grandpa.startWorkout(1u)
            "pig_chase" -> grandpa.startPigChase()
            "sausage" -> startSausage(1u)
            "test_horse" -> horse.requestControl { horse.runTest() }
            "skating" -> grandpa.startSkating(1u)
            else -> return false
        }
        return true
    }

    override fun doAfterAttach() {
        log("[" + info.id + "] === VillageArena.doAfterAttach()")
        // Runs after the preload, and relies on it: the checkNotNull calls below throw if a
        // required spine failed to load.
        ActorLayer.setup(container)
        spineTasks.update()
        actorRegistry.attach(landscape.view)
        // Cleared so that the first sky update below sets the storm animation afresh.
        currentStormAnimation = ""
        landscape.context.onChange.add(::onLandscapeContextChange)
        landscape.view.sky.onChange.add(::onSkyChange)
        landscape.view.model.weather.onChange.add(::onWeatherChange)
        val doorSpine = checkNotNull(doorSpine)
        // The door controller is built before the actors are created, from the preloaded door
        // spine.
        doorController = DoorController(doorSpine, view)
        benchController = BenchController(view)
        createActors()
        // The actors exist in every mode but start only in normal runs with ignoreActors off.
        if (!DebugFlags.ignoreActors.value && !DebugFlags.isTestMode && !DebugFlags.isScreenshotMode) {
            startActors()
        }
        stageHelper.attachWell(checkNotNull(wellSpine))
        stageHelper.attachStump(checkNotNull(stumpSpine))
        // The tree actor is kept as grandpa's pull-up bar.
        tree = stageHelper.attachTree(checkNotNull(treeSpine))
        stageHelper.attachTreeAdd(checkNotNull(treeAddSpine))
        if (isSnowmanRecent() || forceSnowman) {
            stageHelper.attachSnowman(snowmanSpine)
        }
        // Applies the current wind at once, without waiting for a sky event.
        onSkyChange(null)
        if (DebugFlags.isDebug) {
            createDebugContent()
        }
        log("[" + info.id + "] === ~VillageArena.doAfterAttach()")
    }

    private val levelRegistry = LevelRegistry()
    private val locationSystem = LocationSystem()
    private val placementTable = Placements()
    val interactions = Interactions()
    val milkBowl = MilkBowl()
    val activities = ActivityEvents()
    /**
     * Created on first access, hidden, and added to the container.
     */
    private val pan: PanCharacter by lazy {
        PanCharacter().also {
            it.isVisible = false
            container.addChild(it)
        }
    }

    fun getLevelRegistry(): LevelRegistry = levelRegistry

    fun getLocationSystem(): LocationSystem = locationSystem

    fun placements(): Placements = placementTable

    /**
     * Returns the same table as placements().
     */
    fun animalSet(): Placements = placementTable

    /** Where actors stand, by location id. */
    inner class Placements {
        /**
         * Throws whatever getLocation throws for an unknown id; get is the same lookup.
         */
        fun find(id: Int): Placement = Placement(locationSystem.getLocation(id).getPosition())

        fun get(id: Int): Placement = find(id)

        /** A target's own placement: its x offset, on its level's ground line. */
        fun find(target: LevelTarget): Placement = Placement(Point(target.offset, 0f))
    }

    /** A location's area; its origin (and bounds) are the location's (x, z). */
    class Placement(private val position: Point) {
        /**
         * area and bounds return the placement itself.
         */
        fun area(): Placement = this

        fun bounds(): Placement = this

        /**
         * origin and values both return the position's values.
         */
        fun origin(): FloatArray = position.values

        fun values(): FloatArray = position.values
    }

    /** The scene the actors now play: grandma's, else grandpa's; null for none. */
    inner class Interactions {
        /**
         * The isInitialized guards let this be read before doAfterAttach and return null then.
         */
        val current: Any?
            get() = (if (::grandma.isInitialized) grandma.scene else null)
                ?: (if (::grandpa.isInitialized) grandpa.scene else null)
    }

    /** The screen x of the view's edge on that side (1 right, 2 left). */
    fun screenXOf(side: Int): Float = if (side == Directions.RIGHT) renderer.width.toFloat() else 0f

    /** The actors' space, whose surface is the road's ground. */
    fun spine(): ActorSpace = actorSpace

    /** The level grandpa is on: the one whose ground is nearest his z. */
    fun getLocation(): VillageLevel = VillageLevel.Location.values()
        .filter { it != VillageLevel.Location.UNDEFINED }
        .map { levelRegistry.getLevel(it) }
        .minBy { abs(it.groundZ - grandpa.worldZ) }

    /** Taps reach the actors except in test and screenshot runs. */
    val isInteractive: Boolean
        get() = !DebugFlags.isTestMode && !DebugFlags.isScreenshotMode

    fun getCompanion(): Dog = dog

    fun getPanCharacter(): PanCharacter = pan

    /** The pan character comes out of the house door, and hides when done. */
    fun startPanScene() {
        // Throws if the door controller has no door. The pan stays visible only until its script
        // ends.
        val door = checkNotNull(doorController.getDoor())
        pan.isVisible = true
        pan.runScript(PanScript(pan, door.worldPositionXZ)) { pan.isVisible = false }
    }

    /** Winter's two-actor scene: the snowball game. */
    fun startWinterScene() {
        // Passes 0u, so its flags differ from the "snowball" command's 1u.
        startSnowball(0u)
    }

    /** Grandpa does his pull-ups on the tree's branch. */
    fun getPullupBar(): SceneActor = tree

    fun getHouse(): DoorController = doorController

    /** The glare on grandpa's glasses: white by day, blue-grey at night. */
    fun getGlareColor(): Int = if (landscape.context.light.isNight()) 0x8085a3 else 0xffffff
}
