// Stand-in for the sound mixer: no audio output here; it keeps the master volume.
package sound

class SoundManager {
    var volume = 1f
        private set

    fun setVolume(volume: Float) {
        this.volume = volume
    }
}
