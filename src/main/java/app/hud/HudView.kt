/*
 * Builds and runs the heads-up display that sits over a landscape view. Once preloading finishes
 * it creates the landscape nest, the HUD layer, the containers, buttons and monitors, then calls
 * initializeControllers so a subclass can set up its controllers. Landscape switches and landscape
 * changes lead to updateHudConflict, which turns the landscape's conflict level into a y value
 * held by the shared HudReadConflict that buttons read. An inspector gesture takes three calls in
 * order: updateInspectorState starts a folder drag, updateAlpha moves its progress, and
 * updateInspectorTransition settles it. The listeners registered during setup are detached in
 * doBeforeChildrenDispose, which does nothing unless setup ran.
 */
package app.hud

import alarm.AlarmPromptController
import anim.Tween
import app.landscape.panel.DirectionArrow
import app.landscape.panel.InfoPopup
import app.landscape.panel.ParticleBox
import app.landscape.panel.RefreshSwitchController
import app.theme.GlView
import app.theme.UiScheme
import app.window.LandscapeController
import app.window.PreloadTask
import app.window.YoWindowBase
import controls.HudReadConflict
import controls.NanoMonitor
import controls.ProgressBar
import controls.RoundButton
import controls.StatusBar
import copyright.CopyrightBar
import device.Device
import events.EventBox
import geom.Point
import header.HudHeader
import host.AppHost
import kotlin.math.floor
import landscape.Landscape
import landscape.LandscapeNest
import landscape.LandscapeSwitch
import layout.HorizontalLayout
import layout.VerticalLayout
import game.Game
import model.LandscapeContext
import motion.TweenFactory
import report.ErrorReporter
import rs.core.event.Event
import rs.core.event.EventListener
import rs.core.event.Signal
import rs.core.log
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.FillRect
import rs.lib.mp.pixi.Rect
import rs.lib.mp.pixi.RsKeyEvent
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.TextureRegion
import rs.lib.mp.ui.LayoutContainer
import runtime.Threads
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.options.UiOptions

/**
 * Subclasses must implement initializeControllers and may override findFocusContent,
 * updateHudConflict and updateAlpha. Reading a lateinit member before it is assigned throws
 * UninitializedPropertyAccessException.
 */
abstract class HudView(val view: GlView) : HudBase() {
    @JvmField
    val changeEvent = Signal()
    val statusBar = StatusBar()

    /**
     * Built on first access. containerMargin must already be set by onPreloadFinished, or the
     * layout keeps a gap of 0.
     */
    val actionsContainer: LayoutContainer by lazy {
        val layout = HorizontalLayout()
        layout.setGap(containerMargin)
        layout.setVerticalAlign(2)
        val container = LayoutContainer(layout)
        container.setInteractive(true)
        container.setFocusable(false)
        container.setName("actionsContainer")
        container.setSizeToContent(true)
        container
    }

    /**
     * Passed to the controller's openMenu when an overflow button is clicked. It is read when the
     * posted block runs, not when the click happens.
     */
    var stateCode = 2

    // Animates the HUD to the new y position; the first value is applied at once.
    protected var hudY = Float.NaN
        set(value) {
            // NaN equals nothing, so the first assignment always gets past this check. Assigning a
            // later value equal to the current one starts no animation.
            if (field != value) {
                field = value
                var tween = hudYTween
                if (tween == null) {
                    tween = TweenFactory.createYTween(hud)
                    tween.setDuration(250L)
                    hudYTween = tween
                    hud.setY(value)
                }
                tween.setTarget(value)
                // A running tween is cancelled first so that start begins a fresh run toward the
                // new target.
                if (tween.isRunning()) {
                    tween.cancel()
                }
                tween.start()
            }
        }

    @JvmField
    val backdrop = FillRect().apply {
        setInteractive(true)
    }

