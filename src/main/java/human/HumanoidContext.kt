/*
 * Reads a humanoid's surroundings through its landscape, its context's light and weather, and its
 * scene's house; the arena lookup casts the landscape to a village one.
 */
@file:JvmName("HumanoidContext")

package human

import app.village.VillageArena
import app.village.VillageLandscape
import geom.Point
import view.LandscapeView

// What a humanoid reads from its landscape and arena.

/** The arena of the humanoid's landscape. */
fun arenaOf(h: Humanoid): VillageArena = (h.landscape as VillageLandscape).getArena()

/** Night: the humanoid stays in, or goes home. */
fun isNight(h: Humanoid): Boolean = h.landscape.context.light.isNight()

/**
 * Reads the rain from a view's weather model rather than from a humanoid.
 */
fun isRaining(view: LandscapeView): Boolean = view.model.weather.current.precipitation.isRaining()

/** Where the house door stands. */
fun doorPosition(h: Humanoid): Point = checkNotNull(h.sceneView.getHouse().getDoor()).worldPositionXZ
