/*
 * Poses the village characters for fixed still shots and starts per-season character scripts, all
 * through the shared arena. playShot picks a static setup by id. Each setup places actors at
 * offsets from world-map locations, starts one animation, then stops its track entry and sets the
 * track time so a single frame is held. playTrack starts scripts on the arena's characters for
 * summer, winter or autumn. It then sets the weather particle parameters for any id, switching
 * them on only for autumn.
 */
package app.village

import rs.lib.mp.gl.actor.Actor
import app.color.ColorTransforms
import geom.Point as Vector2
import base.DebugFlags as RuntimeFlags
import app.scene.cat.AdPlacement
import app.scene.cat.CatPlacement
import app.scene.cow.FarGrazer
import app.scene.dog.AdBase
import app.scene.dog.Log
import app.scene.dog.VActor
import app.scene.grandma.MilkSpawner
import app.scene.grandma.MilkTapSpawner
import app.scene.grandpa.FlowersAndFish
import app.scene.grandpa.JumpAnim
import app.scene.grandpa.RunThrough
import app.scene.grandpa.SeasonScene
import app.scene.horse.FarWalker
import app.skin.SlotCatalog
import rs.core.task.DelayedTask
import kotlin.random.Random

/**
 * Reads everything it needs from the arena on demand, so the arena's actors and landscape must be
 * ready before playShot or playTrack is called.
 */
class VillageShots(private val arena: VillageArena) {
    /**
     * The `as` cast throws ClassCastException if the arena's landscape is not a VillageLandscape.
     */
    val landscape: VillageLandscape
        get() = arena.landscape as VillageLandscape

    /**
     * A getter, so the location system is fetched from the arena again on every use rather than
     * cached.
     */
    val worldMap
        get() = arena.getLocationSystem()

    /**
     * Freezes each character in a resting pose. Grandpa and grandma both sit at location 34, told
     * apart only by the bench controller's seat offset, and sit 65 units further along z than the
     * location.
     */
    private fun setupSummerScene() {
        arena.grandpa.withActor {
            val pos = worldMap.getLocation(34).getPosition()
            val posX = pos.getValues()[0] + arena.benchController.getSeatOffset(it)
            val posZ = pos.getValues()[1] + 65f
            it.setWorldX(posX)
            it.setWorldZ(posZ)
            it.setVisible(true)
            it.setDirection(1)

            // Stopping the entry and then setting its time holds one frame: 60 / 30 puts the
            // sleep-start animation 2 seconds in.
            val trackEntry = it.getSpineObject().setAnimation(0, "bench/bench_sleep_start", false)
            trackEntry.stop()
            trackEntry.setTrackTime(60f / 30.0f)
        }
        arena.grandma.withActor {
            val pos = worldMap.getLocation(34).getPosition()
            val posX = pos.getValues()[0] + arena.benchController.getSeatOffset(it)
            val posZ = pos.getValues()[1] + 65f
            it.setWorldX(posX)
            it.setWorldZ(posZ)
            it.setVisible(true)
            it.setDirection(1)

            val trackEntry = it.getSpineObject().setAnimation(0, "bench/idle", false)
            trackEntry.stop()
            trackEntry.setTrackTime(0f / 30.0f)
        }
        arena.dog.withActor {
            val pos = worldMap.getLocation(5).getPosition()
            it.setWorldX(pos.getValues()[0] + 180f)
            it.setWorldZ(pos.getValues()[1])
            it.setVisible(true)
            it.setDirection(1)
            val dogTE = it.getSpineObject().setAnimation(0, "idle/lie_default", false)
            dogTE.stop()
            dogTE.setTrackTime(0f / 30.0f)
        }
        arena.cat.withActor {
            it.setWorldPositionXZ(worldMap.getLocation(8).getPosition())
            it.setVisible(true)
            it.setDirection(2)
            val catTE = it.getSpineObject().setAnimation(0, "idle/tree_idle", false)
            catTE.stop()
            catTE.setTrackTime(0f / 30.0f)
        }
        arena.cow.withActor {
            val pos = worldMap.getLocation(42).getPosition()
            it.setWorldX(pos.getValues()[0] + 150f)
            it.setWorldZ(pos.getValues()[1])
            it.setVisible(true)
            it.setDirection(1)

            // The cow's colour is taken from the landscape's light model for its distance under
            // the "ground" key, and is applied before the animation is set.
            val spineSprite = it.getSpineObject()
            val transform = spineSprite.requestColorTransform()

            landscape.getView().getLightModel().applyColor(transform, it.getDistanceMeters(), "ground")
            spineSprite.applyColorTransform()

            val cowTE = spineSprite.setAnimation(0, "pasture/default_head_pinching_grass", false)
            cowTE.stop()
            cowTE.setTrackTime(0f / 30.0f)
        }
    }

