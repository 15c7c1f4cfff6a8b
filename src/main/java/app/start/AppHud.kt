/*
 * Fills HudView's controller properties for the app. Most controllers get the HUD itself; the time
 * bar, forecast panel and landscape button take nothing.
 */
package app.start

import app.hud.ForecastPanelController
import app.hud.HudView
import app.hud.InfoFlowController
import app.hud.InspectorFolderController
import app.hud.LandscapeButton
import app.hud.LandscapeViewButtonsController
import app.hud.LiveButtonController
import app.hud.PrecipitationChanceController
import app.hud.TimeBarController
import app.hud.TimeIndicatorController
import app.theme.GlView

/** The app's HUD: the controllers of the time bar, forecast, indicators and buttons. */
open class AppHud(view: GlView) : HudView(view) {
    /**
     * Nothing here starts or attaches the controllers; it only builds and assigns them in the
     * listed order.
     */
    override fun initializeControllers() {
        timeBarController = TimeBarController()
        forecastPanelController = ForecastPanelController()
        timeIndicatorController = TimeIndicatorController(this)
        liveButtonController = LiveButtonController(this)
        inspectorFolderController = InspectorFolderController(this)
        infoFlowController = InfoFlowController(this)
        precipitationChanceController = PrecipitationChanceController(this)
        landscapeViewButtonsController = LandscapeViewButtonsController(this)
        landscapeButton = LandscapeButton()
    }
}
