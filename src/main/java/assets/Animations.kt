/*
 * Names the clips that walks play.
 */
package assets

/** Named clips the walks play. */
object Animations {
    /**
     * A clip by name. [spineName] names the spine that plays it; null means the walking actor's own
     * spine. What [flag] means is not known; it is only kept.
     */
    class AnimationAsset(val animationName: String, val flag: Boolean) {
        /**
         * Always null here, so every clip plays on the walking actor's own spine.
         */
        val spineName: String? = null

        override fun toString(): String = animationName
    }
}
