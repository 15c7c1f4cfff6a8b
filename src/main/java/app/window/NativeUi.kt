/*
 * Declares the platform screens the window can open. Each call takes a callback that receives the
 * user's result when the screen closes.
 */
package app.window

import yo.lib.mp.model.ui.GeoLandscapeBindingDialogViewModel
import yo.lib.mp.model.ui.LandscapeOrganizerResult

/** The platform's own screens the window opens over the landscape. */
interface NativeUi {
    /** The pages of the app a native window can show. */
    enum class Page {
        /**
         * The two page choices a native window can show.
         */
        Default, Alternative
    }

    /** Opens the landscape organizer; the callback gets its result when it closes. */
    fun openLandscapeOrganizer(
        landscapeId: String?,
        params: Map<String, Any?>?,
        callback: (LandscapeOrganizerResult) -> Unit,
    )

    /** Asks whether the landscape follows the geo location; the callback gets the binding chosen. */
    fun openGeoLandscapeBindingDialog(viewModel: GeoLandscapeBindingDialogViewModel, callback: (String?) -> Unit)
}
