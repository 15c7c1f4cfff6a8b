/*
 * Carries the dialog's location id and an observable selection that starts unset and may be set
 * back to null. Disposal has nothing to release.
 */
package yo.lib.mp.model.ui

import androidx.lifecycle.MutableLiveData
import rs.lib.mp.ui.DisposableViewModel

/** State of the dialog that asks how a landscape binds to the geo location [locationId]. */
class GeoLandscapeBindingDialogViewModel(val locationId: String) : DisposableViewModel() {
    /** The binding picked in the dialog. */
    val selectedId = MutableLiveData<String?>()

    override fun onDispose() {
        // Holds nothing that needs releasing.
    }
}
