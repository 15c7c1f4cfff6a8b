/*
 * Base class for a landscape's live content. init must come first: it stores the landscape and
 * makes the container through the doCreateContent hook. After that, preload, attach, play, tick,
 * detach and dispose each check or update the attached, paused and disposed flags, then call their
 * hook. Only while the arena is attached and not paused does tick advance an ActorContainer. A
 * subclass overrides the do hooks and, if it has them, the actor registry and space.
 */
package arena

import landscape.Landscape
import path.ActorSpace
import rs.core.task.Task
import rs.lib.mp.gl.actor.ActorContainer
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Renderer
import track.ActorRegistry
import view.LandscapeView
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoDelta

/**
 * The live content of a landscape: its actors in one container. The drivers (init, preload,
 * attach, handleCommand, tick, detach, dispose) call the open hooks a subclass fills in.
 */
abstract class LandscapeArena {
    /**
     * Set once by init; reading it before init throws.
     */
    lateinit var landscape: Landscape
        private set

    /** The container the actors live in, made by [doCreateContent] at init. */
    lateinit var container: Container
        private set

    var name: String = ""
    var isPaused = false
        private set
    var isAttached = false
        private set
    var isDisposed = false
        private set
    var isReady = false
        private set

    private var preloadTask: Task? = null

    open val actorRegistry: ActorRegistry? get() = null
    open val actorSpace: ActorSpace? get() = null

    val view: LandscapeView get() = landscape.view
    val info: LandscapeInfo get() = landscape.requireInfo()
    val renderer: Renderer get() = landscape.requireStage().renderer()

    /** The engine the arena runs on: the renderer and its thread. */
    val engine: Renderer get() = renderer

    fun setReady(ready: Boolean) {
        isReady = ready
    }

    fun init(landscape: Landscape) {
        this.landscape = landscape
        // The hook must return a Container, or the cast throws.
        container = doCreateContent() as Container
        doInit()
    }

    /** The hook's task, which the hook starts; asked once. */
    fun preload(): Task = preloadTask ?: doCreatePreloadTask().also { preloadTask = it }

    /** Puts the container into the view's world and lets the subclass fill it. */
    fun attach() {
        // Attaching again does nothing; doAfterAttach runs once per attach.
        if (isAttached) return
        // Goes into the camera's container, so the actors move with the camera.
        view.getCamera().container().addChild(container)
        isAttached = true
        doAfterAttach()
    }

    fun play(on: Boolean) {
        // Stored before the hook, so tick already follows the new state.
        isPaused = !on
        doPlay(on)
    }

    fun handleCommand(command: String?): Boolean = doHandleCommand(command)

    fun landscapeInfoChange(delta: LandscapeInfoDelta) = doLandscapeInfoChange(delta)

    /** Advances the actors by dt seconds while attached and playing. */
    fun tick(dt: Float) {
        if (!isAttached || isPaused) return
        (container as? ActorContainer)?.tick(dt)
    }

    fun detach() {
        if (!isAttached) return
        // The hook runs while the container is still in the world.
        doDetach()
        container.parent?.removeChild(container)
        isAttached = false
    }

    /** Detaches first; [isDisposed] is set after [doDispose]. */
    fun dispose() {
        // Detaching first means doDetach runs before doDispose.
        detach()
        doDispose()
        isDisposed = true
    }

    protected open fun doInit() {}
    /**
     * An empty task, already started.
     */
    protected open fun doCreatePreloadTask(): Task = Task().also { it.start() }
    protected open fun doCreateContent(): DisplayObject = ActorContainer()
    protected open fun doAfterAttach() {}
    protected open fun doPlay(isPlay: Boolean) {}
    protected open fun doHandleCommand(command: String?): Boolean = false
    protected open fun doLandscapeInfoChange(delta: LandscapeInfoDelta) {}
    protected open fun doDetach() {}
    protected open fun doDispose() {}
}