    /**
     * Only redraws. It is attached to onResize of leftContainer and bottomContainer, so a size
     * change in either container redraws the HUD.
     */
    protected val doubleTouchHandler = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            redraw()
        }
    }

    /**
     * Redraws on any event and ignores its payload.
     */
    protected val landscapeEventHandler: (Event) -> Unit = { _ ->
        redraw()
    }

    /**
     * Registered on onLandscapeSwitch. It moves the doubleTouchListener subscription from the
     * previous landscape to the current one, so change events reach updateHudConflict from one
     * landscape only. The identity check stops the listener being added twice when the same
     * landscape is reported again. The conflict level is then recomputed either way.
     */
    private val landscapeChangeHandler: (LandscapeSwitch) -> Unit = { _ ->
        if (activeLandscape != landscape) {
            activeLandscape?.onChange?.remove(doubleTouchListener)
            activeLandscape = landscape
            landscape.onChange.add(doubleTouchListener)
        }
        updateHudConflict()
    }

    /**
     * Recomputes the conflict level whenever the active landscape reports a change.
     */
    private val doubleTouchListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            updateHudConflict()
        }
    }

    /**
     * isDisposed is checked inside the posted block because the view may be disposed after the
     * post but before the block runs.
     */
    protected val safeInsetsCallback: () -> Unit = {
        Threads.main().post {
            if (isDisposed()) {
                return@post
            }
            view.controller().applySafeInsets()
        }
    }

    /**
     * Click handler for buttons made by createOverflowButton. It opens the menu on the main
     * thread.
     */
    protected val testButtonHandler = object : EventListener<RoundButton> {
        override fun onEvent(value: RoundButton) {
            Threads.main().post {
                view.controller().openMenu(stateCode)
            }
        }
    }

    /**
     * This member and those below it that this class assigns are set in onPreloadFinished.
     */
    lateinit var refreshSwitchController: RefreshSwitchController
        protected set
    lateinit var nanoMonitor: NanoMonitor
    lateinit var landscapeController: LandscapeController
    /**
     * The controllers from here through landscapeViewButtonsController are never assigned in this
     * class. hudVersion, updateAlpha and the inspector methods read them, so they need
     * initializeControllers to have set them.
     */
    lateinit var timeBarController: TimeBarController
        protected set
    lateinit var forecastPanelController: ForecastPanelController
        protected set
    lateinit var timeIndicatorController: TimeIndicatorController
        protected set
    lateinit var liveButtonController: LiveButtonController
        protected set
    lateinit var inspectorFolderController: InspectorFolderController
        protected set
    lateinit var infoFlowController: InfoFlowController
        protected set
    lateinit var precipitationChanceController: PrecipitationChanceController
        protected set
    lateinit var landscapeViewButtonsController: LandscapeViewButtonsController
        protected set
    lateinit var leftContainer: LayoutContainer
        protected set
    lateinit var bottomContainer: LayoutContainer
        protected set
    var hudOffset = 0
    protected var sideButton: RoundButton? = null
    protected var alertButton: FullScreenAlertButton? = null
    lateinit var landscapeButton: LandscapeButton
    lateinit var landscapeActionsButton: LandscapeActionsButton
    lateinit var reportWeatherButton: ReportWeatherButton
        protected set
    lateinit var radarButton: RadarButton
    lateinit var testButton: RoundButton
    protected lateinit var fullScreenAlertButton: FullScreenAlertButton
    lateinit var alarmPromptController: AlarmPromptController
        protected set
    var progressBar: ProgressBar? = null
        protected set
    protected var bottomPanel: BottomPanel? = null
    lateinit var eventBox: EventBox
    protected var gameView: Game? = null
    private var directionArrow: DirectionArrow? = null
    protected lateinit var copyrightBar: CopyrightBar
    protected lateinit var timeBarContainer: Container
    protected lateinit var uiSchemeController: UiScheme
    lateinit var debugPanelController: DebugPanelController
        protected set
    /**
     * Top edge, in this view's coordinates, from which createHeartBar and createInfoPopup place
     * their content.
     */
    var hudOffsetY = 0f
    @JvmField
    var margin = 0f
    @JvmField
    var containerMargin = 0f
    private var hudYTween: Tween? = null
    /**
     * Alpha passed when the inspector drag began. updateAlpha subtracts it, so folder progress
     * moves by how far alpha has changed since then.
     */
    private var fadeBaseline = 0f
    /**
     * True only between updateInspectorState starting a folder drag and updateInspectorTransition
     * ending it.
     */
    private var inspectorTransition = false
    /**
     * Folder progress when the drag began: 1 if open, 0 if closed, or the live progress if the
     * folder was mid-animation.
     */
    private var inspectorStartAlpha = 0f
    /**
     * Guards onPreloadFinished against a second run, and tells doBeforeChildrenDispose whether the
     * lateinit members exist.
     */
    protected var isInitialized = false
        private set
    lateinit var hudReadConflict: HudReadConflict
        private set
    lateinit var hud: HudLayer
        protected set
    lateinit var topBar: StatusBar

    // Listeners are notified only when the popup-shown state flips.
    private var popupCount = 0
        set(value) {
            if (field == value) {
                return
            }
            // The state is read before assigning. A change from 1 to 2 keeps the popup shown and
            // dispatches nothing; 0 to 1 and 1 to 0 do dispatch.
            val before = isPopupShown()
            field = value
            if (before != isPopupShown()) {
                changeEvent.dispatch()
            }
        }

    lateinit var bottomInsetBar: FillRect
    private var activeLandscape: Landscape? = null

    var hudVersion = 0
        set(value) {
            // Any real change refreshes six subclass controllers and redraws, so they must be
            // assigned before the first change. Assigning the current value does nothing.
            if (field == value) {
                return
            }
            field = value
            liveButtonController.update()
            timeIndicatorController.update()
            inspectorFolderController.update()
            landscapeViewButtonsController.update()
            precipitationChanceController.update()
            infoFlowController.update()
            redraw()
        }

    lateinit var header: HudHeader
        protected set
    private var overlay: Sprite? = null
    private var overlayVisible = false

    /**
     * Every read goes through landscapeController, so this only works after onPreloadFinished.
     */
    val landscapeContext: LandscapeContext
        get() = landscapeController.context()

    val window: YoWindowBase
        get() = view.window()

    /**
     * Places backdrop at hud's own child index, or one index after it when layerIndex is 1; any
     * other value uses hud's index. Alpha is reset to 0 on each call, so the glass stays invisible
     * unless setGlassDimmed sets it afterwards.
     */
    fun setGlassVisible(value: Boolean, layerIndex: Int = 2) {
        backdrop.setAlpha(0f)
        val index = if (layerIndex == 1) children.indexOf(hud) + 1 else children.indexOf(hud)
        DisplayUtil.addOrRemoveChild(this, backdrop, value, index)
        redraw()
    }

    /**
     * Shows or hides the backdrop, then sets alpha 0.5 and color 0. The alpha and color are
     * applied even when value is false.
     */
    fun setGlassDimmed(value: Boolean, layerIndex: Int) {
        setGlassVisible(value, layerIndex)
        backdrop.setAlpha(0.5f)
        backdrop.setColor(0)
        redraw()
    }

    fun setGlassDimmedDefault(value: Boolean) {
        setGlassDimmed(value, 1)
    }

    /**
     * Calls with the current state return early. The first call that gets past this builds a
     * sprite over the renderer's full screen texture and adds it to the stage; later calls only
     * toggle visibility. The sprite sits 100 dp down on TV or 400 dp down elsewhere, scaled 1 or
     * 0.65, so with dpScale 2 a phone places it at y 800.
     */
    fun setGlassOverlay(value: Boolean) {
        if (overlayVisible == value) {
            return
        }
        overlayVisible = value
        var overlaySprite = overlay
        if (overlaySprite == null) {
            val texture = requireStage().renderer().screenTexture()
            val region = TextureRegion(texture, Rect(0f, 0f, texture.pixelWidth(), texture.pixelHeight()))
            overlaySprite = Sprite(region)
            val dpScale = requireStage().uiManager.dpScale()
            overlaySprite.setY(dpScale * if (Device.isTv()) 100f else 400f)
            val scale = if (Device.isTv()) 1f else 0.65f
            overlaySprite.setScaleX(scale)
            overlaySprite.setScaleY(scale)
            requireStage().addChild(overlaySprite)
            overlay = overlaySprite
        }
        overlaySprite.setVisible(value)
    }

    fun isRegularMode(): Boolean {
        return window.mode == YoWindowBase.ViewMode.REGULAR
    }

    fun isOverlayVisible(): Boolean {
        return overlayVisible
    }

    fun isPopupShown(): Boolean {
        return popupCount != 0
    }

    private fun onWindowModeChange() {
        redraw()
    }

    private fun onSafeInsetsChange() {
        redraw()
    }

    /**
     * Acts only on events that are not yet consumed and whose action is 0. Code 68 posts the dev
     * tools trigger to the main thread.
     */
    private fun onKey(event: RsKeyEvent) {
        val code = event.keyCode()
        val type = event.action()
        if (event.consumed) {
            return
        }
        if (type == 0) {
            // 19 and 20 are the D-pad up and down key codes
            when (code) {
                19 -> handleUpKey(event)
                20 -> handleDownKey(event)
                68 -> {
                    Threads.main().post { window.devTools().trigger() }
                }
            }
        }
    }

    /**
     * Whether the tap is marked consumed follows exactly what the controller reports.
     */
    private fun onDoubleTouch(event: Event) {
        val touchConsumed = view.controller().handleDoubleTouch()
        event.consumed = touchConsumed
    }

    // Converts the landscape's HUD conflict level to a y coordinate in HUD space, -1 when there is none.
    open fun updateHudConflict() {
        // The formula below needs height, which is NaN before layout. doLayout calls this again.
        if (java.lang.Float.isNaN(height)) {
            return
        }
        // Throws if the landscape has no info yet.
        val info: LandscapeInfo = landscape.info ?: throw IllegalStateException("Required value was null.".toString())
        val hudConflictLevel = info.getManifest().getDefaultView().getHudConflictLevel()
        var level = -1
        if (hudConflictLevel != -1) {
            val landscapeView = landscape.view
            val content = landscapeView.camera.container()
            // The conflict level is mapped through the camera scale and offset by the land height,
            // then truncated. For example, height 1000, scale 0.5, landHeight 1200, level 800 and
            // pixelRatio 1 give 1000 + 0.5 * (−1200 + 800) = 800.
            level = (height + content.getScale() * (-landscapeView.landHeight() + hudConflictLevel * landscapeView.pixelRatio())).toInt()
        }
        hudReadConflict.setLevel(level)
    }

    /**
     * Records the baseline alpha. A folder drag starts only when the device is not a narrow phone,
     * the folder is animating or shown by options, and its open state differs from the requested
     * one. Until updateInspectorTransition runs, the forecast content, the time bar and, outside
     * TV and display mode 2, the actions container stop taking input.
     */
    fun updateInspectorState(baseline: Float, open: Boolean) {
        val stage = requireStage()
        fadeBaseline = baseline
        val isWide = stage.isWide()
        val enabled = !(Device.isPhone() && !isWide)
        val folder = inspectorFolderController.folder()
            ?: throw IllegalStateException("Required value was null.".toString())
        inspectorTransition = enabled &&
            (inspectorFolderController.isAnimating() || UiOptions.Hud.inspector.isVisible()) &&
            folder.isOpen() != open
        if (inspectorTransition) {
            // Closing shuts the panel at the start; opening leaves it to the drag.
            if (!open) {
                inspectorFolderController.panel().setOpen(false)
            }
            inspectorStartAlpha = if (folder.isOpen()) 1.0f else 0f
            // A running animation takes priority over the open state, so the drag continues from
            // its current progress instead of jumping.
            if (inspectorFolderController.isAnimating()) {
                inspectorStartAlpha = inspectorFolderController.progress()
            }
            inspectorFolderController.setDragging(true)
            inspectorFolderController.startDrag(open)
        }
        forecastPanelController.content().setInteractive(false)
        timeBarController.control().setInteractive(false)
        if (!Device.isTv() && window.displayMode() != 2) {
            actionsContainer.setInteractive(false)
            actionsContainer.setVisible(true)
        }
    }

    /**
     * Ends any drag that updateInspectorState started. Progress exactly 0 or 1 snaps with finish;
     * otherwise the folder animates to the side past the halfway mark, so 0.6 opens and 0.5
     * closes. Input is then re-enabled, and the actions container is shown only when scroll
     * exceeds 0.5.
     */
    fun updateInspectorTransition(scroll: Float) {
        val progress = inspectorFolderController.progress()
        val isOpen = progress > 0.5
        if (inspectorTransition) {
            inspectorTransition = false
            inspectorFolderController.setDragging(false)
            if (progress == 0f || progress == 1.0f) {
                inspectorFolderController.finish()
            } else {
                inspectorFolderController.animateTo(isOpen)
            }
        }
        forecastPanelController.content().setInteractive(true)
        timeBarController.control().setInteractive(true)
        if (!Device.isTv() && window.displayMode() != 2) {
            actionsContainer.setInteractive(true)
            actionsContainer.setVisible(scroll > 0.5f)
        }
    }

    /**
     * Applies one alpha to the time bar, the forecast panel, the actions container (not on TV) and
     * a visible progress bar.
     */
    open fun updateAlpha(alpha: Float) {
        timeBarController.view().labels().setFade(alpha)
        timeBarController.view().setAlpha(alpha)
        forecastPanelController.view().setAlpha(alpha)
        if (!Device.isTv()) {
            actionsContainer.setAlpha(alpha)
        }
        val progressBar = progressBar
        if (progressBar != null && progressBar.isVisible()) {
            progressBar.setAlpha(alpha)
        }
        if (inspectorTransition) {
            // Start plus the change since the baseline, clamped to 0..1. For example, start 1,
            // baseline 0.2 and alpha 0.1 give 0.9; start 0, baseline 1 and alpha 0.7 give −0.3,
            // which clamps to 0.
            val opaque = 1.0f.coerceAtMost(0f.coerceAtLeast(inspectorStartAlpha + alpha - fadeBaseline))
            inspectorFolderController.setProgress(opaque)
        }
    }

    /**
     * From the time bar, focus moves to landscapeButton. Otherwise, when findFocusContent returns
     * something, the live button takes focus if active, and the event is consumed even when it is
     * not active.
     */
    private fun handleDownKey(event: RsKeyEvent) {
        if (timeBarController.control().hasFocus()) {
            landscapeButton.setFocused(true)
            event.consumed = true
        } else if (focusContent() != null) {
            if (liveButtonController.isActive()) {
                liveButtonController.button().setFocused(true)
            }
            event.consumed = true
        }
    }

    /**
     * Moves focus to the time bar only when findFocusContent returns something.
     */
    private fun handleUpKey(event: RsKeyEvent) {
        if (focusContent() != null) {
            timeBarController.control().setFocused(true)
            event.consumed = true
        }
    }

    private fun focusContent(): DisplayObject? {
        return findFocusContent()
    }

    /**
     * Returning null turns off the branches of handleUpKey and handleDownKey that depend on it.
     */
    protected open fun findFocusContent(): DisplayObject? {
        return null
    }

    /**
     * The count goes up before start and comes down once on finish, so isPopupShown stays true for
     * the popup's whole life. addOnce keeps the decrement from running twice.
     */
    fun showInfoPopup(text: String) {
        val popup = createInfoPopup(text)
        popup.onFinish().addOnce(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                popupCount = popupCount - 1
            }
        })
        popupCount = popupCount + 1
        popup.start()
    }

    /**
     * Created with direction 3 on first request and cached after that.
     */
    protected fun getDirectionArrow(): DirectionArrow {
        var value = directionArrow
        if (value == null) {
            value = DirectionArrow()
            value.setDirection(3)
            directionArrow = value
        }
        return value
    }

    fun removeGame() {
        // Throws if addGame has never run.
        val child = gameView ?: throw IllegalStateException("Required value was null.".toString())
        removeChild(child)
        redraw()
    }

    fun addGame(game: Game) {
        addChild(game)
        gameView = game
        redraw()
        // Relayout follows the redraw so the new child is placed.
        relayout()
    }

    /**
     * Builds a full-width band of heart particles from hudOffsetY down to the landscape horizon.
     * The horizon is mapped from the camera container into this view's coordinates. If the horizon
     * is NaN or not below hudOffsetY, the full view height is used.
     */
    fun createHeartBar(): ParticleBox {
        val width = getWidth()
        var height = getHeight()
        var y = hudOffsetY
        val landscapeView = landscape.view
        val content = landscapeView.camera.container()
        val point = Point()
        point.getValues()[1] = landscapeView.horizonY()
        content.localToGlobal(point, point)
        globalToLocal(point, point)
        val horizonY = point.getValues()[1]
        if (!java.lang.Float.isNaN(horizonY) && hudOffsetY < horizonY) {
            height = horizonY - y
        }
        val currentStage = getStage() ?: throw IllegalStateException("Required value was null.".toString())
        val scaleFactor = currentStage.uiManager.dpScale()
        val minHeight = 200 * scaleFactor
        // A band shorter than 200 dp grows to 200 dp about its centre. For example, dpScale 2, y
        // 100 and height 300 become y 50 and height 400.
        if (height < minHeight) {
            y -= (minHeight - height) / 2
            height = minHeight
        }
        val heart = ParticleBox(landscapeController.context())
        heart.setTextureName("Heart")
        heart.setX(0f)
        heart.setY(y)
        heart.setWidth(width)
        heart.setHeight(height)
        val spriteTree = AppHost.get().resources().landscapeResources().spriteTree
            ?: throw IllegalStateException("Required value was null.".toString())
        val heartImage = spriteTree.build(heart.textureName())
        // Each heart is 20 dp wide whatever its texture width, and the maximum scale is twice
        // that.
        heart.setParticleScale(20 * scaleFactor / (heartImage as Sprite).getWidth())
        heart.setMaxParticleScale(heart.particleScale() * 2f)
        // Hearts are fainter at night.
        heart.setParticleAlpha(if (landscapeContext.light.isNight()) 0.15f else 0.45f)
        heart.setDuration(6000L)
        heart.setParticleCount(7)
        return heart
    }

    /**
     * Centres the popup horizontally at hudOffsetY. It grows from scale 1.2 to 2.4 over 4 s and
     * takes its alpha and color from the UI manager.
     */
    private fun createInfoPopup(text: String): InfoPopup {
        val uiManager = view.renderer().uiManager()
        val fontStyle = uiManager.fontStyle()
        val landscapeView = landscape.view
        val content = landscapeView.camera.container()
        val point = Point(0f, landscapeView.horizonY())
        content.localToGlobal(point, point)
        globalToLocal(point, point)
        val horizonY = point.getValues()[1]
        val popup = InfoPopup(fontStyle, this)
        popup.setCenterX(getWidth() / 2f)
        popup.setTopY(hudOffsetY)
        if (!java.lang.Float.isNaN(horizonY)) {
            val top = hudOffsetY
            if (top < horizonY) {
                // Shift the popup a fifth of the way down towards the horizon
                popup.setTopY(top + (horizonY - top) * 0.2f)
            }
        }
        popup.setAlign(1)
        popup.setStartScale(1.2f)
        popup.setEndScale(2.4f)
        popup.setDuration(4000L)
        // The cast throws if the UI manager has no alpha value.
        val alpha = uiManager.value("alpha") as Float
        val color = uiManager.value("color")
        // A missing color records the scheme with ErrorReporter before throwing.
        if (color == null) {
            ErrorReporter.setParam("scheme", uiManager.scheme().toString())
            throw IllegalStateException("color is null, see scheme variable")
        }
        popup.setColor(color as Int)
        popup.setAlpha(alpha)
        val textField = popup.textField()
        textField.setText(text)
        textField.setMaxWidth(600 * uiManager.dpScale())
        // The landscape's fading part fades to 0 over 1 s as the popup appears, and back to 1 over
        // 2 s once it starts hiding. The fade-in is skipped if this view is disposed by then.
        val fadingPart = landscape.view.fadingPart()
        val fadeOut = fadingPart.alphaTween()
        fadeOut.setTarget(0f)
        fadeOut.setDuration(1000L)
        fadeOut.start()
        popup.onHideStart().addOnce(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                if (!isDisposed()) {
                    val fadeIn = fadingPart.alphaTween()
                    fadeIn.setTarget(1.0f)
                    fadeIn.setDuration(2000L)
                    fadeIn.start()
                }
            }
        })
        return popup
    }

    /**
     * Adds a focusable round button to actionsContainer with 4 dp padding per side. Clicking it
     * opens the menu through testButtonHandler, and it shares hudReadConflict with the other
     * buttons.
     */
    protected fun createOverflowButton(index: Int): RoundButton {
        val scaleFactor = requireStage().uiManager.dpScale()
        val button = RoundButton()
        val atlas = AppHost.get().uiAtlas()
        button.setStyleName("round-button")
        button.onClick.add(testButtonHandler)
        actionsContainer.addChild(button)
        button.setFocusable(true)
        button.setIcon(Sprite(atlas.texture("ic_more_vert_white_24dp")))
        val padding = 4 * scaleFactor
        button.setHorizontalPadding(padding)
        button.setVerticalPadding(padding)
        button.setReadConflict(hudReadConflict)
        return button
    }

    open fun onPreloadFinished(preloadTask: PreloadTask) {
        // check throws IllegalStateException on a second call.
        check(!isInitialized)
        isInitialized = true
        val stage = requireStage()
        val uiManager = stage.uiManager
        val scaleFactor = uiManager.dpScale()
        margin = floor(4 * scaleFactor)
        if (!Device.isPhone()) {
            margin = floor(8 * scaleFactor)
        }
        containerMargin = margin
        hud = HudLayer(this)
        hud.setName("hud")
        // landscapeNest must exist before UiScheme, LandscapeController and the double-tap
        // callback, which all take it or use it.
        landscapeNest = LandscapeNest(preloadTask.context())
        log("After LandscapeNest created, landscapeNest=$landscapeNest")
        landscapeNest.onLandscapeSwitch.addCallback(landscapeChangeHandler)
        val landscape = landscapeNest.landscape
        // Subscribes to the first landscape and records it as active, so landscapeChangeHandler
        // can later move the subscription.
        landscape.onChange.add(doubleTouchListener)
        val uiScheme = UiScheme(uiManager, landscapeNest)
        uiScheme.start()
        uiSchemeController = uiScheme
        hudReadConflict = HudReadConflict()
        landscapeController = LandscapeController(view, landscapeNest, preloadTask.context())
        landscapeController.selectLandscape(preloadTask.landscape)
        activeLandscape = landscape
        // The nest is added before hud, so hud comes after the landscape in child order.
        addChild(landscapeNest)
        refreshSwitchController = RefreshSwitchController(this)
        landscapeNest.gestures().onDoubleTap.addCallback(::onDoubleTouch)
        addChild(hud)
        hud.addChild(app.landscape.panel.LandscapeSelectPanel(this))
        copyrightBar = CopyrightBar(this)
        eventBox = EventBox(view)
        val leftParams = VerticalLayout()
        leftParams.setGap(margin)
        leftContainer = LayoutContainer(leftParams)
        leftContainer.setName("leftContainer")
        leftContainer.setSizeToContent(true)
        leftContainer.onResize.add(doubleTouchHandler)
        val bottomParams = HorizontalLayout()
        bottomParams.setGap(containerMargin)
        bottomContainer = LayoutContainer(bottomParams)
        bottomContainer.setName("bottomContainer")
        bottomContainer.setSizeToContent(true)
        bottomContainer.onResize.add(doubleTouchHandler)
        nanoMonitor = NanoMonitor()
        window.modeSignal.addCallback(::onWindowModeChange)
        window.onSafeInsetsChange.addCallback(::onSafeInsetsChange)
        stage.onKey.addCallback(::onKey)
        val testBtn = RoundButton()
        testBtn.setReadConflict(hudReadConflict)
        testBtn.setStyleName("round-button")
        val eggSprite = AppHost.get().uiAtlas().createSprite("egg")
        eggSprite.setScale(0.4f)
        testBtn.setIcon(eggSprite)
        testBtn.onClick.addCallback {
            Threads.main().post { window.devTools().trigger() }
        }
        testButton = testBtn
        // Subclass controllers are created once every shared member above exists, and before the
        // debug panel and the thread loop start.
        initializeControllers()
        debugPanelController = DebugPanelController(view)
        debugPanelController.start()
        getThreadController().loop().start()
    }

    protected abstract fun initializeControllers()

    override fun doBeforeChildrenDispose() {
        // Skipped entirely if onPreloadFinished never ran, since the lateinit members would throw.
        if (isInitialized) {
            backdrop.dispose()
            landscapeNest.gestures().onDoubleTap.removeCallback(::onDoubleTouch)
            uiSchemeController.dispose()
            eventBox.dispose()
            leftContainer.onResize.remove(doubleTouchHandler)
            bottomContainer.onResize.remove(doubleTouchHandler)
            nanoMonitor.dispose()
            debugPanelController.dispose()
            refreshSwitchController.dispose()
            landscapeController.dispose()
            // Detaches from whichever landscape is current, which after switches may not be the
            // first one.
            activeLandscape?.let {
                it.onChange.remove(doubleTouchListener)
                activeLandscape = null
            }
            landscapeNest.onLandscapeSwitch.removeCallback(landscapeChangeHandler)
            alertButton = null
            window.modeSignal.remove(::onWindowModeChange)
            window.onSafeInsetsChange.remove(::onSafeInsetsChange)
            requireStage().onKey.removeCallback(::onKey)
        }
    }

    /**
     * Recomputes the conflict level on every layout pass.
     */
    override fun doLayout() {
        updateHudConflict()
    }

    companion object
}
