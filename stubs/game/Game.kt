// Stand-in for the mini game engine: no game runs here; the game is an empty display node over
// the landscape that knows the view it was made for.
package game

import app.theme.GlView
import rs.lib.mp.pixi.Container

open class Game(val glView: GlView) : Container() {
    init {
        name = "game"
    }
}
