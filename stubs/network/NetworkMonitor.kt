// Stand-in for the device's network state: connected unless set otherwise; a change dispatches
// networkListener.
package network

import rs.core.event.Signal

object NetworkMonitor {
    val networkListener = Signal()
    private var connected = true

    fun isConnected(): Boolean = connected

    fun setConnected(value: Boolean) {
        if (connected == value) return
        connected = value
        networkListener.dispatch()
    }
}
