/*
 * Shows a status row for the content task of the current landscape, made of a message label, a
 * progress bar and a retry button. While on stage, the panel subscribes to the task's start,
 * progress, error and finish signals. It moves those subscriptions when the nest switches
 * landscapes and drops them when it leaves the stage. A failed task can restart through the retry
 * button, through the error controller's callback, or through a network listener that is
 * registered only while the task has an error. Every event ends in updateContent, which sets the
 * text and the visibility of all three children from the task state.
 */
package app.landscape.panel

import controls.Button
import controls.ProgressBar
import host.AppHost
import i18n.translate
import landscape.LandscapeSwitch
import landscape.Landscape as LandscapeItem
import landscape.LandscapeNest as LandscapeModel
import layout.HorizontalLayout
import network.NetworkMonitor
import platform.DisplayInfo
import report.ErrorReporter
import rs.core.MpLogger
import rs.core.event.Event
import rs.core.event.EventListener
import rs.core.formatStackTrace
import rs.core.task.TaskEvent
import rs.lib.mp.pixi.Stage as RootStage
import rs.lib.mp.ui.LayoutContainer
import rs.lib.mp.ui.UiPanel
import base.DebugFlags
import rs.core.severe
import support.ErrorController

/**
 * Panel that works with the content of landscape. Handles displaying of information about loading and loading errors.
 */
