/*
 * Shortcuts from a script to its village, all reached through the actor's landscape. That lookup
 * throws when the landscape is missing and fails the cast when it is not a VillageLandscape.
 * entrySide draws a fresh side on every read, so two reads can differ.
 */
package app.village

import activity.ActivityEvents
import kotlin.random.Random
import view.LandscapeView

/** The village a script's actor walks in, reached through the actor's landscape. */
val VillageScript.landscape: VillageLandscape get() = checkNotNull(actor.landscape) { "${actor.name} has no landscape" } as VillageLandscape

val VillageScript.village: VillageArena get() = landscape.getArena()

val VillageScript.landscapeView: LandscapeView get() = landscape.view

val VillageScript.activities: ActivityEvents get() = village.activities

/** The side an actor comes back in from: left or right at even odds. */
val VillageScript.entrySide: EntrySide get() = EntrySide(Random.nextBoolean())

class EntrySide(val isLeft: Boolean)
