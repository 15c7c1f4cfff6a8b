/*
 * Runs the lifecycle of one app window on every platform and leaves the platform hooks, declared
 * abstract at the end, to subclasses. Host start and stop, pause and resume, background and
 * native-window events become pause requests, sound volume changes, location-service start and
 * stop, and signals. Work is split between two threads. The main thread talks to YoModel's
 * location and landscape managers. The GL thread, reached through glThreadController, touches
 * glView and stageModel, and most methods check their thread and hop across with post. A preload
 * has to finish first: onPreloadFinished builds the controllers and subscribes to the model on the
 * main thread, then afterPreload on the GL thread applies the results, sets isPreloadComplete and
 * starts content. After that, model changes go through refreshLandscape, which hands the wanted
 * location and landscape to updateLandscape, selectLocation or landscapeLoad on the GL thread.
 */
package app.window

import checks.ThreadChecks
import controller.LandscapeContainer
import controller.LandscapeHandler
import controller.LocationHandler
import controller.MainThreadHandler
import game.Game
import game.NativeGame
import app.theme.GlView
import landscape.OpenLandscapeTask
import location.LocationDelta
import location.LocationIds
import location.LocationManagerDelta
import location.LocationPreferences
import play.GameHandler
import report.CrashReporter
import rs.core.RsError
import rs.core.event.DeltaEvent
import rs.core.event.Event
import rs.core.event.EventListener
import rs.core.event.Signal
import rs.core.log
import rs.core.severe
import rs.core.task.Task
import rs.core.task.TaskEvent
import rs.core.thread.ThreadController
import rs.lib.mp.pixi.Stage
import runtime.Action
import base.DebugFlags as Flags
import runtime.Threads
import screen.Screen
import sensor.AccelerometerController
import sound.SoundManager
import time.TimeUtil
import yo.core.options.AppOptions
import yo.core.options.LifecycleOptions
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.BannerController
import yo.lib.mp.model.ad.NativePopupAdController
import yo.lib.mp.model.landscape.GeoLandscapeBinding
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.NativeLandscapeIds
import yo.lib.mp.model.moment.MomentController
import yo.lib.mp.model.options.SoundOptions
import yo.lib.mp.model.options.UiOptions
import yo.lib.mp.model.ui.GeoLandscapeBindingDialogViewModel
import yo.lib.mp.model.ui.LandscapeOrganizerResult
import yo.lib.mp.window.edit.EditLandscapeController

/**
 * Cross-platform base of a YoWindow UI window.
 * Platform-dependent parts are supplied by subclasses.
 */
abstract class YoWindowBase(val clientItem: String) {
    /**
     * Read once in afterPreload: a non-zero time or date is set on the moment and cancels a
     * pending go-live, while 0 means the value is not given.
     */
    @JvmField
    var launchParams: LaunchParams? = null

    /**
     * Controller of the GL thread; its checkThread, post, execute and queue.flush calls order
     * every step that touches glView or stageModel.
     */
    lateinit var glThreadController: ThreadController
    lateinit var stage: Stage
    lateinit var nativeUi: NativeUi
    lateinit var editLandscapeController: EditLandscapeController
    lateinit var accelerometerController: AccelerometerController
    lateinit var gameController: GameController
    lateinit var glView: GlView
    lateinit var soundManager: SoundManager
    lateinit var label: String

    /**
     * True between startContent and stopContent; both check it, so they must strictly alternate.
     */
    private var contentStarted = false
    /**
     * Set while the app is in the background, so that afterPreload does not go live then.
     */
    private var inBackground = false

    /**
     * Set in dispose; posted blocks test it because they may run after the window is gone.
     */
    var isDisposed = false
        private set

    /**
     * Kept until afterPreload disposes it and sets it to null; onPreloadFinished and afterPreload
     * both fail through checkNotNull if it is missing.
     */
    var preloadTask: PreloadTask? = null
    var isGlReady = false
    /**
     * The landscape load in flight, if any; landscapeLoad replaces it, and the task's finish
     * callback clears the field only while the field still holds that task.
     */
    var openLandscapeTask: OpenLandscapeTask? = null
    /**
     * The location switch in flight; while it is set, updateLandscape and locationDeltaListener
     * leave the landscape alone.
     */
    protected var selectLocationTask: SelectLocationTask? = null
    private var gameHandler: GameHandler? = null
    var nativePopupAd: NativePopupAdController? = null

    /**
     * Count of open native windows or dialogs, raised in beforeNativeWindowOpen and lowered in
     * afterNativeWindowClosed; unless the caller opts out, each change also moves the pause count
     * by one.
     */
    var nativeWindowCounter = 0
        private set
    /**
     * The size is stored even before GL is ready, so the latest value is known; it is forwarded to
     * the screen only once isGlReady is true.
     */
    var surfaceWidth = 0
        private set
    var surfaceHeight = 0
        private set

    /**
     * When true, the moment goes live on the next chance.
     */
    private var goLiveIfPendingFlag = false

    var isActive = false
    var isPreview = false

    /**
     * Whether preload finished without an error.
     */
    var isPreloadSucceeded = false
        private set

    /**
     * Whether preload results were applied to the view.
     */
    var isPreloadComplete = false
        private set

    /**
     * Both flags start true, so the window counts as stopped and paused until the host calls
     * onStart and resume.
     */
    var isStopped = true
        private set

    var isPaused = true
        private set

    var displayScale = 1

