/*
 * A script action that counts frame time up to a delay in milliseconds, then plays its sound
 * through the script's player at the set volume and finishes.
 */
package sp

import app.actions.ScriptAction

/** Plays a sound after [delay] ms, then is done. */
class Sound(private val name: String) : ScriptAction() {
    var delay = 0L
    var volume = 1f
    private var elapsed = 0f

    override fun start() {
        elapsed = 0f
        if (delay <= 0) play()
    }

    override fun update(dt: Float) {
        super.update(dt)
        elapsed += dt * 1000f
        if (elapsed >= delay) play()
    }

    private fun play() {
        script.getSoundPlayer().play(name, volume)
        finish()
    }

    override fun label(): String = "sound($name)"
}
