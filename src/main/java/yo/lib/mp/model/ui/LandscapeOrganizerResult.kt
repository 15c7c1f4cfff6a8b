package yo.lib.mp.model.ui

/**
 * What the landscape organizer returns. [resultCode] names an action (14 surprise, 15/16 native
 * pages, 17-19 edit pages); [selectedLandscapeId] is null when no landscape was picked.
 */
data class LandscapeOrganizerResult(
    val resultCode: Int = 0,
    val surpriseId: String? = null,
    val landscapeId: String? = null,
    val selectedLandscapeId: String? = null,
    val geoLandscapeBinding: String? = null,
    val isLandscapeModified: Boolean = false,
    val isLandscapeUnlocked: Boolean = false,
    val isLandscapeCreated: Boolean = false,
)
