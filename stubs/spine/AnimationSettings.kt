// Stand-in for the spine runtime's clip settings: what a track entry starts with.
package spine

class AnimationSettings(val name: String, val loop: Boolean, val timeScale: Float = 1f)
