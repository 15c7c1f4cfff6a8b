package landscape

/** A nest's change of landscape. */
class LandscapeSwitch(val previous: Landscape?, val current: Landscape?)
