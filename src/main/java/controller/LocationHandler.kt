package controller

import app.window.YoWindowBase

/** Handles the window's location requests. */
class LocationHandler(val window: YoWindowBase)
