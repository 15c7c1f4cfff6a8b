package controller

import app.window.YoWindowBase

/** Handles the window's main-thread requests. */
class MainThreadHandler(val window: YoWindowBase)