    /**
     * Outfit and script settings are applied before runScript so the script starts with them; the
     * dog is placed at location 18 before its script runs.
     */
    private fun setupSummerTrackActors() {
        arena.grandpa.withActor {
            arena.grandpa.setOutfit("naked_flowers")
            val summer = FlowersAndFish()
            summer.setCount(1)
            summer.setVariant("goldenFish")
            arena.grandpa.runScript(summer)
        }
        arena.grandma.withActor {
            val milker = MilkTapSpawner(0)
            milker.setCount(1)
            arena.grandma.runScript(milker)
        }
        arena.dog.withActor {
            val pos = worldMap.getLocation(18).getPosition()
            it.setWorldX(pos.getValues()[0] - 180f)
            it.setWorldZ(pos.getValues()[1] - 10f)
            it.setVisible(true)
            it.setDirection(2)

            arena.dog.runScript(Log())
        }
        arena.cow.withActor {
            val grazer = FarGrazer(0)
            grazer.setGrazeMode("far_graze")
            arena.cow.runScript(grazer)
        }
    }

    /**
     * The delayed task is started before the run-through script, so the jump script starts 2700 ms
     * after this call, not after the run ends.
     */
    private fun setupWinterTrackActors() {
        arena.grandpa.withActor {
            val runThrough = RunThrough()
            runThrough.setCount(1)
            runThrough.setRunMode("run_through")
            val delayedTask = DelayedTask(2700L)
            delayedTask.setOnFinishCallbackFun {
                val jump = JumpAnim()
                jump.setCount(1)
                jump.setJumpMode("jump")
                arena.grandpa.runScript(jump)
            }
            delayedTask.start()
            arena.grandpa.runScript(runThrough)
        }
        arena.grandma.withActor {
            // Random.nextInt(3) gives a level of 0, 1 or 2.
            arena.grandma.setLevel(Random.nextInt(3))
        }
        arena.dog.withActor {
            val lieFrame = VActor(0L)
            arena.dog.runScript(lieFrame)
        }
        arena.cat.withActor {
            val appearing = CatPlacement()
            arena.cat.runScript(appearing)
        }
        arena.horse.withActor {
            val walk = FarWalker(6)
            walk.setWalkMode("far_walk")
            arena.horse.runScript(walk)
        }
    }

    /**
     * Grandpa's scene state is reset before the autumn script starts.
     */
    private fun setupAutumnTrackActors() {
        arena.grandpa.withActor {
            arena.grandpa.resetSceneState()
            val autumn = SeasonScene(1)
            autumn.setCount(1)
            autumn.setVariant("autumn")
            arena.grandpa.runScript(autumn)
        }
        arena.cow.withActor {
            // Inside the cow block, but spawnMilkOnTap acts on grandma, not on the cow.
            spawnMilkOnTap()
        }
        arena.cat.withActor {
            val placement = AdPlacement()
            arena.cat.runScript(placement)
        }
        arena.dog.withActor {
            val dogScript = AdBase()
            arena.dog.runScript(dogScript)
        }
    }