class LandscapePanel(private val landscapeNest: LandscapeModel) :
    UiPanel(LayoutContainer(createLayout(checkNotNull(landscapeNest.stage)))) {
    /**
     * True exactly while onConnectionChange is registered with NetworkMonitor. Every add and
     * remove flips it, which stops a second registration and tells doDispose whether anything
     * needs removing.
     */
    private var waitingForConnection = false

    /**
     * While true, updateContent keeps the whole panel hidden even when a message would be shown.
     */
    protected var forceHidden = false

    /**
     * Can be different from the landscapeNest.landscape item.
     */
    private var landscape: LandscapeItem

    /**
     * Callback handed to the error controller. It restarts loading without forcing, and only if
     * the current task still holds an error when it is called.
     */
    private val errorCheck = {
        if (landscape.contentTask.getError() != null) {
            setLoading(false)
        }
    }
    protected val errorController = ErrorController(errorCheck)

    /**
     * Resets the error controller first, then forces a restart of the current landscape.
     */
    private val onRetryButtonClick = EventListener<Button> { event ->
        errorController.reset()
        setLoading(true)
    }

    private val messageLabel: Button
    private val progressBar: ProgressBar
    private val retryButton: Button


    /**
     * The label, progress bar and retry button are added to the content container in that order.
     * The label and the retry button start hidden, and updateContent later decides what shows.
     * Sizes are in dp: at scale 2 the bar is 16 px high and the retry button is at least 88 by 88
     * px.
     */
    init {
        name = "landscapePanel"
        val stage = checkNotNull(landscapeNest.stage)
        this.landscape = landscapeNest.landscape
        val uiManager = stage.uiManager
        val scale = uiManager.dpScale()
        val label = Button()
        label.name = "RsButtonTransparent"
        label.setBackgroundMode("alpha")
        label.setForegroundMode("color")
        label.interactive = false
        label.init()
        val uiScheme = checkNotNull(uiManager.uiScheme)

        label.style.setScheme(uiScheme.buttonScheme)
        label.visible = false
        val contentContainer = checkNotNull(content)
        contentContainer.addChild(label)
        messageLabel = label

        val progressBar = ProgressBar()
        progressBar.setBarColor(0xffffff)
        progressBar.setTrackColor(0xffffff)
        progressBar.setBarAlpha(.8f)
        progressBar.setTrackAlpha(.2f)
        progressBar.height = 8 * scale
        contentContainer.addChild(progressBar)
        this.progressBar = progressBar

        val retryButton = Button()
        retryButton.name = "RsButtonTransparent"
        retryButton.setBackgroundMode("alpha")
        retryButton.setForegroundMode("color")
        retryButton.init()
        retryButton.style.setScheme(uiScheme.buttonScheme)
        retryButton.style.setTooltip(translate("Retry"))
        retryButton.setIconAlign(2)
        if (DisplayInfo.invertLayout) retryButton.setDropShadow(true)
        retryButton.setHoverEffect(true)
        retryButton.onClick.addListener(onRetryButtonClick)
        retryButton.setIcon(AppHost.get().unzoomedAtlas.getBitmapData("reload"))
        retryButton.pivotX = 0 * scale
        retryButton.pivotY = 0 * scale
        retryButton.minWidth = 44 * scale
        retryButton.minHeight = 44 * scale
        retryButton.visible = false
        contentContainer.addChild(retryButton)
        this.retryButton = retryButton

        errorController.name = "LandscapePanel, stage=${stage.name}"
    }

    /**
     * Factory method to create visual layout of the panel.
     */
    companion object {
        /**
         * Lives in the companion because it builds the layout passed to the superclass
         * constructor, before any instance member exists. At scale 2 the spacing is 8 px.
         */
        private fun createLayout(stage: RootStage): HorizontalLayout {
            val scale = stage.uiManager.dpScale()
            val horizontalLayout = HorizontalLayout()
            horizontalLayout.align = 5
            horizontalLayout.idealSpacing = 4 * scale
            return horizontalLayout
        }
    }

    /**
     * Only the network listener is removed here; the task and switch listeners are detached in
     * doStageRemoved.
     */
    override fun doDispose() {
        errorController.dispose()
        if (waitingForConnection) {
            waitingForConnection = false
            // The listener is added and removed as ::onConnectionChange, so removal depends on two
            // such references comparing equal.
            NetworkMonitor.networkListener.remove(::onConnectionChange)
        }
        super.doDispose()
    }

    /**
     * Starts the network watch before any restart, so a task that already has an error is watched.
     * Then it subscribes to the nest and the task, hides the panel, and lets updateContent set the
     * final visibility.
     */
    override fun doStageAdded() {
        super.doStageAdded()
        updateConnectionWatch()
        val contentTask = landscape.contentTask
        // An error gets a forced restart, whether the failed task has stopped or still runs. An
        // error on a cancelled task is reported as an inconsistent state and left as is.
        if (contentTask.getError() != null) {
            if (contentTask.isCancelled()) {
                ErrorReporter.report(
                    IllegalStateException("contentTask.getError() != null, but task not running, contentTask.getError()=${contentTask.getError()}")
                )
            } else {
                setLoading(true)
            }
        }
        landscapeNest.onLandscapeSwitch.add(onLandscapeSwitchListener)
        contentTask.onStartSignal.add(onStartListener)
        contentTask.onProgressSignal.addListener(onProgressListener)
        contentTask.onErrorSignal.addListener(onErrorListener)
        contentTask.onFinishSignal.addListener(onFinishListener)
        visible = false
        updateContent()
    }

    /**
     * Detaches from whichever task the landscape field points to, which after a switch belongs to
     * the new landscape, and stops that landscape if it was started. The network watch is left as
     * it is.
     */
    override fun doStageRemoved() {
        super.doStageRemoved()
        landscapeNest.onLandscapeSwitch.remove(onLandscapeSwitchListener)
        val contentTask = landscape.contentTask
        contentTask.onStartSignal.remove(onStartListener)
        contentTask.onProgressSignal.removeListener(onProgressListener)
        contentTask.onErrorSignal.removeListener(onErrorListener)
        contentTask.onFinishSignal.removeListener(onFinishListener)
        if (landscape.isStarted()) landscape.setStarted(false, true)
    }

    /**
     * Notices of a lost connection are ignored. On the first notice of a connection, the listener
     * unregisters itself and posts the forced restart to the stage's thread controller instead of
     * running it inline.
     */
    private fun onConnectionChange() {
        if (!NetworkMonitor.isConnected()) return
        if (waitingForConnection) {
            waitingForConnection = false
            NetworkMonitor.networkListener.remove(::onConnectionChange)
        }
        // Off the stage nothing restarts; doStageAdded watches again and restarts a failed task.
        val stage = this.stage ?: return
        stage.threadController.post {
            setLoading(true)
        }
    }

    /**
     * Refreshes the display each time the subscribed task starts.
     */
    private val onStartListener: (TaskEvent) -> Unit = { event ->
        if (errorController.isPending()) {
            // A new start cancels the pending retry.
            errorController.cancel()
        }
        updateContent()
    }

    /**
     * Progress is units over totalUnits scaled to 0 to 100, so 3 of 12 units gives 25. 0 of 0
     * yields NaN, which is shown as 0.
     */
    private val onProgressListener = EventListener<Event> {
        val contentTask = landscape.contentTask
        val progress = contentTask.units / contentTask.totalUnits.toFloat()
        val progress100 = 100 * (if (progress.isNaN()) 0.0f else progress)
        progressBar.setProgress(progress100)
    }

    /**
     * Registers the network watch first, since the task now has an error. A retry is scheduled
     * through the error controller only when connected; offline, the restart waits for
     * onConnectionChange. An error with no error event is treated as a broken state and throws.
     */
    private val onErrorListener = EventListener<TaskEvent> {
        updateConnectionWatch()
        val contentTask = landscape.contentTask
        if (contentTask.getError() != null) {
            if (contentTask.getErrorEvent() == null) {
                throw IllegalStateException("contentTask.getErrorEvent() is null, error=${contentTask.getError()}, contentTask.isFinished()=${contentTask.isFinished()}")
            }
            if (NetworkMonitor.isConnected()) {
                errorController.schedule()
            }
        }
        updateContent()
    }

    /**
     * Checks the thread, clears the error controller and refreshes the network watch. A cancelled
     * task also drops the watch and returns without refreshing the display, so the last shown
     * state stays.
     */
    private val onFinishListener = EventListener<TaskEvent> {
        updateConnectionWatch()
        val contentTask = landscape.contentTask
        threadController.checkThread()
        errorController.reset()
        if (waitingForConnection && contentTask.isCancelled()) {
            waitingForConnection = false
            NetworkMonitor.networkListener.remove(::onConnectionChange)
        }
        if (contentTask.isCancelled()) {
            return@EventListener
        }

        updateContent()
    }

    private val onLandscapeSwitchListener: (LandscapeSwitch) -> Unit = { event ->
        onLandscapeChange(event)
    }

    /**
     * Moves the four task subscriptions from the previous landscape to the next one and stops the
     * previous landscape if it was started. It then points the field at the new landscape, resets
     * the error controller, and forces a restart if the new task already has an error, before
     * refreshing the display.
     */
    private fun onLandscapeChange(event: LandscapeSwitch) {
        val previousLandscape = event.previous
        if (previousLandscape != null) {
            val contentTask = previousLandscape.contentTask
            contentTask.onStartSignal.remove(onStartListener)
            contentTask.onProgressSignal.removeListener(onProgressListener)
            contentTask.onErrorSignal.removeListener(onErrorListener)
            contentTask.onFinishSignal.removeListener(onFinishListener)
            if (previousLandscape.isStarted()) previousLandscape.setStarted(false, true)
        }
        // A switch with no current landscape throws IllegalStateException here, after the previous
        // task has already been detached.
        val nextLandscape = checkNotNull(event.current)
        val contentTask = nextLandscape.contentTask
        contentTask.onStartSignal.add(onStartListener)
        contentTask.onProgressSignal.addListener(onProgressListener)
        contentTask.onErrorSignal.addListener(onErrorListener)
        contentTask.onFinishSignal.addListener(onFinishListener)
        landscape = nextLandscape

        errorController.reset()
        if (contentTask.getError() != null) {
            setLoading(true)
        }
        updateContent()
    }

    /**
     * The flag goes to setStarted as its second argument. The retry button, the reconnect, stage
     * entry and landscape switch pass true; the error controller callback passes false.
     */
    private fun setLoading(force: Boolean) {
        landscape.setStarted(true, force)
        updateContent()
    }

    /**
     * Chooses one of three states. With an error, the label shows the translated word Landscape,
     * the quoted landscape name when known, then the reason on a new line or the word Error on the
     * same line, and the retry button shows. While the task runs, it shows the loading text and
     * the progress bar. Otherwise the label and the bar hide, and so does the panel itself.
     */
    private fun updateContent() {
        val contentTask = landscape.contentTask
        val stage = checkNotNull(landscapeNest.stage)
        val uiManager = stage.uiManager
        val scale = uiManager.dpScale()

        val messageText = checkNotNull(messageLabel.textField)
        // With a horizontal length of 1080 at scale 2, the text width is limited to 1040.
        messageText.setMaxWidth(DisplayInfo.horizontalLength - 20 * scale)

        val error = contentTask.getError()
        // The name comes from the nest's current landscape, not from the landscape field.
        val info = landscapeNest.landscape.info
        val landscapeName = info?.manifest?.getName()

        var isMessageVisible = true
        val maxProgressBarValue = 100
        val currentProgress =
            contentTask.getUnits() / contentTask.getTotalUnits().toFloat()

        val errorMessage: String? = if (error != null) {
            var message = translate("Landscape")
            if (landscapeName != null) {
                message += " \"${translate(landscapeName)}\""
            }
            isMessageVisible = true
            val reason = error.reason
            if (reason != null) {
                message = """
                    $message
                    ${translate(reason)}
                    """.trimIndent()
            } else message += " " + translate("Error")
            message
        } else if (contentTask.isRunning()) {
            translate("Loading landscape...")
        } else {
            isMessageVisible = false
            // Leave the message from last error.
            null
        }
        if (errorMessage != null) {
            messageLabel.setText(errorMessage)
        }
        messageLabel.visible = isMessageVisible

        // The bar shows only in the loading state, never together with an error.
        progressBar.visible = isMessageVisible && error == null
        progressBar.setProgress(maxProgressBarValue * (if (currentProgress.isNaN()) 0.0f else currentProgress))

        val showRetryButton = error != null
        // An error with no error event is a consistency failure. Debug builds throw; other builds
        // log it as severe with the error's construction stack and a limited log, and the display
        // still updates.
        if (error != null && contentTask.getErrorEvent() == null) {
            val details = """
                    error=$error, contentTask.isFinished()=${contentTask.isFinished()}, landscape=$landscape, error.constructionStack...
                    ${formatStackTrace(error.constructionStack)}
                    log...
                    ${MpLogger.buildLimitedLog()}
                    """.trimIndent()
            if (DebugFlags.isDebug) {
                throw IllegalStateException("LandscapePanel, contentTask.getErrorEvent() is null, $details")
            }
            severe("LandscapePanel, contentTask.getErrorEvent() is null, $details")
        }
        retryButton.visible = showRetryButton
        visible = if (forceHidden) false else isMessageVisible
        // Invalidating and then validating applies the new layout at once instead of waiting for a
        // later pass.
        invalidate()
        validate()
    }

    /**
     * Keeps the network listener registered exactly while the task has an error; repeated calls in
     * the same state change nothing.
     */
    private fun updateConnectionWatch() {
        if (landscape.contentTask.getError() != null) {
            if (!waitingForConnection) {
                waitingForConnection = true
                NetworkMonitor.networkListener.add(::onConnectionChange)
            }
        } else {
            if (waitingForConnection) {
                waitingForConnection = false
                NetworkMonitor.networkListener.remove(::onConnectionChange)
            }
        }
    }
}
