package events

import app.theme.GlView

/** The box of the day's events over the view. */
class EventBox(val view: GlView) : controls.Container()
