package header

/** The HUD's header row. */
class HudHeader : controls.Container()