    /**
     * App may be in regular mode or in edit landscape mode
     */
    var mode = ViewMode.REGULAR
        set(value) {
            // The setter may run only on the GL thread; modeSignal fires only on a real change, so
            // setting the same mode twice is silent.
            glThreadController.checkThread()
            if (field == value) return
            field = value
            modeSignal.dispatch()
        }

    var isFairWeather = false
        set(value) {
            // Written from a main-thread post in updateFairWeather; listeners hear only actual
            // changes.
            if (field == value) return
            field = value
            fairWeatherSignal.dispatch()
        }

    /**
     * Number of pause requests applied to the landscape once preload is complete.
     */
    private var pauseCount = 1

    /**
     * Each signal is dispatched on the thread of the code that fires it: for example,
     * preloadSignal and surfaceSignal from GL posts, and startSignal and stopSignal from the
     * host's calls.
     */
    @JvmField
    val landscapeSignal = Signal()
    @JvmField
    val refreshSignal = Signal()
    @JvmField
    val preloadSignal = Signal()
    @JvmField
    val screenChangeSignal = Signal()
    @JvmField
    val startSignal = Signal()
    @JvmField
    val stopSignal = Signal()
    @JvmField
    val resumeSignal = Signal()
    @JvmField
    val pauseSignal = Signal()
    val modeSignal = Signal()
    @JvmField
    val idleSignal = Signal()
    @JvmField
    val nativeWindowSignal = Signal()
    @JvmField
    val nativeWindowClosedSignal = Signal()
    @JvmField
    val resetSignal = Signal()
    @JvmField
    val surfaceSignal = Signal()
    @JvmField
    val landscapeApplySignal = Signal()
    @JvmField
    val fairWeatherSignal = Signal()
    val onSafeInsetsChange = Signal()

    /**
     * Created on first use; landscapeContainer and touchProcessor come from subclass factories, so
     * the subclass must be able to build them whenever they are first read.
     */
    val locationHandler: LocationHandler by lazy { LocationHandler(this) }
    val landscapeHandler: LandscapeHandler by lazy { LandscapeHandler(this) }
    val mainThreadHandler: MainThreadHandler by lazy { MainThreadHandler(this) }
    val landscapeContainer: LandscapeContainer by lazy { createLandscapeContainer() }
    val touchProcessor: TouchProcessor by lazy { createTouchProcessor() }

    /**
     * isPaused is still true during construction, so the immediate branch starts nothing; the
     * deferred listener starts updates only if resume has run by the time the manager becomes
     * ready.
     */
    init {
        val model = YoModel
        if (model.locationManager.isReady()) {
            if (!isPaused) startLocationUpdates()
        } else {
            model.locationManager.onReady.add {
                if (!isPaused) startLocationUpdates()
            }
        }
    }

