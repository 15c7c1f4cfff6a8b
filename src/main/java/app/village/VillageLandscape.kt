/*
 * Fits the village arena into the landscape lifecycle. The first content task initialises the
 * arena, hands it the current play state and returns its preload. The arena attaches once content
 * is ready and a stage exists, whichever comes last. Play changes reach the arena only after that
 * initialisation, while ticks and commands go straight to it. Camera limits, four seasonal tracks
 * and the ship's speed are held here for other code to read and set.
 */
package app.village

import java.util.WeakHashMap
import app.walk.VillageLevel
import landscape.Landscape
import rs.core.task.Task
import rs.lib.mp.pixi.Stage
import weather.WeatherEffects

/**
 * The village landscape: its arena of actors, the camera's limits, the seasonal tracks and the
 * ship on the river.
 */
class VillageLandscape : Landscape() {
    /** The lowest and highest y the camera may show. */
    class LimitsController {
        /**
         * NaN until a setter is called, meaning no limit has been given.
         */
        var lowerLimit = Float.NaN
            private set
        var upperLimit = Float.NaN
            private set

        fun setLowerLimit(y: Float) {
            lowerLimit = y
        }

        fun setUpperLimit(y: Float) {
            upperLimit = y
        }
    }

    /** A track's switches: a locked track keeps its active flag. */
    class TrackState {
        var locked = false
        var isActive = true
            private set

        fun setActive(on: Boolean) {
            isActive = on
        }
    }

    class Track(val id: String) {
        val state = TrackState()
    }

    class TrackList(ids: List<String>) {
        private val tracks = ids.map { Track(it) }

        fun getTracks(): List<Track> = tracks
    }

    /** The ship that sails past, at a speed in world units per second. */
    class ShipContext {
        var speed = 0f
            private set

        fun setSpeed(speed: Float) {
            this.speed = speed
        }
    }

    private var arena: VillageArena? = null
    private val limitsController = LimitsController()
    /**
     * One Track per id, in this order; the list is fixed after construction.
     */
    private val trackList = TrackList(listOf("summer", "autumn", "winter", "new_year"))
    private val shipContext = ShipContext()

    /** The arena, made on first ask. */
    fun getArena(): VillageArena = arena ?: VillageArena().also { arena = it }

    /** The level in front of the camera: the road. */
    val currentLevel: VillageLevel get() = getArena().getLevelRegistry().getLevel(VillageLevel.Location.ROAD)

    fun getLimitsController(): LimitsController = limitsController

    fun getTrackList(): TrackList = trackList

    fun getShipContext(): ShipContext = shipContext

    /**
     * Makes init run once; a later content task only preloads again.
     */
    private var arenaReady = false

    /** The content is the arena's preload (its spines); the arena is initialised on the first. */
    override fun doCreateContentTask(): Task {
        if (!arenaReady) {
            arenaReady = true
            getArena().init(this)
            // The play state is passed here because doPlay ignores play changes until arenaReady
            // is set.
            getArena().play(isPlaying)
        }
        return getArena().preload()
    }

    override fun doContentReady() {
        // Content can be ready before the stage exists; in that case doStageAdded does the
        // attaching.
        if (getStage() != null) getArena().attach()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // An unfinished or cancelled content task means there is no content yet, so attaching
        // waits for doContentReady.
        if (contentTask.isFinished && !contentTask.isCancelled) getArena().attach()
    }

    override fun doStageRemoved() {
        getArena().detach()
        super.doStageRemoved()
    }

    /** Before its content task the arena is not initialised; the task passes the state on. */
    override fun doPlay(play: Boolean) {
        if (arenaReady) getArena().play(play)
    }

    /** A frame: the arena ticks its actors. */
    override fun doTick(dt: Float) {
        getArena().tick(dt)
    }

    override fun doDispose() {
        // Reads the field rather than getArena, so disposing never creates an arena; an arena that
        // is already disposed is left alone.
        arena?.let { if (!it.isDisposed) it.dispose() }
        super.doDispose()
    }

    /** Passes a village command (e.g. "patty_cake") to the arena; false when refused. */
    fun handleCommand(command: String?): Boolean = getArena().handleCommand(command)
}

/**
 * Weak keys let a stage that is no longer referenced anywhere be dropped together with its entry;
 * WeakHashMap is not synchronised.
 */
private val stageWeather = WeakHashMap<Stage, WeatherEffects>()

/** The stage's weather effects, one set per stage. */
fun Stage.getWeatherEffects(): WeatherEffects = stageWeather.getOrPut(this) { WeatherEffects() }
