// Stand-in for the device accelerometer: no sensor here, so a shake comes only through shake(),
// and only while the controller is both enabled and active.
package sensor

import rs.core.event.Signal

class AccelerometerController {
    val onShake = Signal()
    var isActive = false
        private set
    var isEnabled = false
        private set

    fun setActive(active: Boolean) {
        isActive = active
    }

    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    fun shake() {
        if (isActive && isEnabled) onShake.dispatch()
    }
}
