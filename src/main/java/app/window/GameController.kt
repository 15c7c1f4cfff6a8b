/*
 * Holds the current mini game for a view; null means no game is running.
 */
package app.window

import app.theme.GlView
import game.Game

/** Holds the mini game running over the landscape, if any. */
class GameController(val glView: GlView) {
    var game: Game? = null
}
