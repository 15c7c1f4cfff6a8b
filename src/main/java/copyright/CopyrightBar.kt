package copyright

import app.hud.HudView

/** The landscape's copyright line, shown by the HUD. */
class CopyrightBar(val hud: HudView) : controls.Container()