    /**
     * Sets a global flag that outlives this call. It also requires the arena's snowman spine:
     * checkNotNull throws IllegalStateException if it is null, and the snowman is attached to the
     * spine tasks only when it has no parent yet.
     */
    private fun setupNewYearScene() {
        RuntimeFlags.shotMode = true

        // The snowman must exist for this shot
        val snowman = checkNotNull(arena.snowmanSpine)
        if (snowman.parent == null) {
            arena.spineTasks.addChild(arena.snowmanSpine)
        }
        landscape.getContext().env.light.setIntensity(0.25)
        landscape.getContext().tint.setColor(7109002) // 6c798a

        val camera = landscape.getView().getCamera()
        // Focus is 68% across the camera width and 100 view-scaled units above its bottom edge.
        // The invalidate then validate pair makes the camera recompute with the new focus and
        // field of view.
        camera.focus = Vector2(camera.getWidth() * 0.68f, camera.getHeight() - 100 * landscape.getView().getScale())
        camera.fov = 60f
        camera.invalidate()
        camera.validate()

        arena.tree.setVisible(false)

        snowman.setPlaying(false)
        // The snowman's parent must now be an Actor: a non-Actor parent fails the cast, and a null
        // parent fails checkNotNull.
        val snowmanRoot = checkNotNull(snowman.parent as Actor?)
        snowmanRoot.setDirection(2)
        snowmanRoot.setX(snowmanRoot.getX() + 40f)
        snowmanRoot.setY(snowmanRoot.getY() + 0f)
        snowmanRoot.setInteractive(false)
        val snowmanCt = snowman.requestColorTransform()
        // The tint is applied to the requested transform and then written back with
        // setColorTransform.
        ColorTransforms.tint(snowmanCt, 0x8085a3, 1f)
        snowman.setColorTransform(snowmanCt)

        val controller = landscape.getLimitsController()
        // Both scroll limits are set together for this shot.
        controller.setLowerLimit(550f)
        controller.setUpperLimit(690f)

        val trackList = landscape.getTrackList()

        // Every track is locked and switched off first, so only tracks 0, 2 and 3 end up active.
        // Fewer than four tracks throws IndexOutOfBoundsException.
        val trackListItr = trackList.getTracks().iterator()
        while (trackListItr.hasNext()) {
            val track = trackListItr.next()
            track.state.locked = true
            track.state.setActive(false)
        }
        trackList.getTracks()[0].state.setActive(true)
        trackList.getTracks()[2].state.setActive(true)
        trackList.getTracks()[3].state.setActive(true)

        val shipContext = landscape.getShipContext()

        shipContext.setSpeed(60f)

        val elementId = 0

        var pos = worldMap.getLocation(elementId).getPosition()
        // The offsets below are added to a new Vector2 built from the location's position.
        pos = Vector2(pos)
        pos.getValues()[0] += 0f
        pos.getValues()[1] += 50f

        // Grandpa and grandma share the point from location 0 plus 50 on z, with one tint. Grandpa
        // stands 80 units left facing direction 2, and grandma stands on the point facing
        // direction 1.
        arena.grandpa.withActor {
            playConfusedWinter2(pos, 11579568, it)
        }
        arena.grandma.withActor {
            playConfusedWinter(pos, 11579568, it)
        }
        arena.dog.withActor {
            playHowlsIdle(11117711, it)
        }
        arena.cat.withActor {
            playSitLickFront(11117711, it)
        }
    }

    /**
     * Every slot named by SlotCatalog gets the same eight-value colour array before the skin
     * changes. setToSetupPose then resets the skeleton so the new skin shows from its setup pose.
     */
    private fun playConfusedWinter2(pos: Vector2, glowHex: Int, actor: Actor) {
        val spine = actor.getSpineObject()

        val array = SlotCatalog.getSlotNames()
        for (element in array) {
            spine.setSlotColorTransform(element, floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f))
        }

        actor.getSpineObject().getSkeleton().setSkin("winter2")
        spine.getSkeleton().setToSetupPose()

        actor.setWorldX(pos.getValues()[0] - 80f)
        actor.setWorldZ(pos.getValues()[1])
        actor.setDirection(2)

        // Frame 124 at 30 per second is about 4.13 seconds into the confused animation, and is
        // held there because the entry is stopped.
        val trackEntry = spine.setAnimation(0, "patty_cake/confused", false)
        trackEntry.stop()
        trackEntry.setTrackTime(124 / 30.0f)

