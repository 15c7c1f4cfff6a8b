/*
 * Creates the HUD once the preload is applied, adds it to the stage, and redraws or disposes it
 * when the window asks; most lifecycle hooks only log. Until doAfterPreload runs, hud is null and
 * updateLandscapeUi does nothing.
 */
package app.start

import app.window.NativeUi
import app.window.TouchProcessor
import app.window.YoWindowBase
import controller.LandscapeContainer
import rs.core.log
import yo.lib.mp.model.ad.BannerController
import yo.lib.mp.model.ad.NativePopupAdController

/** The app's window: builds the HUD once the preload is applied and disposes it with itself. */
open class AppWindow : YoWindowBase("app") {
    /** The HUD; null until the preload is applied. */
    var hud: AppHud? = null
        private set

    /**
     * Open, so a subclass can supply its own AppHud.
     */
    protected open fun createHud(): AppHud = AppHud(glView)

    override fun doAfterPreload() {
        val hud = createHud()
        // Stored before the HUD joins the stage and hears the preload result, so hud is set from
        // then on.
        this.hud = hud
        stage.addChild(hud)
        // preloadTask must be set by now, and MainActivity sets it before starting the preload; a
        // null here throws.
        hud.onPreloadFinished(preloadTask!!)
    }

    override fun onPreloadDone() {
        log("AppWindow.onPreloadDone()")
    }

    override fun onLandscapeReadyInternal() {
        // Passes the ready landscape on as landscapeSignal, with no payload.
        landscapeSignal.dispatch()
    }

    override fun createBannerController() = BannerController()

    override fun createLandscapeContainer() = LandscapeContainer()

    /** The host has no native pages; the request is logged. */
    override fun openNativePage(page: NativeUi.Page) {
        log("AppWindow.openNativePage(), page=$page")
    }

    override fun createNativePopupAd() = NativePopupAdController()

    override fun createTouchProcessor() = TouchProcessor(glView)

    override fun updateLandscapeUi() {
        hud?.redraw()
    }

    override fun onPause() {
        log("AppWindow.onPause()")
    }

    override fun onResume() {
        log("AppWindow.onResume()")
    }

    /**
     * Mirrors the base window's isPaused.
     */
    override val isInternalPaused: Boolean
        get() = isPaused

    override fun onStartContent() {
        log("AppWindow.onStartContent()")
    }

    override fun onStopContent() {
        log("AppWindow.onStopContent()")
    }

    override fun onOrganizerClosed() {
        log("AppWindow.onOrganizerClosed()")
    }

    override fun doDispose() {
        // Only the HUD is disposed here.
        hud?.dispose()
    }
}
