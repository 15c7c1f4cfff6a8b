package controller

import app.window.YoWindowBase

/** Handles the window's landscape requests. */
class LandscapeHandler(val window: YoWindowBase)
