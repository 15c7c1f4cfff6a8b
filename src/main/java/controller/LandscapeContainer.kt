package controller

/** Where the window keeps a landscape request it has not acted on yet. */
class LandscapeContainer {
    /** The id of a landscape waiting to be opened; null for none. */
    var pending: String? = null
}
