// Stand-in for the game service's handler: starting it starts the window's game.
package play

import app.window.YoWindowBase

class GameHandler(private val window: YoWindowBase) {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
        window.startGameController()
    }
}
