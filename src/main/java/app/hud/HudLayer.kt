package app.hud

/** The layer of the HUD's controls, above the landscape; the HUD moves it by its y. */
class HudLayer(val hud: HudBase) : controls.Container()
