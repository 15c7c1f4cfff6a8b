/*
 * Animal starts in STAND; PoseAction plays the clips between the two poses.
 */
package village.animal

/** How an animal holds itself between walks. */
enum class AnimalPose {
    STAND,
    SIT,
}
