/*
 * Each HUD button and the bottom panel is an empty subclass that adds nothing to its base.
 */
package app.hud

import controls.RoundButton

/** The button that opens the landscape organizer; up and down keys move focus to it. */
class LandscapeButton : RoundButton()

class FullScreenAlertButton : RoundButton()

class LandscapeActionsButton : RoundButton()

class ReportWeatherButton : RoundButton()

class RadarButton : RoundButton()

/** The panel along the bottom edge. */
class BottomPanel : controls.Container()
