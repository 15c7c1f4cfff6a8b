/*
 * Groups animation types; Spec is a plain pair of a level location and an animal pose.
 */
package app.animation

import app.walk.VillageLevel
import village.animal.AnimalPose

object Animation {
    /** Where an animal is and how it holds itself, as a scene reads it at the start. */
    class Spec(val level: VillageLevel.Location, val pose: AnimalPose)
}