    /**
     * Added in onPreloadFinished and removed in dispose; any options change re-reads the
     * accelerometer setting.
     */
    private val optionsListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            syncAccelerometerSettings()
        }
    }

    /**
     * On a change to the stage location's info or state, and unless a location switch is running,
     * refreshes the landscape through a main-thread post, because refreshLandscape checks for that
     * thread.
     */
    private val locationDeltaListener = object : EventListener<DeltaEvent> {
        override fun onEvent(value: DeltaEvent) {
            if (isDisposed) return
            val delta = value.delta as LocationDelta
            if ((delta.haveInfoChanged || delta.stateIsChanged) && selectLocationTask == null) {
                Threads.main().post {
                    if (isDisposed) return@post
                    refreshLandscape(false)
                }
            }
        }
    }

    /**
     * Subscribed in afterPreload; every environment change re-evaluates isFairWeather.
     */
    private val weatherChangeListener = object : EventListener<DeltaEvent> {
        override fun onEvent(value: DeltaEvent) {
            updateFairWeather()
        }
    }

    /**
     * Added through the renderer queue in addScreenListener; screen changes are passed on to the
     * main thread.
     */
    private val screenListener = object : Screen.Listener {
        override fun onChange(value: Boolean) {
            onScreenChange()
        }
    }

    /**
     * Subscribed by refreshLandscape only while the location uses "#random" and the window is not
     * paused; removed on pause, on leaving random, and in dispose.
     */
    private val randomLandscapeListener: () -> Unit = {
        log("onRandomLandscapeChange(), currentId=" + YoModel.landscapeManager.randomController.currentId)
        refreshLandscape(false)
    }

    /**
     * Handles the end of a location switch; the field is cleared only if it still holds this task,
     * so a newer switch started meanwhile is kept.
     */
    private val selectLocationFinishListener = object : Task.Callback {
        override fun onFinish(event: TaskEvent) {
            val task = event.task as SelectLocationTask
            if (task === selectLocationTask) selectLocationTask = null
            if (!task.isCancelled && task.error == null) {
                // Pending GL work is run before the model hears of the new location.
                glThreadController.queue.flush()
                val locationId = LocationIds.resolve(task.locationId)
                Threads.main().post {
                    val locationManager = YoModel.locationManager
                    // The second argument is true only when the resolved id is "#home".
                    locationManager.selectLocation(locationId, "#home" == locationId)
                    locationManager.apply()
                }
            }
        }
    }

    private val shakeListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            log("onShake()")
        }
    }

    /**
     * Both accessors go through glView, so they need glView to be initialized.
     */
    val stageModel: StageModel
        get() = glView.stageModel

    val momentController: MomentController
        get() = stageModel.momentController

    /**
     * Counterpart of resume: marks the window paused, stops location updates, mutes sound and
     * drops the random-landscape subscription before notifying listeners and the subclass.
     */
    fun pause() {
        if (logEnabled) log("App.pause()")
        if (isPaused) {
            severe("App.pause(), already paused")
            return
        }
        isPaused = true
        val model = YoModel
        // Only a ready manager has a running service to stop; if it is not ready yet, init's
        // deferred listener sees isPaused and starts nothing.
        if (model.locationManager.isReady()) stopLocationService()
        // Sound is set up only after a successful preload; with isPaused now true,
        // applySoundVolume sets the volume to 0.
        if (isPreloadSucceeded) applySoundVolume()
        val randomController = model.landscapeManager.randomController
        // Random landscape switches are ignored while paused; refreshLandscape subscribes again
        // after resume.
        if (randomController.onSwitch.has(randomLandscapeListener)) {
            randomController.onSwitch.remove(randomLandscapeListener)
        }
        pauseSignal.dispatch()
        onPause()
    }

    /**
     * Unlike pause, a repeated call is logged but still runs all the way through.
     */
    fun resume() {
        if (logEnabled) log("App.resume()")
        if (!isPaused) severe("App.resume(), already resumed")
        isPaused = false
        if (YoModel.locationManager.isReady()) startLocationUpdates()
        resumeSignal.dispatch()
        if (isPreloadSucceeded) applySoundVolume()
        // Before preload completes there is no moment or landscape to update, and afterPreload
        // covers both.
        if (isPreloadComplete) {
            glThreadController.post { goLive() }
            refreshLandscape(false)
        }
        onResume()
    }

    /**
     * Main-thread entry point for surface size changes; the screen height is updated on the GL
     * thread only if glView is already set.
     */
    fun setSurfaceSize(width: Int, height: Int) {
        Threads.main().checkThread()
        surfaceWidth = width
        surfaceHeight = height
        if (!isGlReady) return
        glThreadController.post {
            if (this::glView.isInitialized) {
                glView.ui.screen.setHeight(height)
            }
            surfaceSignal.dispatch()
        }
    }

    /**
     * Matches beforeNativeWindowOpen. With isResumeNeeded false the counter drops but no pause is
     * released, so the caller must balance the pause itself.
     */
    fun afterNativeWindowClosed(isResumeNeeded: Boolean = true) {
        if (logEnabled) log("YoWindow.afterNativeWindowClosed(), nativeWindowCounter=$nativeWindowCounter")
        Threads.main().checkThread()
        nativeWindowCounter--
        if (nativeWindowCounter < 0) {
            CrashReporter.putInt("nativeWindowCounter", nativeWindowCounter)
            CrashReporter.reportException(IllegalStateException("nativeWindowCounter < 0"))
            nativeWindowCounter = 0
        }
        nativeWindowClosedSignal.dispatch()
        glThreadController.post {
            if (isResumeNeeded) adjustPauseCount(-1)
        }
    }

    /**
     * Content starts here only if preload is already complete; otherwise the main-thread post in
     * afterPreload starts it.
     */
    fun onStart() {
        if (logEnabled) log("App.onStart()")
        if (!isStopped) severe("App.onStart(), already started")
        isStopped = false
        startSignal.dispatch()
        preloadTask?.onHostStart()
        if (isPreloadComplete && !isDisposed && !contentStarted) startContent()
    }

    /**
     * Content is stopped only if it was started; before preload completes, the started flag stays
     * false and nothing needs undoing.
     */
    fun onStop() {
        if (logEnabled) log("App.onStop()")
        if (isStopped) severe("App.onStop(), already stopped")
        isStopped = true
        stopSignal.dispatch()
        preloadTask?.onHostStop()
        if (isPreloadComplete && !isDisposed && contentStarted) stopContent()
    }

    /**
     * The window handles the result first, and then the caller's callback gets the same result.
     */
    fun openLandscapeOrganizer(
        landscapeId: String? = null,
        params: Map<String, Any?>? = null,
        callback: ((LandscapeOrganizerResult) -> Unit)? = null
    ) {
        nativeUi.openLandscapeOrganizer(landscapeId, params) { result: LandscapeOrganizerResult ->
            onOrganizerResult(result)
            callback?.invoke(result)
        }
    }

    /**
     * Main-thread half of preload completion: creates the controllers that need preload data,
     * subscribes to model and options changes, then posts the GL half.
     */
    fun onPreloadFinished() {
        log("YoWindow.afterPreload()")
        val task = checkNotNull(preloadTask)
        if (logEnabled) log("YoWindow.onPreloadFinish()")
        // A cancelled or failed preload leaves isPreloadSucceeded false, so the controllers below
        // are never created and dispose skips removing these subscriptions.
        if (task.isCancelled) {
            if (logEnabled) log("YoWindow.onPreloadFinish(), cancelled")
            return
        }
        if (isDisposed) return
        val error = task.error
        if (error != null) {
            severe("Preload task finished with an error, error=$error")
            CrashReporter.putString("error", error.toString())
            CrashReporter.reportException(IllegalStateException("Preload task finished with an error"))
            return
        }
        isPreloadSucceeded = true
        editLandscapeController = EditLandscapeController(this)
        accelerometerController = AccelerometerController()
        accelerometerController.onShake.addListener(shakeListener)
        // The accelerometer runs only while the host is started; startContent and stopContent
        // switch it later.
        accelerometerController.setActive(!isStopped)
        gameController = GameController(glView)
        val model = YoModel
        model.locationManager.onChange.add(::onLocationManagerChange)
        model.landscapeManager.onChange.add(::onLandscapeManagerChange)
        model.options.onChange.addListener(optionsListener)
        syncAccelerometerSettings()
        if (isStopped && contentStarted) stopContent()
        applySoundVolume()
        updateLandscapeUi()
        // The GL half runs later, so the disposed check guards against dispose running in between.
        glThreadController.post {
            if (isDisposed) return@post
            afterPreload()
        }
        onPreloadDone()
        if (Flags.isDebug && Flags.isTest) getOrCreateGameController().start()
    }

    /**
     * Applies preload results to the view. Thread: GL.
     */
    private fun afterPreload() {
        val task = checkNotNull(preloadTask)
        if (task.isCancelled) {
            log("YoWindow.afterPreload(), isPreloadCancelled")
            return
        }
        // From here on, adjustPauseCount acts on the live pause counter instead of only recording
        // the count.
        isPreloadComplete = true
        glView.applyPreload(task)
        val pauseCounter = glView.landscapeHost.pauseCounter
        // Replays the pause requests collected before preload. For example, pauseCount 2 (the
        // initial 1 plus one open native window) makes two requests, later released by
        // startContent and by the window's close.
        for (i in 0 until pauseCount) {
            pauseCounter.requestPause()
        }
        doAfterPreload()
        // A launch time or date fixes the moment, so a go-live pending from background return is
        // cancelled and would not override it.
        val params = launchParams
        if (params != null) {
            val moment = stageModel.environment.moment
            val time = params.time
            val date = params.date
            if (time != 0L) {
                moment.setTime(time)
                goLiveIfPendingFlag = false
            }
            if (date != 0L) {
                moment.setDate(date)
                goLiveIfPendingFlag = false
            }
            moment.apply()
        }
        afterPreloadApplied()
        // After this, preloadTask is null, so the onHostStart and onHostStop calls in onStart and
        // onStop do nothing.
        task.dispose()
        preloadTask = null
        stageModel.location.onChange.addListener(locationDeltaListener)
        stageModel.environment.onChange.addListener(weatherChangeListener)
        updateFairWeather()
        preloadSignal.dispatch()
        // Runs GL work queued so far before main-thread code reacts to the applied preload.
        glThreadController.queue.flush()
        // Back on the main thread, chooses the landscape for the selected location and starts
        // content if the host has already started.
        Threads.main().post {
            if (isDisposed) return@post
            refreshLandscape(false)
            if (!isStopped && !contentStarted) startContent()
        }
        if (!inBackground) goLive()
        addScreenListener()
    }

    /**
     * Runs where stageModel can be read and sends the result to the main thread. partlyCloudy,
     * fair and mostlyCloudy count as fair weather, and any other clouds value does not.
     */
    fun updateFairWeather() {
        if (glThreadController.isDisposed()) return
        val conditionId = stageModel.environment.weather.current.clouds.value
        val isFair = conditionId == "partlyCloudy" || conditionId == "fair" || conditionId == "mostlyCloudy"
        Threads.main().post { isFairWeather = isFair }
    }

    /**
     * Must be called after enter background.
     */
    fun onEnterBackground() {
        inBackground = true
        // onExitBackground reads this time back to measure how long the app was away.
        LifecycleOptions.setBackgroundTime(TimeUtil.now())
    }

    /**
     * Must be called after exit from background.
     */
    fun onExitBackground() {
        inBackground = false
        val now = TimeUtil.now()
        // Two thresholds: after 90000 ms away, only a go-live is made pending; after 150000 ms,
        // the window also resets to home. The stored time is then cleared.
        if (!TimeUtil.isUnset(LifecycleOptions.getBackgroundTime())) {
            if (now - LifecycleOptions.getBackgroundTime() > 2 * 60 * 1000) resetToHome()
            if (now - LifecycleOptions.getBackgroundTime() > 60 * 1000) goLiveIfPendingFlag = true
            LifecycleOptions.setBackgroundTime(0L)
        }
        // goLive does anything only if the flag was set above or earlier.
        if (isPreloadComplete) {
            glThreadController.post { goLive() }
        }
    }

    /**
     * Main thread. Works out which location and landscape should show and hands them to the GL
     * thread; updateSky goes on as the goLive argument of updateLandscape.
     */
    fun refreshLandscape(updateSky: Boolean) {
        Threads.main().checkThread()
        if (Flags.isDemo || Flags.isTest) return
        val model = YoModel
        val locationId = model.locationManager.selectedId
        val landscapeManager = model.landscapeManager
        val landscapeId = landscapeManager.findLandscapeIdForLocationId(locationId)
        val randomController = landscapeManager.randomController
        val isSubscribed = randomController.onSwitch.has(randomLandscapeListener)
        // The random controller is followed only for a random landscape while running; seeCurrent
        // is called on each refresh.
        if (landscapeId == "#random" && !isPaused) {
            if (!isSubscribed) randomController.onSwitch.add(randomLandscapeListener)
            randomController.seeCurrent()
        } else if (isSubscribed) {
            randomController.onSwitch.remove(randomLandscapeListener)
        }
        var resolvedId = landscapeManager.resolveLandscapeId(landscapeId)
        // While the edit screen is open, its landscape takes priority over the stored selection.
        if (editLandscapeController.isOpen) {
            val openedLandscapeId = editLandscapeController.openedLandscapeId
            if (openedLandscapeId != null) resolvedId = openedLandscapeId
        }
        val info = LandscapeInfoCollection.getOrNull(resolvedId)
        var isReloadPending = false
        // The reload flag is consumed here once, on the main thread, and travels with the post.
        if (info != null) {
            isReloadPending = info.isReloadPending
            if (isReloadPending) info.isReloadPending = false
        }
        // Without GL there is nothing to update; the flag has still been consumed.
        if (!isGlReady) return
        glThreadController.post {
            if (isDisposed) return@post
            updateLandscape(locationId, resolvedId, isReloadPending, updateSky)
        }
    }

    /**
     * GL thread. Compares the wanted location with the one in flight or shown; a mismatch starts a
     * location switch and ends here. Otherwise it loads the landscape unless the same id, after
     * normalizeId, is already loaded or loading and no reload is pending.
     */
    private fun updateLandscape(locationId: String, landscapeId: String, isReloadPending: Boolean, goLive: Boolean) {
        val currentLocationId = stageModel.location.id
        val task = selectLocationTask
        if ((if (task != null) task.locationId else currentLocationId) != locationId) {
            selectLocation(locationId, goLive)
            return
        }
        // A switch to the same location is still running; it will bring its own landscape.
        if (selectLocationTask != null) return
        var currentLandscapeId = glView.landscapeHost.landscape.info.id
        val openTask = openLandscapeTask
        // A landscape already loading counts as current, so the same id is not requested twice.
        if (openTask != null) {
            currentLandscapeId = openTask.landscapeId
            log("Landscape taken from openLandscapeTask(), landscapeId=" + openTask.landscapeId)
        }
        if (!isReloadPending) {
            if (LandscapeInfo.normalizeId(currentLandscapeId) == LandscapeInfo.normalizeId(landscapeId)) return
        }
        landscapeLoad(landscapeId, goLive)
    }

    /**
     * Created once through the subclass factory and reused on later calls.
     */
    fun getOrCreateNativePopupAd(): NativePopupAdController {
        var ad = nativePopupAd
        if (ad == null) {
            ad = createNativePopupAd()
            nativePopupAd = ad
        }
        return ad
    }

    /**
     * Created on first call and kept for the window's lifetime.
     */
    fun getOrCreateGameController(): GameHandler {
        var controller = gameHandler
        if (controller == null) {
            controller = GameHandler(this)
            gameHandler = controller
        }
        return controller
    }

    /**
     * Main thread. Stores the choice for the stage's resolved location, then loads it on the GL
     * thread; a null id changes nothing.
     */
    fun selectLandscape(landscapeId: String?, goLive: Boolean) {
        ThreadChecks.assertMainThread()
        if (!isPreloadComplete) throw IllegalStateException("still preloading")
        if (landscapeId == null) return
        val location = stageModel.location
        val landscapeManager = YoModel.landscapeManager
        val locationId = checkNotNull(location.resolvedId)
        landscapeManager.selectLandscape(locationId, landscapeId)
        glThreadController.execute(object : Action {
            override fun run() {
                if (isDisposed) return
                landscapeLoad(landscapeId, goLive)
            }
        })
    }

    /**
     * Main thread. The counter and signal change at once, while the pause request waits for the GL
     * thread; isPauseNeeded false skips the pause and must be matched by afterNativeWindowClosed
     * with isResumeNeeded false.
     */
    fun beforeNativeWindowOpen(isPauseNeeded: Boolean = true) {
        if (logEnabled) log("YoWindow.beforeNativeWindowOpen(), myNativeWindowCounter=$nativeWindowCounter")
        Threads.main().checkThread()
        nativeWindowCounter++
        nativeWindowSignal.dispatch()
        glThreadController.post {
            if (logEnabled) log("YoWindow.beforeNativeWindowOpen(), before requestPause()")
            if (isDisposed) return@post
            if (isPauseNeeded) adjustPauseCount(1)
        }
    }

    /**
     * Geo locations keep the choice in GeoLandscapeBinding together with the binding; other
     * locations write it to their preferences and apply the location manager.
     */
    fun saveLandscapeSelection(landscapeId: String, geoLandscapeBinding: String?) {
        Threads.main().checkThread()
        val location = stageModel.location
        val locationId = location.info.id
        if (location.isGeoLocation()) {
            GeoLandscapeBinding.write(locationId, landscapeId, geoLandscapeBinding)
        } else {
            val locationManager = YoModel.locationManager
            val editor = LocationPreferences.edit(locationManager.findLocationInfo(locationId))
            editor.setLandscapeId(landscapeId)
            editor.apply()
            locationManager.markChanged()
            locationManager.apply()
        }
    }

    /**
     * Returns null if the landscape is already loaded.
     */
    fun landscapeLoad(landscapeId: String, goLive: Boolean): OpenLandscapeTask? {
        if (!isPreloadComplete) throw IllegalStateException("still preloading")
        val currentTask = openLandscapeTask
        if (currentTask != null) {
            // A repeated request for the landscape in flight returns that task instead of
            // restarting it; any other id cancels it.
            if (currentTask.landscapeId == landscapeId) return currentTask
            currentTask.cancel()
        }
        val landscapeModel = glView.landscapeHost.landscapeModel
        // Here null means the landscape is already shown, even though a different load was just
        // cancelled.
        if (landscapeModel.landscape.info.id == landscapeId) return null
        val task = OpenLandscapeTask(landscapeModel, landscapeId)
        // The callback disposes the task, and clears the field only if no newer load has replaced
        // it.
        task.onFinishCallback = object : Task.Callback {
            override fun onFinish(event: TaskEvent) {
                task.dispose()
                if (openLandscapeTask === task) openLandscapeTask = null
            }
        }
        task.start()
        // The UI runs the task, with goLive passed on, and the field is set so later calls can
        // find it.
        glView.ui.runTask(task, goLive)
        openLandscapeTask = task
        return task
    }

    /**
     * Thread: GL.
     */
    fun selectLocation(locationId: String?, goLive: Boolean) {
        glThreadController.checkThread()
        if (!isPreloadComplete) throw IllegalStateException("still preloading")
        if (locationId == null) {
            severe("atomicSelectLocation(), locationId=null, skipped")
            return
        }
        val location = stageModel.location
        // Selecting the location already shown does nothing and cancels no running switch.
        if (location.id == locationId) return
        val landscapeModel = glView.landscapeHost.landscapeModel
        val task = SelectLocationTask(location, landscapeModel, locationId)
        // Only one switch runs at a time; the older one is cancelled and its finish callback will
        // not clear the new field.
        selectLocationTask?.cancel()
        selectLocationTask = task
        task.onFinishCallback = selectLocationFinishListener
        val locationLabel = glView.ui.screen.locationLabel
        // The label shows loading at once on the GL thread, and the new location id is set later
        // on the main thread.
        locationLabel.startLoading()
        Threads.main().post {
            if (isDisposed) return@post
            locationLabel.setLocationId(locationId)
        }
        glView.ui.runTask(task, goLive)
    }

    /**
     * Each call asks the subclass for a new controller; nothing is cached here.
     */
    fun getBannerController(): BannerController {
        return createBannerController()
    }

    fun dispose() {
        // The GL thread is disposed first, so blocks already posted there see isDisposed before
        // touching glView.
        if (isGlReady) glThreadController.dispose(true)
        isDisposed = true
        preloadTask?.cancel()
        preloadTask = null
        selectLocationTask?.cancel()
        selectLocationTask = null
        openLandscapeTask?.cancel()
        openLandscapeTask = null
        val model = YoModel
        val randomController = model.landscapeManager.randomController
        if (randomController.onSwitch.has(randomLandscapeListener)) {
            randomController.onSwitch.remove(randomLandscapeListener)
        }
        // Stage listeners exist only once afterPreload ran, and model and options listeners only
        // after a successful onPreloadFinished, so each removal is guarded by the matching flag.
        if (isPreloadComplete) {
            stageModel.location.onChange.remove(locationDeltaListener)
            stageModel.environment.onChange.remove(weatherChangeListener)
        }
        if (isPreloadSucceeded) {
            if (editLandscapeController.isOpen) editLandscapeController.dispose()
            // Removal works with a fresh function reference because bound references to the same
            // function on the same receiver are equal.
            model.locationManager.onChange.removeCallback(::onLocationManagerChange)
            model.landscapeManager.onChange.remove(::onLandscapeManagerChange)
            accelerometerController.onShake.remove(shakeListener)
            accelerometerController.setActive(false)
            model.options.onChange.remove(optionsListener)
        }
        doDispose()
    }

    protected open fun afterPreloadApplied() {}

    /**
     * Sets the counter to a given number of open windows; it may only be called while no window is
     * counted, else it throws. The same count is added as pause requests on the GL thread.
     */
    fun resetNativeWindowCounter(count: Int) {
        val current = nativeWindowCounter
        if (current != 0) {
            CrashReporter.putInt("myNativeWindowCounter", current)
            throw IllegalStateException("myNativeWindowCounter is not 0")
        }
        nativeWindowCounter = count
        nativeWindowSignal.dispatch()
        glThreadController.post {
            log("requesting pause, count=$count")
            adjustPauseCount(count)
        }
    }

    open fun doDispose() {}

    /** The safe insets changed; the HUD lays itself out again. */
    fun applySafeInsets() {
        onSafeInsetsChange.dispatch()
    }

    /** How the window is displayed; 0 is the regular full display. */
    open fun displayMode(): Int = 0

    fun devTools(): DevTools = devTools

    private val devTools by lazy { DevTools(this) }

    /**
     * Whether any native window or dialog is open.
     */
    fun hasNativeWindows(): Boolean {
        return nativeWindowCounter > 0
    }

    /**
     * Starts a Game on the GL thread; check throws if a game is already set on the controller.
     */
    fun startGameController() {
        glThreadController.post {
            if (glThreadController.isDisposed()) return@post
            check(gameController.game == null)
            gameController.game = Game(glView)
        }
    }

    fun setSurpriseLandscape(name: String) {
        glThreadController.post {
            if (glThreadController.isDisposed()) return@post
            glView.landscapeHost.landscape.showSurprise(name)
        }
    }

    /**
     * Same as startGameController but with a NativeGame, and it also skips the start after
     * dispose.
     */
    fun startGameControllerWithOptions() {
        glThreadController.post {
            if (glThreadController.isDisposed()) return@post
            if (isDisposed) return@post
            check(gameController.game == null)
            gameController.game = NativeGame(glView)
        }
    }

    fun onLandscapeReady() {
        onLandscapeReadyInternal()
    }

    /**
     * In edit mode, back goes to the edit controller on the main thread; in regular mode, a moved
     * camera is reset and an unmoved one is left alone.
     */
    fun onBackPressed() {
        val currentMode = mode
        if (currentMode == ViewMode.EDIT_LANDSCAPE) {
            Threads.main().post { editLandscapeController.onBackAction() }
        } else {
            if (currentMode != ViewMode.REGULAR) throw IllegalStateException("Unexpected")
            val camera = glView.landscapeHost.landscapeModel.camera
            if (camera.isMoved()) camera.reset()
        }
    }

    /**
     * While paused, the volume is 0 whatever SoundOptions.volume holds; otherwise the stored
     * volume is applied.
     */
    private fun applySoundVolume() {
        val volume = SoundOptions.volume
        val actualVolume = if (isPaused) 0.0f else volume
        soundManager.setVolume(actualVolume)
    }

    /**
     * Refreshes with a sky update only for selection, home, landscape or info changes; other
     * deltas are ignored.
     */
    private fun onLocationManagerChange(e: Event) {
        val delta = (e as DeltaEvent).delta as LocationManagerDelta
        if (delta.isSelectionChanged() || delta.isHomeChanged() || delta.isLandscapeChanged() || delta.isInfoChanged()) {
            refreshLandscape(true)
        }
    }

    private fun onLandscapeManagerChange() {
        log("onLandscapeManagerChange()")
        refreshLandscape(false)
    }

    private fun stopLocationService() {
        YoModel.locationManager.locationService.stop()
    }

    private fun startLocationUpdates() {
        YoModel.locationManager.locationService.start()
    }

    private fun finishLandscapeSelection() {
        updateLandscapeUi()
    }

    /**
     * The accelerometer stays off in test builds whatever the option says.
     */
    private fun syncAccelerometerSettings() {
        accelerometerController.setEnabled(AppOptions.accelerometer.isEnabled && !Flags.isTest)
    }

    /**
     * postNext delays the signal until after the current main-thread work.
     */
    private fun onScreenChange() {
        Threads.main().postNext {
            if (isDisposed) return@postNext
            screenChangeSignal.dispatch()
        }
    }

    /**
     * Selects "#home" and applies it; the location manager change then flows back through
     * onLocationManagerChange.
     */
    private fun resetToHome() {
        log("resetToHome()")
        val locationManager = YoModel.locationManager
        locationManager.selectLocation("#home", true)
        locationManager.apply()
        resetSignal.dispatch()
    }

    /**
     * Answering the binding dialog resets its prompt timer, so onOrganizerResult will not ask
     * again until the timeout passes.
     */
    private fun onGeoLandscapeBindingSelected(geoLandscapeBinding: String?) {
        UiOptions.lastGeoLandscapeBindingRequestTimestamp = TimeUtil.now()
        saveLandscapeSelection(YoModel.landscapeManager.selectedLandscapeId, geoLandscapeBinding)
        finishLandscapeSelection()
    }

    /**
     * Queued on the renderer so the listener is added on the GL side after the screen exists.
     */
    private fun addScreenListener() {
        glView.renderer.queueEvent(object : Action {
            override fun run() {
                if (isDisposed) return
                glView.ui.screen.addListener(screenListener)
            }
        })
    }

    /**
     * Consumes the flag, so the moment goes live at most once per onExitBackground.
     */
    private fun goLive() {
        if (goLiveIfPendingFlag) {
            goLiveIfPendingFlag = false
            stageModel.momentController.goLive()
        }
    }

    /**
     * pauseCount always keeps the running sum; the counter is touched only after preload. For
     * example, delta -1 releases one pause and takes pauseCount from 1 to 0, while delta 2
     * requests two pauses.
     */
    private fun adjustPauseCount(delta: Int) {
        if (isPreloadComplete) {
            val pauseCounter = glView.landscapeHost.pauseCounter
            val count = Math.abs(delta)
            for (i in 0 until count) {
                if (delta > 0) {
                    pauseCounter.requestPause()
                } else {
                    pauseCounter.releasePause()
                }
            }
        }
        pauseCount += delta
    }

    /**
     * Main thread. Marks content started, turns on the accelerometer, then on the GL thread
     * releases the initial pause held since construction and starts playing.
     */
    private fun startContent() {
        Threads.main().checkThread()
        check(!contentStarted)
        contentStarted = true
        if (logEnabled) log("YoWindow.startContent()")
        accelerometerController.setActive(true)
        onStartContent()
        glThreadController.post {
            if (isDisposed) return@post
            adjustPauseCount(-1)
            stageModel.setPlaying(true)
        }
    }

    /**
     * Mirror of startContent: requests one pause and stops playing on the GL thread, then notifies
     * the subclass without waiting.
     */
    private fun stopContent() {
        Threads.main().checkThread()
        check(contentStarted)
        contentStarted = false
        if (logEnabled) log("YoWindow.stopContent()")
        accelerometerController.setActive(false)
        glThreadController.post {
            if (isDisposed) return@post
            if (logEnabled) log("YoWindow.stopContent(), before requestPause()")
            adjustPauseCount(1)
            stageModel.setPlaying(false)
        }
        onStopContent()
    }

    /**
     * Acts on a landscape organizer result. Code 14 only shows a surprise; 15 and 16 open a native
     * page; 17 to 19 open an edit page that reopens the organizer when done. Every code but 14
     * then saves the selection and refreshes.
     */
    private fun onOrganizerResult(result: LandscapeOrganizerResult) {
        val model = YoModel
        val landscapeManager = model.landscapeManager
        when (result.resultCode) {
            14 -> {
                glThreadController.post {
                    if (glThreadController.isDisposed()) return@post
                    glView.landscapeHost.landscape.showSurprise(result.surpriseId)
                }
                return
            }
            // Unlike code 14, these cases fall through to the selection handling below.
            15 -> openNativePage(NativeUi.Page.Default)
            16 -> openNativePage(NativeUi.Page.Alternative)
            17 -> {
                val controller = editLandscapeController
                controller.editPage(controller.horizonPage) { _: Boolean, _: RsError? -> openLandscapeOrganizer() }
            }
            18 -> {
                val controller = editLandscapeController
                controller.editPage(controller.panPage) { _: Boolean, _: RsError? -> openLandscapeOrganizer() }
            }
            19 -> {
                val controller = editLandscapeController
                controller.editPage(controller.skyEdgePage, result.landscapeId) { _: Boolean, _: RsError? -> openLandscapeOrganizer() }
            }
        }
        val locationId = model.locationManager.selectedId
        val selectedLandscapeId = result.selectedLandscapeId
        val currentLandscapeId = landscapeManager.selectedLandscapeId
        val binding = GeoLandscapeBinding.read(locationId)
        // Without a new selection, the current landscape is saved again with the returned binding.
        val landscapeId = selectedLandscapeId ?: currentLandscapeId
        val isHome = locationId == "#home"
        var toPromptBinding = false
        // The binding prompt is considered only for the home location with geolocation on.
        if (isHome && model.locationManager.isGeoLocationEnabled()) {
            val isLandscapeChange = selectedLandscapeId != null && currentLandscapeId != selectedLandscapeId
            val isBindingChange = binding != result.geoLandscapeBinding
            // For example, with the last prompt 400000 ms ago, a release build (300000 ms timeout)
            // counts as timed out.
            val timeout = if (Flags.isDebug) 60000L else 300000L
            val options = UiOptions
            val bindingPromptTimeout = TimeUtil.now() - options.lastGeoLandscapeBindingRequestTimestamp
            var isBindingTimeout = bindingPromptTimeout > timeout
            // The first time, no prompt is shown; the timer is only started.
            if (TimeUtil.isUnset(options.lastGeoLandscapeBindingRequestTimestamp)) {
                options.lastGeoLandscapeBindingRequestTimestamp = TimeUtil.now()
                isBindingTimeout = false
            }
            // A prompt needs a new landscape, an unchanged binding and an expired timeout.
            if (isLandscapeChange && !isBindingChange && isBindingTimeout) toPromptBinding = true
            log(
                "bindingPromptTimeout=$bindingPromptTimeout, isLandscapeChange=$isLandscapeChange, isBindingChange=$isBindingChange" +
                    ", isBindingTimeout=$isBindingTimeout, toPromptBinding=$toPromptBinding"
            )
        }
        saveLandscapeSelection(landscapeId, result.geoLandscapeBinding)
        if (selectedLandscapeId != null) {
            val resolvedId = landscapeManager.resolveLandscapeId(selectedLandscapeId)
            // Native landscapes are also added to the recent list.
            AppOptions.setLandscapeSelected(true)
            if (NativeLandscapeIds.isNative(resolvedId)) {
                AppOptions.recentLandscapes.add(resolvedId)
            }
        }
        // A modified landscape is marked so that the next refreshLandscape reloads it even if its
        // id did not change.
        if (result.isLandscapeModified) {
            val info = LandscapeInfoCollection.getOrNull(landscapeId)
            if (info != null) info.isReloadPending = true
        }
        // The organizer counts as closed only when nothing follows it: no prompt, unlock, creation
        // or pending container work.
        if (!toPromptBinding && !result.isLandscapeUnlocked && !result.isLandscapeCreated && landscapeContainer.pending == null) {
            onOrganizerClosed()
        }
        refreshLandscape(true)
        // With a prompt, finishLandscapeSelection runs only after the dialog returns, through
        // onGeoLandscapeBindingSelected.
        if (toPromptBinding) {
            val viewModel = GeoLandscapeBindingDialogViewModel(locationId)
            viewModel.selectedId.setValue(result.geoLandscapeBinding)
            nativeUi.openGeoLandscapeBindingDialog(viewModel) { selected: String? -> onGeoLandscapeBindingSelected(selected) }
            return
        }
        finishLandscapeSelection()
    }

    protected abstract fun onPreloadDone()

    protected abstract fun onLandscapeReadyInternal()

    protected abstract fun createBannerController(): BannerController

    protected abstract fun createLandscapeContainer(): LandscapeContainer

    protected abstract fun openNativePage(page: NativeUi.Page)

    protected abstract fun createNativePopupAd(): NativePopupAdController

    protected abstract fun createTouchProcessor(): TouchProcessor

    protected abstract fun doAfterPreload()

    protected abstract fun updateLandscapeUi()

    protected abstract fun onPause()

    protected abstract fun onResume()

    abstract val isInternalPaused: Boolean

    protected abstract fun onStartContent()

    protected abstract fun onStopContent()

    abstract fun onOrganizerClosed()

    enum class ViewMode {
        REGULAR, EDIT_LANDSCAPE
    }

    /**
     * Shared by all windows; logEnabled gates the lifecycle log calls in this class.
     */
    companion object {
        @JvmField
        var debugOverlayEnabled: Boolean = false

        @JvmField
        var logEnabled: Boolean = true
    }
}