        val transform = spine.requestColorTransform()
        ColorTransforms.tint(transform, glowHex, 1f)
        spine.setColorTransform(transform)
    }

    /**
     * Unlike the winter2 variant, slot colours and the setup pose are left untouched here; only
     * the skin, position, frame and tint change.
     */
    private fun playConfusedWinter(pos: Vector2, glowHex: Int, actor: Actor) {
        actor.getSpineObject().getSkeleton().setSkin("winter")

        actor.setWorldX(pos.getValues()[0])
        actor.setWorldZ(pos.getValues()[1])
        actor.setDirection(1)

        val spine = actor.getSpineObject()
        val trackEntry = spine.setAnimation(0, "patty_cake/confused", false)
        trackEntry.stop()
        trackEntry.setTrackTime(124 / 30.0f)

        val transform = spine.requestColorTransform()
        ColorTransforms.tint(transform, glowHex, 1f)
        spine.setColorTransform(transform)
    }

    /**
     * Places the dog at location 13, shifted 90 left and 540 back on z, holding frame 56 (about
     * 1.87 s) of the howl animation.
     */
    private fun playHowlsIdle(glowHex: Int, actor: Actor) {
        val elementId = 13

        val pos = worldMap.getLocation(elementId).getPosition()

        actor.setWorldX(pos.getValues()[0] - 90f)
        actor.setWorldZ(pos.getValues()[1] - 540f)
        actor.setVisible(true)
        actor.setDirection(1)

        val spine = actor.getSpineObject()
        val trackEntry = spine.setAnimation(0, "idle/howls", false)
        trackEntry.stop()
        trackEntry.setTrackTime(56 / 30.0f)

        val transform = spine.requestColorTransform()
        ColorTransforms.tint(transform, glowHex, 1f)
        spine.setColorTransform(transform)
    }

    /**
     * The cat reuses location 0 like the grandparents, placed 140 left and 50 deeper, and holds
     * the first frame of the lick animation.
     */
    private fun playSitLickFront(glowHex: Int, actor: Actor) {
        val elementId = 0

        val pos = worldMap.getLocation(elementId).getPosition()

        actor.setWorldX(pos.getValues()[0] - 140f)
        actor.setWorldZ(pos.getValues()[1] + 50f)
        actor.setDirection(2)

        val spine = actor.getSpineObject()
        val trackEntry = spine.setAnimation(0, "sit/sit_lick_front_start", false)
        trackEntry.stop()
        trackEntry.setTrackTime(0 / 30.0f)

        val transform = spine.requestColorTransform()
        ColorTransforms.tint(transform, glowHex, 1f)
        spine.setColorTransform(transform)
    }

    /**
     * The count comes from Random.nextInt(3), so 0, 1 or 2 milk items are requested in instant
     * mode.
     */
    private fun spawnMilkOnTap() {
        arena.grandma.withActor {
            val instantMilk = MilkSpawner()
            instantMilk.setMilkMode("instant_milk")
            instantMilk.setCount(Random.nextInt(3))
            arena.grandma.runScript(instantMilk)
        }
    }

    /**
     * An id matching neither branch does nothing, since the `when` has no else.
     */
    fun playShot(shotId: String) {
        when (shotId) {
            "village_summer" -> setupSummerScene()
            "village_new_year" -> setupNewYearScene()
        }
    }

    /** Sets up character actors specific to the given track. */
    fun playTrack(trackId: String) {
        // Unknown track ids start no scripts but still reach the particle settings below.
        when (trackId) {
            "summer" -> setupSummerTrackActors()
            "winter" -> setupWinterTrackActors()
            "autumn" -> setupAutumnTrackActors()
        }
        // Rate, range and scale are set on every call. Only the enabled flag depends on the id:
        // true for "autumn", false otherwise.
        val seasonParams = landscape.getStage().getWeatherEffects().getParticleParams()
        seasonParams.setEnabled(trackId == "autumn")
        seasonParams.setRate(0.16f)
        seasonParams.setRange(250f)
        seasonParams.setScale(0.5f)
    }
}
