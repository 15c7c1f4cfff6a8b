package yo.lib.mp.model.landscape

/** A change of a landscape's info, passed to the landscape's content. */
class LandscapeInfoDelta(@JvmField val info: LandscapeInfo)
