package app.village

/** Directs the village's actors on the arena's behalf. */
class VillageActorDirector(val arena: VillageArena)
