// Stand-in for the platform's native screens (landscape organizer, binding dialog): nothing is
// shown; each request is kept with its callback until the host answers it.
package app.window

import yo.lib.mp.model.ui.GeoLandscapeBindingDialogViewModel
import yo.lib.mp.model.ui.LandscapeOrganizerResult

class StubNativeUi : NativeUi {
    class OrganizerRequest(
        val landscapeId: String?,
        val params: Map<String, Any?>?,
        val callback: (LandscapeOrganizerResult) -> Unit,
    )

    class BindingRequest(val viewModel: GeoLandscapeBindingDialogViewModel, val callback: (String?) -> Unit)

    val organizerRequests = mutableListOf<OrganizerRequest>()
    val bindingRequests = mutableListOf<BindingRequest>()

    override fun openLandscapeOrganizer(
        landscapeId: String?,
        params: Map<String, Any?>?,
        callback: (LandscapeOrganizerResult) -> Unit,
    ) {
        organizerRequests.add(OrganizerRequest(landscapeId, params, callback))
    }

    override fun openGeoLandscapeBindingDialog(viewModel: GeoLandscapeBindingDialogViewModel, callback: (String?) -> Unit) {
        bindingRequests.add(BindingRequest(viewModel, callback))
    }

    /** Closes the oldest open organizer with result. */
    fun finishOrganizer(result: LandscapeOrganizerResult) {
        organizerRequests.removeAt(0).callback(result)
    }

    /** Closes the oldest binding dialog with the binding chosen. */
    fun finishBinding(binding: String?) {
        bindingRequests.removeAt(0).callback(binding)
    }
}
